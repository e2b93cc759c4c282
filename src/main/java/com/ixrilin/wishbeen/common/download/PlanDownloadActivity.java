/*
 * Downloads the plan of the "planId" extra through PlanDownloadService. The screen binds to the
 * service when it is created and starts the download once connected, unless this plan is already
 * downloading. Progress arrives through onPlanDownloaded, which is told about every plan; only
 * this plan's events are handled. Completion opens the downloaded plans and closes the screen, an
 * error or stop shows a retry dialog, and cancel stops the download and leaves.
 */
package com.ixrilin.wishbeen.common.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;

/**
 * Downloads the plan of the "planId" extra for offline use and shows how far it got; when it is
 * done, the downloaded plans open.
 */
public class PlanDownloadActivity extends BaseActivity {
    private String mPlanId;
    /**
     * Null until the service connects and again after it disconnects.
     */
    private PlanDownloadService mService;
    private ProgressBar mProgressBar;
    private TextView mTxtProgress;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((PlanDownloadService.LocalBinder) service).getService();
            // Coming back to a plan that is already downloading keeps the download running rather
            // than starting it again.
            if (!mService.isDownloadingPlan(mPlanId)) mService.download(mPlanId);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlanId = getIntent().getStringExtra("planId");
        setContentView(R.layout.activity_plan_download);
        setDefaultTopActionBar(false).showLeftBackBtn();
        mTxtProgress = (TextView) findViewById(R.id.txt_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_download);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the connection there is no service to stop, so the screen just closes.
                if (mService != null) mService.stop(mPlanId);
                finish();
            }
        });
        bindService(new Intent(this, PlanDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Pairs with bindService in onCreate, so the binding ends with the screen.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onPlanDownloaded(int action, int downloadingCnt, String planId, int currCnt, int totCnt) {
        // Events for other plans are ignored; this also needs the "planId" extra to be present.
        if (!mPlanId.equals(planId)) return;
        switch (action) {
            case PlanDownloadService.SUB_ACTION_DOWNLOAD:
                // The max is set before the progress, so a new total is not cut to the old max.
                // Example: 3 of 12 parts gives a bar at 3 of 12 and "3 / 12".
                mProgressBar.setMax(totCnt);
                mProgressBar.setProgress(currCnt);
                mTxtProgress.setText(currCnt + " / " + totCnt);
                break;
            case PlanDownloadService.SUB_ACTION_DOWNLOAD_COMPLETE:
                startActivity(new Intent(this, PlanDownloadListActivity.class));
                finish();
                break;
            case PlanDownloadService.SUB_ACTION_PLAN_ERROR:
            // A plan error and a stop both show the same retry dialog and leave the screen open.
            case PlanDownloadService.SUB_ACTION_DOWNLOAD_STOP:
                dialogs.showSimpleDialog(R.string.plan_data_error_retry_download);
                break;
        }
    }
}
