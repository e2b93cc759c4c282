/*
 * Runs the splash screen. onCreate shows a cover picked by the clock and attaches a
 * server-environment picker to a long press, and the subclass then calls prepare(), which checks
 * the network and the app version. Both prepare() and the picker continue through initAndStart().
 * In offline mode, initAndStart() opens the downloaded-plans list. Otherwise it loads init data
 * and, after a two-second delay, sets up push and hands off through the subclass's
 * startWishbeen(). The long press, the dialog choice and the delayed runnable share isLongClicked
 * and handoffGeneration, so only one handoff happens.
 */
package com.ixrilin.wishbeen.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.ads.MobileAds;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.download.PlanDownloadListActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.NetworkStatusChecker;
import com.ixrilin.wishbeen.common.utils.TestClass;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseStartUpActivity extends BaseActivity {
    /**
     * Delay in milliseconds between the init-data listener firing and the handoff.
     */
    private static final int DELAY_TIME = 2000;

    /**
     * Set by a long press and cleared when an environment is picked in the dialog. While it is
     * true, a pending delayed handoff returns without starting anything.
     */
    private boolean isLongClicked = false;

    /**
     * Bumped by each initAndStart() call so that only the latest delayed handoff runs.
     */
    private int handoffGeneration = 0;

    /**
     * The generation is captured before the async work so the runnable posted below can compare it
     * with the current counter. For example, a second call after the environment dialog raises the
     * counter from 1 to 2. The first runnable then sees 1 != 2 and exits.
     */
    private void initAndStart() {
        final int generation = ++handoffGeneration;
        // Set before either branch, so it also holds in offline mode.
        BaseWishBeenApplication.isStarted = true;
        Log.i(BaseWishBeenApplication.packageName, "=========================================================== ");
        Log.i(BaseWishBeenApplication.packageName, "  Server Host          : " + BaseWishBeenApplication.getInstance().getRequestHostPrefix());
        Log.i(BaseWishBeenApplication.packageName, "  Image Server Host    : " + BaseWishBeenApplication.getInstance().getThumbnailRequestHostPrefix());
        Log.i(BaseWishBeenApplication.packageName, "  Server Api Version   : " + BaseWishBeenApplication.getInstance().getServerApiVersion());
        Log.i(BaseWishBeenApplication.packageName, "=========================================================== ");

        // on/off status 2: offline mode, only downloaded plans are available
        if (Initializer.getInstance().onOffStatus == 2) {
            startActivity(new Intent(this, PlanDownloadListActivity.class));
            // finish() takes the splash off the back stack, so Back from the plan list does not
            // return to it.
            finish();
        } else {
            // The rest of the handoff waits for the listener that setInitData calls.
            Initializer.getInstance().setInitData(BaseStartUpActivity.this, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void value) {
                    // During a test run, the test screen replaces the normal flow, and neither the
                    // delay nor push setup happens.
                    if (TestClass.getInstance().isDoingTest()) {
                        TestClass.getInstance().launchTestActivity(BaseStartUpActivity.this);
                        finish();
                        return;
                    }

                    // new Handler() binds to the looper of the thread running this listener, so
                    // the runnable runs on that thread after DELAY_TIME.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A long press during the delay means the dialog's choice will call
                            // initAndStart() again. Starting the main screen here as well would
                            // run the handoff twice, so a handoff from an earlier call also stops.
                            if (isLongClicked || generation != handoffGeneration) {
                                return;
                            }
                            // Push setup happens only on the path that actually hands off, after
                            // both checks above.
                            PushConfigure.configPush(BaseStartUpActivity.this);
                            startWishbeen();
                            finish();
                        }
                    }, DELAY_TIME);
                }
            });


        }
    }

    /**
     * Called once the delay has passed with no long press and no newer initAndStart(). The caller
     * finishes this activity right after.
     */
    public abstract void startWishbeen();
    /**
     * Must return at least one drawable id, because onCreate takes the time modulo its length and
     * an empty array makes that throw ArithmeticException.
     */
    public abstract int[] getIntroImages();

    /**
     * Builds a three-choice dialog (REAL, TEST, DEV) with the current environment preselected.
     */
    private void showServerEnvDialog() {
        SelectableDialog.SelectableDialogItem selectedDialogItem = new SelectableDialog.SelectableDialogItem();
        selectedDialogItem.setText(WishBeenUtils.getServerEnv().toString());
        selectedDialogItem.value = WishBeenUtils.getServerEnv();

        final SelectableDialog dialog = new SelectableDialog(BaseStartUpActivity.this);
        ArrayList<SelectableDialog.SelectableDialogItem> items = new ArrayList<>();

        SelectableDialog.SelectableDialogItem item1 = new SelectableDialog.SelectableDialogItem();
        item1.setText(Constants.ServerEnv.REAL.toString());
        item1.value = Constants.ServerEnv.REAL;
        items.add(item1);

        SelectableDialog.SelectableDialogItem item2 = new SelectableDialog.SelectableDialogItem();
        item2.setText(Constants.ServerEnv.TEST.toString());
        item2.value = Constants.ServerEnv.TEST;
        items.add(item2);

        SelectableDialog.SelectableDialogItem item3 = new SelectableDialog.SelectableDialogItem();
        item3.setText(Constants.ServerEnv.DEV.toString());
        item3.value = Constants.ServerEnv.DEV;
        items.add(item3);

        dialog.setItems(items);
        dialog.setSelectedDialogItem(selectedDialogItem);
        dialog.show();

        // Picking an entry stores the new environment and restarts the handoff.
        // getRequestHostPrefix() reads the environment on each call, so the host logged by
        // initAndStart() reflects the new choice.
        dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem value) {
                Constants.ServerEnv selectedEnv = (Constants.ServerEnv) value.value;
                WishBeenUtils.setServerEnv(selectedEnv);

                // Clearing the flag first lets the new call's own runnable pass the isLongClicked
                // check. The new generation still blocks the runnable posted before the long
                // press.
                isLongClicked = false;
                initAndStart();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        int[] bgImgs = getIntroImages();
        // Seconds since the epoch, modulo the array length, pick the cover, so the choice changes
        // every second. For example, 1000000003 seconds with six images leaves remainder 1, which
        // gives img_cover_01 in StartUpActivity.
        int index = (int) (System.currentTimeMillis() / 1000) % bgImgs.length;
        ((ImageView) findViewById(R.id.img_cover)).setImageResource(bgImgs[index]);

       // isLongClicked has just been set, so the listener returns true and consumes the press.
       findViewById(R.id.view_select_server_env).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLongClicked = true;
                showServerEnvDialog();
                return isLongClicked;
            }
        });

        // The ads SDK is initialised each time the splash screen is created.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * Called by the subclass after onCreate. It deletes the temp directory on a background thread
     * while the network check and version request run on the calling thread. The outcome leads to
     * an update prompt, a normal start, an offline start, or an error dialog that closes the
     * screen.
     */
    public void prepare() {
        (new Thread() {
            @Override
            public void run() {
                try {
                    // A failed delete is only logged. Startup goes on without waiting for this
                    // thread.
                    FileUtils.deleteDirectory(new File(Constants.PATH_INTERNAL_DIR_TEMP_ROOT));
                } catch (IOException e) {
                    Log.w(BaseWishBeenApplication.packageName, e);
                }
            }
        }).start();

        try {
            // A NetworkException from this check or from the request below goes to the first
            // catch.
            new NetworkStatusChecker(this).check();

            InitRequester.VersionInfo versionInfo = new InitRequester.VersionInfo(this);
            // The version data is saved before isNeedToUpdate() is asked.
            JsonNode versionInfoData = versionInfo.reqSync().nodeData;

            Initializer.getInstance().saveVersionInfo(versionInfoData);

            if (Initializer.getInstance().isNeedToUpdate()) {
                // Both buttons close the splash, and the positive one first opens the store
                // listing. This branch never calls initAndStart().
                dialogs.showConfirmDialog(R.string.message_001, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        WishBeenUtils.launchGoolePlay(BaseStartUpActivity.this);
                        finish();
                    }
                }, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });

            } else {
                // Status 1 marks online mode, since initAndStart() treats only 2 as offline.
                Initializer.getInstance().saveOnOffStatus(1);
                initAndStart();
            }
        } catch (NetworkException e) {
            // Offline mode is offered only when Initializer already holds currency data. Without
            // it, the screen shows message_036 and closes.
            if (Initializer.getInstance().currencies != null) {

                String message = getResources().getString(R.string.message_033);
                hideLoadingView();
                dialogs.showSimpleDialog(message, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // Status 2 is saved before initAndStart(), whose check sends status 2 to
                        // the downloaded-plans list.
                        Initializer.getInstance().saveOnOffStatus(2);
                        initAndStart();
                    }
                });

            } else {
                dialogs.showSimpleDialog(R.string.message_036, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            // A RequestException goes to the shared handler. Any other failure is logged, shown as
            // message_050, and then the screen closes.
            if (e instanceof RequestException) {
                handleException(e);
            } else {
                Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                dialogs.showSimpleDialog(R.string.message_050, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }
        }
    }
}
