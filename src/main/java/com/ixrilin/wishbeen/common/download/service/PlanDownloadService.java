/*
 * Runs plan downloads as a bound Android service, keeping prepared plans in a pending map and
 * moving them one at a time into a downloading map. Both maps are static, so every instance of the
 * service shares them. Clients bind through LocalBinder and call download, stop or the query
 * methods. The downloader listener reports each state change as a broadcast carrying the combined
 * running-plus-queued count. After a start, error, completion or stop, the listener calls
 * downloadPendingPlan, which moves the next queued plan into the running map.
 */
package com.ixrilin.wishbeen.common.download.service;

import androidx.collection.ArrayMap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.notification.NotificationHandler;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.util.HashMap;
import java.util.Map;

public class PlanDownloadService extends Service {

	/**
	 * Plans whose download() has been called, keyed by plan id. Only downloadPendingPlan adds to
	 * it, and the listener callbacks remove finished, failed or stopped plans.
	 */
	private static ArrayMap<String, PlanDownloader> mMapDownloadingPlan = new ArrayMap<String, PlanDownloader>();
	/**
	 * Prepared plans waiting for a free slot. ArrayMap keeps its entries sorted by key hash, so
	 * index 0 is not necessarily the plan that was queued first.
	 */
	private static ArrayMap<String, PlanDownloader> mMapPendingPlan = new ArrayMap<String, PlanDownloader>();

	/**
	 * Compared against the size of the running map in downloadPendingPlan, so at most one plan is
	 * started at a time.
	 */
	private static final int MAX_DOWNLOAD_CNT_ON_THE_SAME_TIME = 1;

	/**
	 * Sub-action codes passed to BroadcastHandler.sendPlanDownload so that receivers can tell the
	 * kind of event.
	 */
	public static final int SUB_ACTION_START = 1;
	public static final int SUB_ACTION_DOWNLOAD = 2;
	public static final int SUB_ACTION_DOWNLOAD_COMPLETE = 3;
	public static final int SUB_ACTION_DOWNLOAD_STOP = 4;
	public static final int SUB_ACTION_PLAN_ERROR = 5;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Shared by every PlanDownloader that this service creates, so all per-plan events come
	 * through these callbacks.
	 */
	private PlanDownloader.OnPlanDownloadListener onPlanDownloadListener = new PlanDownloader.OnPlanDownloadListener() {

		@Override
		public void onPlanError(String planId) {

			// The plan is removed before counting, so the broadcast count leaves out the failed
			// plan.
			mMapDownloadingPlan.remove(planId);

			int downloadingCnt = getDownloadingCnt();
			BroadcastHandler.sendPlanDownload(
					PlanDownloadService.this,
					SUB_ACTION_PLAN_ERROR,
					downloadingCnt,
					planId,
					0,
					0);

			downloadPendingPlan();
		}

		@Override
		public void onStart(String planId) {
			// The queue is advanced before counting, but the count stays the same because it adds
			// the running and pending maps together.
			downloadPendingPlan();

			int downloadingCnt = getDownloadingCnt();

			BroadcastHandler.sendPlanDownload(
					PlanDownloadService.this,
					SUB_ACTION_START,
					downloadingCnt,
					planId,
					0,
					0
					);
		}

		@Override
		public void onDownloadCompleted(String planId, String dstPath) {
			mMapDownloadingPlan.remove(planId);
			int downloadingCnt = getDownloadingCnt();

			BroadcastHandler.sendPlanDownload(
					PlanDownloadService.this,
					SUB_ACTION_DOWNLOAD_COMPLETE,
					downloadingCnt,
					planId,
					0,
					0);
			// Signals that the stored plan-download count changed.
			BroadcastHandler.sendMyInfoUpdated(PlanDownloadService.this, BroadcastHandler.MyInfoUpdateCommand.PLAN_DOWNLOAD_COUNT);

			NotificationHandler.sendMobileDownloadNotification(PlanDownloadService.this, planId, dstPath);

			downloadPendingPlan();

		}

		@Override
		public void onDownloaded(String planId, int totCnt, int currDownCnt, String appData) {

			int downloadingCnt = getDownloadingCnt();
			BroadcastHandler.sendPlanDownload(PlanDownloadService.this,
					SUB_ACTION_DOWNLOAD,
					downloadingCnt,
					planId,
					totCnt,
					currDownCnt
					);
		}

		@Override
		public void onStopped(String planId) {
			// TODO : ui 에서 stopped 했을때도 이 함수가 호출 되는게 좋을지 판단 필요

			mMapDownloadingPlan.remove(planId);
			int downloadingCnt = getDownloadingCnt();

			BroadcastHandler.sendPlanDownload(
					PlanDownloadService.this,
					SUB_ACTION_DOWNLOAD_STOP,
					downloadingCnt,
					planId,
					0,
					0
					);

			downloadPendingPlan();
		}

		@Override
		public void onError(String planId, int totCnt, int currDownCnt, String appData, Exception e) {

			// A network failure stops the running downloader, if it is still in the map, instead
			// of broadcasting. Other errors are broadcast as a progress event with the current
			// counts.
			if (e instanceof NetworkException) {
				PlanDownloader planDownloader = mMapDownloadingPlan.get(planId);
				if(planDownloader != null)
					planDownloader.stop();

			} else {

				int downloadingCnt = getDownloadingCnt();

				BroadcastHandler.sendPlanDownload(
						PlanDownloadService.this,
						SUB_ACTION_DOWNLOAD,
						downloadingCnt,
						planId,
						totCnt,
						currDownCnt
				);

			}
		}

	};

