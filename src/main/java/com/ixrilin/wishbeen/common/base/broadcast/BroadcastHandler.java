/*
 * Relays in-app events between components through Android broadcasts that stay inside the app.
 * Each static send method builds an Intent with a package-prefixed action and extras, limits
 * delivery to this app's package, and broadcasts it. An instance keeps a list of listeners and,
 * once start() registers its single receiver, reads the same extra keys back and calls the
 * matching callback on every listener in list order. Callers pair start() with stop(). The
 * listener list is read when each broadcast arrives, so listeners added after start() are still
 * served.
 */
package com.ixrilin.wishbeen.common.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class BroadcastHandler {

    /**
     * Each action is prefixed with the app's package name. Receivers match on the string value,
     * not on the constant's name, and the two can differ: ACTION_COMPLETE_SIGN ends in
     * ".ACTION_COMPLETE_LOGIN".
     */
    private static final String ACTION_COMMON_BROADCAST = BaseWishBeenApplication.packageName + ".ACTION_COMMON_BROADCAST";
	private static final String ACTION_MY_INFO_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_MY_INFO_UPDATED";
	private static final String ACTION_REQUEST_FINISH = BaseWishBeenApplication.packageName + ".ACTION_REQUEST_FINISH";
	private static final String ACTION_COMPLETE_SIGN = BaseWishBeenApplication.packageName + ".ACTION_COMPLETE_LOGIN";
	private static final String ACTION_PLAN_DOWNLOAD = BaseWishBeenApplication.packageName + ".ACTION_PLAN_DOWNLOAD";
	private static final String ACTION_NOTIFICATION = BaseWishBeenApplication.packageName + ".ACTION_NOTIFICATION";
	private static final String ACTION_SPOT_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_SPOT_UPDATED";
	private static final String ACTION_OFFLINE_PLAN_DELETE = BaseWishBeenApplication.packageName + ".ACTION_DELETE_OFFLINE_PLAN";
	private static final String ACTION_POST_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_POST_UPDATED";
    private static final String ACTION_PLAN_UPDATED = BaseWishBeenApplication.packageName + ".ACTION_PLAN_UPDATED";
    private static final String ACTION_ADD_SERVICE = BaseWishBeenApplication.packageName + ".ACTION_ADD_SERVICE";

	/**
	 * Sent as a serializable extra under the key "commend" with post and plan updates, and cast
	 * back from that key on receipt.
	 */
	public enum CRUDCommand {INSERT, UPDATE, DELETE}

	private Context mContext;
	/**
	 * Listeners in registration order. Duplicates are kept, so a listener added twice is called
	 * twice per event.
	 */
	private ArrayList<IBroadCastReceiver> mListReceiver;
	/**
	 * Dispatches on the action through an if/else chain. An action that matches no branch is
	 * ignored, and with an empty list nothing is called.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (ACTION_COMMON_BROADCAST.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					// The extras are read again on each iteration, but every listener gets the
					// same values. "which" is -1 when the extra is absent.
					int which = intent.getIntExtra("which", -1);
					Serializable data = intent.getSerializableExtra("data");

					mListReceiver.get(i).onCommonBroadcast(which, data);
				}
			} else if (ACTION_REQUEST_FINISH.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onRequestFinish();
				}
			} else if (ACTION_MY_INFO_UPDATED.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					// Cast from the "command" extra. If the extra is missing, null is passed to
					// the listener.
					MyInfoUpdateCommand command = (MyInfoUpdateCommand) intent.getSerializableExtra("command");

					mListReceiver.get(i).onMyInfoUpdated(command);
				}
			} else if (ACTION_COMPLETE_SIGN.equals(action)) {
				// Read once before the loop. It defaults to false when the sender omitted it.
				boolean isLogined = intent.getBooleanExtra("isLogined", false);
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onSignCompleted(isLogined);
				}

			} else if (ACTION_PLAN_DOWNLOAD.equals(action)) {
				// Named action2 so it doesn't hide the outer action string. It defaults to -1, the
				// three counts default to 0, and planId is null when absent.
				int action2 = intent.getIntExtra("action", -1);
				int downloadingCnt = intent.getIntExtra("downloadingCnt", 0);
				String planId = intent.getStringExtra("planId");
				int currCnt = intent.getIntExtra("currCnt", 0);
				int totCnt = intent.getIntExtra("totCnt", 0);

				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onPlanDownloaded(action2, downloadingCnt, planId, currCnt, totCnt);
				}
			} else if (ACTION_NOTIFICATION.equals(action)) {
				int notiCnt = intent.getIntExtra("notiCnt", 0);
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onNotification(notiCnt);
				}

			} else if (ACTION_SPOT_UPDATED.equals(action)) {
				String json = intent.getStringExtra("jsonSpot");
				// Passed through unchanged from sendSpotUpdated, and -1 if absent. The extras
				// carry no CRUD command for spots.
				int hashCodeOfSender = intent.getIntExtra("hashCodeOfSender", -1);
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onSpotUpdated(json, hashCodeOfSender);
				}
			} else if (ACTION_OFFLINE_PLAN_DELETE.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onOfflinePlanDeleted();
				}
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					mListReceiver.get(i).onLocalChanged();
				}
			} else if (ACTION_POST_UPDATED.equals(action)) {
				for (int i = 0; i < mListReceiver.size(); i++) {
					// Both the JSON string and the command are read with the same keys that
					// sendPostUpdated writes. A missing command yields null.
					mListReceiver.get(i).onPostUpdated(intent.getStringExtra("jsonPost"), (CRUDCommand) intent.getSerializableExtra("commend"));
				}
			} else if (ACTION_PLAN_UPDATED.equals(action)) {
                for (int i = 0; i < mListReceiver.size(); i++) {
                    mListReceiver.get(i).onPlanUpdated(intent.getStringExtra("jsonPlan"), (CRUDCommand) intent.getSerializableExtra("commend"));
                }
            }else if(ACTION_ADD_SERVICE.equals(action)){
                for (int i = 0; i < mListReceiver.size(); i++) {
                    mListReceiver.get(i).onServiceUpdated(intent.getStringExtra("serviceType"));
                }
            }
		}
	};

	/**
	 * No receiver is registered yet. start() must be called before any broadcast reaches the
	 * listeners.
	 */
	public BroadcastHandler(Context context) {
		mListReceiver = new ArrayList<IBroadCastReceiver>();
		mContext = context;
	}

	/**
	 * setPackage restricts delivery to receivers in this app, so other apps do not get these
	 * intents.
	 */
	private static void sendToOwnPackage(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendCommonBroadcast(Context context, int which, Serializable data) {
		Intent intent = new Intent(ACTION_COMMON_BROADCAST);
		intent.putExtra("which", which);
		intent.putExtra("data", data);
		sendToOwnPackage(context, intent);
	}

	public static void sendMyInfoUpdated(Context context, MyInfoUpdateCommand command) {
		Intent intent = new Intent(ACTION_MY_INFO_UPDATED);
		intent.putExtra("command", command);
		sendToOwnPackage(context, intent);
	}

	public static void sendRequestFinish(Context context) {
		Intent intent = new Intent(ACTION_REQUEST_FINISH);
		sendToOwnPackage(context, intent);
	}

	public static void sendSignComplete(Context context, boolean isLogined) {
		Intent intent = new Intent(ACTION_COMPLETE_SIGN);
		intent.putExtra("isLogined", isLogined);
		sendToOwnPackage(context, intent);
	}

	/**
	 * The ints travel under the keys "action", "downloadingCnt", "currCnt" and "totCnt".
	 * onPlanDownloaded receives them in that order.
	 */
	public static void sendPlanDownload(Context context, int action, int downloadingCnt, String planId, int currCnt, int totCnt) {
		Intent intent = new Intent(ACTION_PLAN_DOWNLOAD);
		intent.putExtra("action", action);
		intent.putExtra("planId", planId);
		intent.putExtra("downloadingCnt", downloadingCnt);
		intent.putExtra("currCnt", currCnt);
		intent.putExtra("totCnt", totCnt);
		sendToOwnPackage(context, intent);
	}

	public static void sendNotification(Context context, int notiCnt) {
		Intent intent = new Intent(ACTION_NOTIFICATION);
		intent.putExtra("notiCnt", notiCnt);
		sendToOwnPackage(context, intent);
	}

	/**
	 * spotJson is sent as its JSON text via toString(), so it must be non-null here. Receivers get
	 * a String, not a JsonNode.
	 */
	public static void sendSpotUpdated(Context context, JsonNode spotJson, int hashCodeOfSender, CRUDCommand commend) {
		Intent intent = new Intent(ACTION_SPOT_UPDATED);
		intent.putExtra("jsonSpot", spotJson.toString());
		intent.putExtra("hashCodeOfSender", hashCodeOfSender);
		sendToOwnPackage(context, intent);
	}

	public static void sendOfflinePlanDelete(Context context) {
		Intent intent = new Intent(ACTION_OFFLINE_PLAN_DELETE);
		sendToOwnPackage(context, intent);
	}

	/**
	 * The command is written under "commend", the key the receiver reads back for
	 * ACTION_POST_UPDATED.
	 */
	public static void sendPostUpdated(Context context, JsonNode postJson, CRUDCommand commend) {
		Intent intent = new Intent(ACTION_POST_UPDATED);
		intent.putExtra("jsonPost", postJson.toString());
		intent.putExtra("commend", commend);
		sendToOwnPackage(context, intent);
	}

	public static void sendPlanUpdated(Context context, JsonNode planJson, CRUDCommand commend) {
		Intent intent = new Intent(ACTION_PLAN_UPDATED);
		intent.putExtra("jsonPlan", planJson.toString());
		intent.putExtra("commend", commend);
		sendToOwnPackage(context, intent);
	}

    public static void sendServiceUpdated(Context context, String serviceType) {
        Intent intent = new Intent(ACTION_ADD_SERVICE);
        intent.putExtra("serviceType", serviceType);
        sendToOwnPackage(context, intent);
    }

	/**
	 * Takes effect for the next broadcast delivered, whether or not start() has already run.
	 */
	public void addBroadCastReceiver(IBroadCastReceiver iBroadCastReceiver) {
		mListReceiver.add(iBroadCastReceiver);
	}

	/**
	 * ArrayList.remove drops only the first matching entry by equals(). A listener added twice
	 * stays registered once.
	 */
	public void removeBroadCastReceiver(IBroadCastReceiver iBroadCastReceiver) {
		mListReceiver.remove(iBroadCastReceiver);
	}

	/**
	 * The filter must list every action handled in onReceive. An action dropped here would never
	 * reach the receiver, even though sends still go out.
	 */
	public void start() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_COMMON_BROADCAST);
		intentFilter.addAction(ACTION_MY_INFO_UPDATED);
		intentFilter.addAction(ACTION_REQUEST_FINISH);
		intentFilter.addAction(ACTION_COMPLETE_SIGN);
		intentFilter.addAction(ACTION_PLAN_DOWNLOAD);
		intentFilter.addAction(ACTION_NOTIFICATION);
		intentFilter.addAction(ACTION_SPOT_UPDATED);
		intentFilter.addAction(ACTION_OFFLINE_PLAN_DELETE);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		intentFilter.addAction(ACTION_POST_UPDATED);
        intentFilter.addAction(ACTION_PLAN_UPDATED);
        intentFilter.addAction(ACTION_ADD_SERVICE);

		// From API 33 on, a receiver registered for non-system actions must declare whether it is
		// exported. RECEIVER_NOT_EXPORTED keeps other apps from reaching it, and system broadcasts
		// such as locale change are still delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
	 * example if stop() runs without start() or runs twice. That case is logged as a warning
	 * instead of crashing.
	 */
	public void stop() {
		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.w(BaseWishBeenApplication.packageName, e);
		}
	}

	/**
	 * Sent as a serializable extra under "command" by sendMyInfoUpdated and cast back in
	 * onReceive.
	 */
	public enum MyInfoUpdateCommand {BOOKMARK_COUNT, CUSTOMIZE_COUNT, PLAN_COUNT, POST_COUNT, PLAN_DOWNLOAD_COUNT, WISHBOARD_COUNT,USER_INFO}

	/**
	 * Implementors must supply every callback, even for events they ignore. Each one is invoked
	 * from the receiver's onReceive.
	 */
	public interface IBroadCastReceiver {
		public void onLocalChanged();
		/**
		 * data is typed Object, but it is always the Serializable read from the "data" extra, and
		 * null if none was sent.
		 */
		public void onCommonBroadcast(int which, Object data);
		public void onMyInfoUpdated(MyInfoUpdateCommand command);
		public void onRequestFinish();
		public void onSignCompleted(boolean isLogined);
		/**
		 * currDownloadingPlan receives the "downloadingCnt" extra and objectId receives "planId".
		 * currDownloadedCnt and totalDownloadCnt receive "currCnt" and "totCnt".
		 */
		public void onPlanDownloaded(int action, int currDownloadingPlan, String objectId, int currDownloadedCnt, int totalDownloadCnt);
		public void onNotification(int notiCnt);
		public void onSpotUpdated(String json, int hasCodeOfSender);
		public void onOfflinePlanDeleted();
		public void onPostUpdated(String json, CRUDCommand commad);
        public void onPlanUpdated(String json, CRUDCommand commad);
        public void onServiceUpdated(String service);
	}

}
