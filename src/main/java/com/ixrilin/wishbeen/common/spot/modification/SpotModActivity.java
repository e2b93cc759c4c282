/*
 * Edits a spot's information. onCreate binds the fields, fills the estimated-time spinner, and
 * hides the input until requestData has loaded the spot. setData fills the fields and disables
 * those a non-founder may not change. The action bar's right button calls save, which collects
 * only the enabled fields, asks for confirmation, sends the modification, broadcasts the update
 * and finishes with RESULT_OK.
 */
package com.ixrilin.wishbeen.common.spot.modification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SpotModActivity extends BaseActivity {

    private String mSpotId;
    private EditText mEditLineDescription;
    private EditText mEditExpense;
    private EditText mEditDirection;
    private EditText mEditHours;
    private EditText mEditHoliday;
    private EditText mEditContact;
    private EditText mEditWebsite;
    /**
     * Rebuilt on each save and read inside the confirm callback, which adds the spot id.
     */
    private Map<UUID, Object> mParam;
    private Spinner mSpinnerEstTime;
    private SpinnerKeyTextAdapter mEstTimeAdapter;


    private void requestData() {

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SpotRequester.Detail.PARAM_ID, mSpotId);

        showLoadingView();
        // setData runs before the input is shown, so the field locks are already applied when the
        // user first sees the form.
        new SpotRequester.Detail(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                setData(response.nodeData);
                findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
                hideLoadingView();
            }
        });
    }

    private void save() {

        // A fresh map on each save keeps values from a cancelled attempt from carrying over.
        mParam = new HashMap<>();

        String lineDescription = mEditLineDescription.getText().toString().trim();
        // The short description is the only field skipped when it is blank; other enabled fields
        // are sent even as empty strings, e.g. an enabled blank website field still puts an empty
        // link.
        if (mEditLineDescription.isEnabled() && !lineDescription.equals("")) {
            mParam.put(SpotRequester.Modification.PARAM_SHORT_DESC, lineDescription);
        }


        String expense = mEditExpense.getText().toString().trim();
        if (mEditExpense.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_COST, expense);
        }

        String direction = mEditDirection.getText().toString().trim();
        if (mEditDirection.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_WAY, direction);
        }


        String hours = mEditHours.getText().toString().trim();
        if (mEditHours.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_OPEN, hours);
        }


        String holiday = mEditHoliday.getText().toString().trim();
        if (mEditHoliday.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_CLOSE, holiday);
        }


        String contact = mEditContact.getText().toString().trim();
        if (mEditContact.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_PHONE, contact);
        }

        String website = mEditWebsite.getText().toString().trim();
        if (mEditWebsite.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_LINK, website);
        }


        // The selected item is cast to Integer before the enabled check, so the cast runs even
        // when the spinner is disabled.
        int estTime = (Integer) mSpinnerEstTime.getSelectedItem();

        if (mSpinnerEstTime.isEnabled()) {
            mParam.put(SpotRequester.Modification.PARAM_DEFAULT_DURATION, estTime);
        }


        // Nothing was collected, e.g. a non-founder opens a spot whose fields are all filled, so
        // message_108 is shown and no request is sent.
        if (mParam.size() == 0) {
            dialogs.showSimpleDialog(R.string.message_108);
            return;
        }

        dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // The spot id is added only after confirmation, so it never counts toward the
                // empty check above.
                mParam.put(SpotRequester.Modification.PARAM_SPOT_ID, mSpotId);

                showLoadingView();

                new SpotRequester.Modification(getBaseActivity(), mParam).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();
                        setResult(Activity.RESULT_OK);
                        // The broadcast carries the returned spot node and this activity's hash
                        // code as the requester.
                        BroadcastHandler.sendSpotUpdated(SpotModActivity.this, response.nodeData, SpotModActivity.this.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                        finish();
                    }
                });

            }
        });
    }

    private void setActionBar() {

        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.edit_spot_info);

        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setData(JsonNode data) {

        // path() yields a missing node instead of null, and asText on a missing node gives an
        // empty string, so absent text fields read as "" and an absent defaultDuration reads as
        // -1.
        String founderId = data.path("founder").get("_id").asText();
        String lineDescription = data.path("shortDesc").asText().trim();
        String expense = data.path("cost").asText().trim();
        String direction = data.path("way").asText().trim();
        String hours = data.path("open").asText().trim();
        String holiday = data.path("close").asText().trim();
        String contact = data.path("phone").asText().trim();
        String website = data.path("link").asText().trim();
        int estTime = data.path("defaultDuration").asInt(-1);

        // The spinner is positioned at the index of the key estTime, which is -1 when no duration
        // is stored.
        mSpinnerEstTime.setSelection(mEstTimeAdapter.getIndex(Integer.valueOf(estTime)));
        mEditWebsite.setText(website);
        mEditContact.setText(contact);
        mEditHoliday.setText(holiday);
        mEditHours.setText(hours);
        mEditDirection.setText(direction);
        mEditExpense.setText(expense);
        mEditLineDescription.setText(lineDescription);

        // The founder may edit every field; others may only fill in empty ones
        if (founderId != null && User.getInstance().getId().equals(founderId)) {
            // The founder returns early, so every field stays enabled.
            return;
        }

        // -1 means no duration is stored, so the spinner stays editable.
        if (estTime != -1) {
            mSpinnerEstTime.setEnabled(false);
        }

        // Each filled field is locked and each empty one stays editable; e.g. an empty website
        // stays open while a stored phone number is locked.
        if (!website.equals("")) {
            mEditWebsite.setEnabled(false);
        }

        if (!contact.equals("")) {
            mEditContact.setEnabled(false);
        }

        if (!holiday.equals("")) {
            mEditHoliday.setEnabled(false);
        }

        if (!hours.equals("")) {
            mEditHours.setEnabled(false);
        }

        if (!direction.equals("")) {
            mEditDirection.setEnabled(false);
        }

        if (!expense.equals("")) {
            mEditExpense.setEnabled(false);
        }

        if (!lineDescription.equals("")) {
            mEditLineDescription.setEnabled(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_mod);

        setActionBar();
        mSpotId = getIntent().getStringExtra("spotId");

        mEditLineDescription = (EditText) findViewById(R.id.edit_line_description);
        mEditExpense = (EditText) findViewById(R.id.edit_expense);
        mEditDirection = (EditText) findViewById(R.id.edit_direction);
        mEditHours = (EditText) findViewById(R.id.edit_hours);
        mEditHoliday = (EditText) findViewById(R.id.edit_holiday);
        mEditContact = (EditText) findViewById(R.id.edit_contact);
        mEditWebsite = (EditText) findViewById(R.id.edit_website);

        mSpinnerEstTime = (Spinner) findViewById(R.id.spinner_est_time);

        mEstTimeAdapter = new SpinnerKeyTextAdapter(this, R.layout.spinner_item_spot_reg);
        LinkedHashMap<Object, String> estTime = WishBeenUtils.getEstTimeMap("");
        mEstTimeAdapter.setItems(estTime);
        mSpinnerEstTime.setAdapter(mEstTimeAdapter);

        findViewById(R.id.layout_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SpotModActivity.this, ReportActivity.class);
                // The report screen receives category 1 and this spot's id.
                intent.putExtra("reportCategory", 1);
                intent.putExtra("contentId", mSpotId);
                startActivity(intent);
            }
        });

        // The input stays hidden until requestData's success shows it, so nothing can be edited
        // before setData has applied the locks.
        findViewById(R.id.layout_input).setVisibility(View.GONE);
        requestData();
    }

}