	/**
	 * Starts the next queued plan only when fewer than MAX_DOWNLOAD_CNT_ON_THE_SAME_TIME are
	 * running. It runs from onStart, onPlanError, onDownloadCompleted and onStopped, so each
	 * finished, failed or stopped download pulls in the next one.
	 */
	private void downloadPendingPlan() {

		// 동시에 받을 수 있는 최대 개수만큼 이미 받는 중이면 대기
		if(MAX_DOWNLOAD_CNT_ON_THE_SAME_TIME <=mMapDownloadingPlan.size())
			return;

		// pendingplan 이 없으면(즉 pending로 있다가 download 모두 끝나면) 0
		if(mMapPendingPlan.size() == 0)
			return;

		// pendingplan 에서 첫 번째 planId 찾기
		String key = mMapPendingPlan.keyAt(0);

		// pending 에서 꺼내기
		PlanDownloader planDownloader = mMapPendingPlan.removeAt(0); // TODO : 여기는 pending 중에 priority 높은거 체크 해서 해야함

		// The plan is registered as running before download() starts, so isDownloadingPlan, stop
		// and the listener's removals can already find it.
		mMapDownloadingPlan.put(key, planDownloader);

		try {
			planDownloader.download();
		}
		catch(Exception e) {
			// If starting the download throws, the exception is handled by stopping that
			// downloader instead of passing it to the caller.
			planDownloader.stop();
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String packageName = BaseWishBeenApplication.packageName;
		String message = "Received start id " + startId + ": " + intent;

		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
	}


	/* ================
	 * Actions
	 * ============== */
	public boolean isDownloading() {

		// Only running plans count; queued plans alone return false.
		if(0 < mMapDownloadingPlan.size())
			return true;

		return false;
	}

	public boolean isDownloadingPlan(String planId) {

		if(mMapDownloadingPlan != null && mMapDownloadingPlan.get(planId) != null) {
			return true;
		}

		return false;
	}

	public int getDownloadingCnt() {
		// Counts queued plans as well. For example, one running and two queued gives 3, and that
		// figure goes out in every status broadcast.
		return mMapDownloadingPlan.size() + mMapPendingPlan.size();
	}

	public void download(String planId) {

		// planDownloader 만들기
		PlanDownloader planDownloader =
				new PlanDownloader(this,
						planId,
						onPlanDownloadListener)
				;

		// The downloader is prepared before it is queued. It starts only when downloadPendingPlan
		// later picks it from the pending map.
		planDownloader.prepare();

		// Queuing the same plan id again replaces the earlier queued downloader.
		mMapPendingPlan.put(planId, planDownloader);
	}

	public void stop(String planId) {

		ArrayMap<String, PlanDownloader> mapDownloadedPlan = new ArrayMap<String, PlanDownloader>();
		// The two maps are merged so that one lookup finds the plan whether it is running or
		// queued.
		mapDownloadedPlan.putAll((Map<String, PlanDownloader>) mMapDownloadingPlan);
		mapDownloadedPlan.putAll((Map<String, PlanDownloader>) mMapPendingPlan);

		PlanDownloader planDownloader = mapDownloadedPlan.get(planId);
		if(planDownloader != null)
			planDownloader.stop();
	}

	public void stopAll() {

		ArrayMap<String, PlanDownloader> mapDownloadedPlan = new ArrayMap<String, PlanDownloader>();
		mapDownloadedPlan.putAll((Map<String, PlanDownloader>) mMapDownloadingPlan);
		mapDownloadedPlan.putAll((Map<String, PlanDownloader>) mMapPendingPlan);

		// The loop runs over a copy, so listener callbacks that remove entries from the live maps
		// do not disturb it.
		for(PlanDownloader planDownloader : mapDownloadedPlan.values())
			planDownloader.stop();

	}

	public Map<String, Integer> getProgressCnt(String planId) {

		// Only running plans have progress; a queued or unknown plan id returns null.
		PlanDownloader planDownloader = mMapDownloadingPlan.get(planId);

		if(planDownloader == null)
			return null;

		int totCnt = planDownloader.getTotCnt();
		int currCnt = planDownloader.getCurrCnt();

		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		ret.put("totCnt", totCnt);
		ret.put("currCnt", currCnt);

		return ret;
	}


    public class LocalBinder extends Binder {
    	/**
    	 * Returns the service instance itself, so clients bound in the same process call its
    	 * methods directly.
    	 */
    	public PlanDownloadService getService() {
            return PlanDownloadService.this;
        }
    }

}
