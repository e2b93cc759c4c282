/*
 * Registers the device for GCM push and sends push settings to the server. registerPush checks
 * Play Services, then registerInBackground tries registration on one-shot timers a second apart. A
 * non-empty id goes to the server through success. The result reaches the listener held in
 * mListener, which failed and success share. getPushInfo, setPushOnOff and unregisterUserPush are
 * separate server requests, each with its own listener.
 */
package com.ixrilin.wishbeen.common.common.notification.gcm;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class PushConfigure {
	public static final String INTERNAL_FILENAME_PUSH_INFO = "push_info";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final int MAX_REQ_CNT = 10;

	public interface PushConfigureListener {
		public void onSuccess();

		public void onError(Exception exception);
	}

	private BaseActivity mActivity;
	private PushConfigureListener mListener;
	/**
	 * Counts retries across the timer tasks of one registration. It is never reset, so each
	 * instance gets a single retry budget.
	 */
	private int mReqCnt = 0;

	public PushConfigure(BaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error also shows the
	 * resolution dialog, ignoring any failure to show it, and still returns false.
	 */
	private boolean checkPlayServices() {
		boolean ret;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				try {
					GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} catch (Exception e) {
				}
			} else {
				// 앱이 장치를 지원하지 않을 경우.
				String packageName = BaseWishBeenApplication.packageName;
			}
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Registers only when isNeededToRegister allows it. Success is ignored, and an error without
	 * an exception is only logged.
	 */
	public static void configPush(final BaseActivity activity) {
		PushConfigure pushConfigure = new PushConfigure(activity);
		if (pushConfigure.isNeededToRegister()) {
			pushConfigure.registerPush(new PushConfigureListener() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(Exception e) {
					if (e != null) {
						activity.handleException(e);
					} else {
						Log.w(BaseWishBeenApplication.packageName,
								"Failed to set push registration id!");
					}
				}
			});
		}
	}

	private void failed() {
		if (mListener != null) {
			mListener.onError(null);
		}
	}

	private boolean isNeededToRegister() {
		// Any status other than 2 leads to registration.
		return Initializer.getInstance().onOffStatus != 2;
	}

	/**
	 * Each attempt runs on a fresh Timer one second after scheduling, and an IOException counts as
	 * an empty id. Attempt k sees mReqCnt equal to k - 1, so once attempt 12 fails, 11 > 10 holds
	 * and failed reports to the listener.
	 */
	private void registerInBackground() {
		final Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the task lets this run finish and ends the Timer thread, since
				// each Timer holds one task.
				timer.cancel();
				String regId;
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(mActivity);
					String projectId = BaseWishBeenApplication.getInstance()
							.getGoogleProjectNo();
					regId = gcm.register(projectId);
				} catch (IOException ex) {
					Log.e(BaseWishBeenApplication.packageName,
							ex.getMessage(), ex);
					regId = "";
				}

				String packageName = BaseWishBeenApplication.packageName;

				// Retry after a delay until registration succeeds or the retry limit is exceeded.
				if (!regId.equals("")) {
					success(regId);
				} else {
					if (mReqCnt > MAX_REQ_CNT) {
						failed();
					} else {
						registerInBackground();
						mReqCnt++;
					}
				}
			}
		};

		timer.schedule(doAsynchronousTask, 1000L);
	}

	/**
	 * Sends the registration id to the server. The onError path calls mListener directly, so it
	 * relies on registerPush having stored a listener.
	 */
	private void success(String regId) {
		HashMap<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(InitRequester.PushRegistration.PARAM_REGISTRATION_ID, regId);

		new InitRequester.PushRegistration(null, params)
				.req(new Requester.OnErrorRequestFinishListener() {

					@Override
					public void onError(Exception e) {
						Log.e(BaseWishBeenApplication.packageName,
								e.getMessage(), e);
						mListener.onError(e);
					}

					@Override
					public void onSuccess(Response response) {
						if (mListener != null) {
							mListener.onSuccess();
						}
					}
				});
	}

	/**
	 * 서버에서 push onOff 등에 대한 정보를 가져온다.
	 * 
	 * @param listener
	 *            PushInfo 정보를 리턴한다.
	 */
	public void getPushInfo(final DefaultEventListener<PushInfo> listener) {
		new InitRequester.GetPushInfo(null)
				.req(new Requester.OnErrorRequestFinishListener() {

					@Override
					public void onError(Exception e) {
						// On failure the activity handles the exception and the listener still
						// receives null, so callers must accept a null PushInfo.
						mActivity.handleException(e);
						listener.onEvent(null);
					}

					@Override
					public void onSuccess(Response response) {
						PushInfo pushInfo = new PushInfo(response.nodeData);
						listener.onEvent(pushInfo);
					}
				});
	}

	/**
	 * The listener is stored before the check, so failed() reports to it when Play Services is
	 * unavailable.
	 */
	public void registerPush(PushConfigureListener listener) {
		mListener = listener;
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			registerInBackground();
		} else {
			failed();
		}
	}

	/**
	 * Sends the on/off choice to the server. listener is called directly on both paths, so it must
	 * not be null.
	 */
	public void setPushOnOff(boolean isReceived,
			final PushConfigureListener listener) {
		HashMap<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(InitRequester.PushSetting.PARAM_IS_RECEIVED, isReceived);

		new InitRequester.PushSetting(null, params)
				.req(new Requester.OnErrorRequestFinishListener() {
					@Override
					public void onError(Exception e) {
						Log.e(BaseWishBeenApplication.packageName,
								e.getMessage(), e);
						listener.onError(e);
					}

					@Override
					public void onSuccess(Response response) {
						listener.onSuccess();
					}
				});
	}

	/**
	 * Asks the server to drop this user's push registration. As with setPushOnOff, listener must
	 * be non-null.
	 */
	public void unregisterUserPush(final PushConfigureListener listener) {
		new InitRequester.PushUnregistration(null)
				.req(new Requester.OnErrorRequestFinishListener() {
					@Override
					public void onError(Exception e) {
						Log.e(BaseWishBeenApplication.packageName,
								e.getMessage(), e);
						listener.onError(e);
					}

					@Override
					public void onSuccess(Response response) {
						listener.onSuccess();
					}
				});
	}
}
