/*
 * Lets a logged-in user report a plan, spot or post identified by the "contentId" extra, choosing
 * one of six causes and adding free-text detail. onCreate reads the category and id, picks the
 * cause table for spots or for other content, labels the six radio buttons from it and sets up the
 * action bar, whose right button calls sendReport. sendReport maps the checked button to a type
 * code, builds the parameter map for the category, and sends it through the ReportRequester
 * subclass chosen by getRequester. On success a dialog is shown, and closing it ends the activity.
 * Users who are not logged in are sent away through checkLogin and onSignCompleted.
 */
package com.ixrilin.wishbeen.common.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.ReportRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 신고
 *
 */
public class ReportActivity extends BaseActivity {

    public static final String REPORT_CATEGORY = "reportCategory";
    public static final String CONTENT_ID = "contentId";

    /**
     * Values for the "reportCategory" extra. Each one selects the requester class, the id
     * parameter key, the target type string and the cause table.
     */
    public static final int REPORT_CATEGORY_PLAN = 0;
    public static final int REPORT_CATEGORY_SPOT = 1;
    public static final int REPORT_CATEGORY_POST = 2;

    private RadioGroup mRadioGroup;
    private EditText mEditDetail;
    private int mReportType;
    private int mReportCategory;
    /**
     * Cause table with six rows. In each row, index 0 is the type code sent with the report and
     * index 1 is the string resource used as the button label.
     */
    private int[][] mReportCause;
    private String mId;

    /**
     * Returns null for any other category. sendReport throws in its else branch before calling
     * this, so that null is never used from there.
     */
    private ReportRequester.Report getRequester(HashMap<UUID, Object> params) {
        if (mReportCategory == REPORT_CATEGORY_SPOT) {
            return new ReportRequester.SpotReport(this, params);
        } else if (mReportCategory == REPORT_CATEGORY_PLAN) {
            return new ReportRequester.PlanReport(this, params);
        } else if (mReportCategory == REPORT_CATEGORY_POST) {
            return new ReportRequester.PostReport(this, params);
        }

        return null;
    }


    private void sendReport() {
        int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();

        // Button n maps to row n-1 of the cause table. When no button is checked the group returns
        // -1, so a prompt dialog is shown and nothing is sent.
        if (checkedRadioButtonId == R.id.btn_cause_1) {
            mReportType = mReportCause[0][0];
        } else if (checkedRadioButtonId == R.id.btn_cause_2) {
            mReportType = mReportCause[1][0];
        } else if (checkedRadioButtonId == R.id.btn_cause_3) {
            mReportType = mReportCause[2][0];
        } else if (checkedRadioButtonId == R.id.btn_cause_4) {
            mReportType = mReportCause[3][0];
        } else if (checkedRadioButtonId == R.id.btn_cause_5) {
            mReportType = mReportCause[4][0];
        } else if (checkedRadioButtonId == R.id.btn_cause_6) {
            mReportType = mReportCause[5][0];
        } else {
            dialogs.showSimpleDialog(R.string.message_121);
            return;
        }

        String reportDetail = mEditDetail.getText().toString();

        HashMap<UUID, Object> params = new HashMap<>();
        // Spot reports send only the spot id. Plan and post reports also send a target type
        // string, "plan" or "note", next to their own id key.
        if (mReportCategory == REPORT_CATEGORY_SPOT) {
            params.put(ReportRequester.Report.PARAM_REPORT_SPOT_ID, mId);
        } else if (mReportCategory == REPORT_CATEGORY_PLAN) {
            params.put(ReportRequester.Report.PARAM_REPORT_TARGET_TYPE, "plan");
            params.put(ReportRequester.Report.PARAM_REPORT_PLAN_ID, mId);
        } else if (mReportCategory == REPORT_CATEGORY_POST) {
            params.put(ReportRequester.Report.PARAM_REPORT_TARGET_TYPE, "note");
            params.put(ReportRequester.Report.PARAM_REPORT_POST_ID, mId);
        } else {
            throw new RuntimeException("No Condition!");
        }
        params.put(ReportRequester.Report.PARAM_REPORT_TYPE, mReportType);
        params.put(ReportRequester.Report.PARAM_REPORT_DETAIL, reportDetail);

        // The request is started before the loading view is shown. Only onSuccess is handled here,
        // and it hides the loading view before showing the success dialog.
        getRequester(params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();

                dialogs.showSimpleDialog(getString(R.string.report_send_success), new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }
        });

        showLoadingView();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar topActionBar = setDefaultTopActionBar(false);

        topActionBar.showLeftBackBtn();

        // Posts and plans share one title resource, and spots use another.
        if (mReportCategory == REPORT_CATEGORY_POST || mReportCategory == REPORT_CATEGORY_PLAN) {
            topActionBar.showTitle(R.string.report);
        } else if (mReportCategory == REPORT_CATEGORY_SPOT) {
            topActionBar.showTitle(R.string.title_report);
        }

        topActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        // Requesting focus on the action bar lets the screen open with focus there instead of in
        // the detail field.
        topActionBar.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // If the intent has no extras, the exception is printed and the fields keep their
        // defaults: category 0, which is plan, and a null id. getInt also returns 0 when the key
        // is absent.
        try {
            Bundle extras = getIntent().getExtras();
            mReportCategory = extras.getInt(REPORT_CATEGORY);
            mId = extras.getString(CONTENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRadioGroup = (RadioGroup) findViewById(R.id.group_report_cause);
        mEditDetail = (EditText) findViewById(R.id.edit_report_detail);
        RadioButton btnCause1 = (RadioButton) findViewById(R.id.btn_cause_1);
        RadioButton btnCause2 = (RadioButton) findViewById(R.id.btn_cause_2);
        RadioButton btnCause3 = (RadioButton) findViewById(R.id.btn_cause_3);
        RadioButton btnCause4 = (RadioButton) findViewById(R.id.btn_cause_4);
        RadioButton btnCause5 = (RadioButton) findViewById(R.id.btn_cause_5);
        RadioButton btnCause6 = (RadioButton) findViewById(R.id.btn_cause_6);

        // Spots use their own cause table, while plans and posts share the content table.
        boolean isSpot = mReportCategory == REPORT_CATEGORY_SPOT;
        if (isSpot) {
            mReportCause = Constants.REPORT_SPOT_CAUSE;
        } else {
            mReportCause = Constants.REPORT_CONTENT_CAUSE;
        }

        // setText with an int treats the value as a string resource id.
        btnCause1.setText(mReportCause[0][1]);
        btnCause2.setText(mReportCause[1][1]);
        btnCause3.setText(mReportCause[2][1]);
        btnCause4.setText(mReportCause[3][1]);
        btnCause5.setText(mReportCause[4][1]);
        btnCause6.setText(mReportCause[5][1]);

        setActionBar();

        // The check runs after the views are set up, and if it fails the activity finishes right
        // away.
        if (!WishBeenUtils.checkLogin(this)) {
            finish();
        }
    }

    @Override
    public void onSignCompleted(boolean isLogin) {
        if (!isLogin) {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }
}
