/*
 * Hosts DatePickerFragment in its own activity and returns the choice as an activity result. The
 * caller passes a bundle from DatePickerUtil.generateBundle under the "DatePicker" extra, plus an
 * optional "purpose" int that goes on to the fragment.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class DateTimePickerActivity extends BaseActivity implements DatePickerListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("DatePicker");
        int purpose = getIntent().getIntExtra("purpose", -1);

        if (bundle == null) {
            // Without the bundle the fragment would have no param, so startup fails here with a
            // message naming the helper.
            throw new NullPointerException("DatePicker is null!! Must set a bundle. \"DatePickerUtil.generateBundle()\"");
        }

        setContentView(R.layout.activity_post_time_select);

        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setPurpose(purpose);
        dialog.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the fragment manager already holds the picker, so a new one is added
        // only when none is found.
        DatePickerFragment restored = (DatePickerFragment) fm.findFragmentById(R.id.holder_dialog);
        if (restored == null) {
            transaction.add(R.id.holder_dialog, dialog);
            transaction.show(dialog);
        } else {
            // A picker restored after recreation keeps its arguments but not its purpose.
            restored.setPurpose(purpose);
        }
        transaction.commit();
    }

    @Override
    public void selectedEventTimeInfo(String id, int originDay, int originTime, int selectedDay, int selectedTime, int selectedDuration) {
        JsonNode picked = DatePickerUtil.makePickerReturnParam(id, originDay, originTime, selectedDay, selectedTime, selectedDuration);
        // Reuses the launching intent for the result, putting the JSON result string under its
        // "DatePicker" extra; its other extras stay.
        Intent intent = getIntent();
        intent.putExtra("DatePicker", picked.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
