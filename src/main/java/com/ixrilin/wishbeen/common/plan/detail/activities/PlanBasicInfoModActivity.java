/*
 * Edits an existing plan's basic info by reusing the registration screen's fields. setInfo fills
 * those fields from the launching intent's extras. save reads them back and returns them as
 * RESULT_OK extras under the same keys. Day counts are handled as diffDays, which is duration
 * minus 1. Shortening the trip below its initial length asks for confirmation first.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog.SelectableDialogItem;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PlanBasicInfoModActivity extends PlanBasicInfoRegActivity {
	/**
	 * Each key is used both to read the incoming extras and to write the result extras.
	 */
	public static final String PARAM_NAME = "name";
	public static final String PARAM_THEMES = "tags";
	public static final String PARAM_TRAVEL_START_DATE = "startDay";
	public static final String PARAM_DURATION = "maxDay";
	public static final String PARAM_IS_TOUR_AFTER = "isTourAfter";
	public static final String PARAM_NUMBER_OF_PEOPLE = "persons";
	public static final String PARAM_IS_PUBLIC = "publish";

	/**
	 * Day span of the plan as loaded; it stays -1 until setInfo runs.
	 */
	public int mInitDiffDays = -1;

	private void save2(int nextDiffDays) {
		Intent intent = new Intent();
		intent.putExtra(PARAM_NAME, mTxtPlanName.getText().toString());

		// Converts the day span back to a day count, e.g. a span of 2 gives a maxDay of 3.
		int duration = nextDiffDays + 1;

		ArrayNode themeIds = new ObjectMapper().createArrayNode();
		// Each theme toggle's tag holds its Integer id; only checked toggles are collected, and
		// they are sent as a JSON array string.
		for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
			WishbeenToggleButton wtb = (WishbeenToggleButton) mLayoutThemes.getChildAt(i);
			if (wtb.isChecked()) {
				Integer value = (Integer) wtb.getTag();
				themeIds.add(value);
			}
		}

		// These reads depend on each view's tag holding a Date or SelectableDialogItem, as setInfo
		// stores; a missing tag would fail here.
		Date departureDate = (Date) mTxtDepartureDate.getTag();
		SelectableDialogItem sdiTourAfterType = (SelectableDialogItem) mTxtBeforeAfter.getTag();
		boolean isTourAfter = (Boolean) sdiTourAfterType.value;

		SelectableDialogItem sdiNumberOfPeople = (SelectableDialogItem) mTxtNumberOfPeople.getTag();
		int numberOfPeople = (Integer) sdiNumberOfPeople.value;

		SelectableDialogItem sdiPublicPrivate = (SelectableDialogItem) mTxtPublicPrivate.getTag();
		boolean isPublic = (Boolean) sdiPublicPrivate.value;

		intent.putExtra(PARAM_THEMES, themeIds.toString());
		// The same yyyy-MM-dd format that setInfo parses on input.
		intent.putExtra(PARAM_TRAVEL_START_DATE, DateUtils.getDate(this, departureDate, "yyyy-MM-dd"));
		intent.putExtra(PARAM_DURATION, duration);
		intent.putExtra(PARAM_IS_TOUR_AFTER, isTourAfter);
		intent.putExtra(PARAM_NUMBER_OF_PEOPLE, numberOfPeople);
		intent.putExtra(PARAM_IS_PUBLIC, isPublic);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void setInitThemeInfo(int themeValue) {
		for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
			Integer thisValue = (Integer) mLayoutThemes.getChildAt(i).getTag();

			// The Integer tag is unboxed for the comparison, so the match is by numeric value.
			if (thisValue == themeValue) {
				((WishbeenToggleButton) mLayoutThemes.getChildAt(i)).setChecked(true);
			}
		}
	}

	@Override
	public void save() {
		final int nextDiffDays = getCurrentDiffDays();

		// 초기 diffDays가 다음 diffDays보다 큰 경우 경고 메세지.
		if (mInitDiffDays > nextDiffDays) {
			dialogs.showConfirmDialog(R.string.message_067, new OnDialogBtnClickListener() {
				@Override
				public void onClick() {
					save2(nextDiffDays);
				}
			});
			return;
		}

		save2(nextDiffDays);
	}

	@Override
	public void setInfo() {
		String travelStartDate = getIntent().getStringExtra(PARAM_TRAVEL_START_DATE);
		// For example, a maxDay of 3 gives a span of 2; when the extra is absent the default of 1
		// gives 0, a single-day trip.
		mInitDiffDays = getIntent().getIntExtra(PARAM_DURATION, 1) - 1;

		String planName = getIntent().getStringExtra(PARAM_NAME);
		int numberOfPeople = getIntent().getIntExtra(PARAM_NUMBER_OF_PEOPLE, 2);
		boolean isTourAfter = getIntent().getBooleanExtra(PARAM_IS_TOUR_AFTER, false);
		boolean isPublic = getIntent().getBooleanExtra(PARAM_IS_PUBLIC, false);

		// The themes extra is expected to be a JSON array string of ids, as save2 writes it.
		ArrayNode themesArrayNode = (ArrayNode) JsonUtils.stringToJsonNode(getIntent().getStringExtra(PARAM_THEMES));

		try {
			// 출발일,도착일
			Date departureDate = DateUtils.getDateFromStringFormat("yyyy-MM-dd", travelStartDate);
			String dates = DateUtils.getDate(this, departureDate, "yyyyMMdd");

			// The arrival date is the departure date moved by mInitDiffDays in Calendar.DATE
			// units, done as a yyyyMMdd string round trip.
			String dateStr = DateUtils.getOpDate(this, Calendar.DATE, mInitDiffDays, dates);
			Date arrivalDate = DateUtils.getDateFromStringFormat("yyyyMMdd", dateStr);
			setDate(mTxtDepartureDate, departureDate);
			setDate(mTxtArrivalDate, arrivalDate);

		} catch (ParseException e) {
			// An unparsable start date stops the screen instead of leaving the date fields empty.
			throw new RuntimeException(e);
		}

		// 플랜명 세팅
		mTxtPlanName.setText(planName);

		// 전/후 데이터 세팅
		SelectableDialogItem sdiTourAfterType = mBeforeAfterPickerDialog
				.findDialogItemByValue(isTourAfter);
		mTxtBeforeAfter.setText(sdiTourAfterType.getText(this));
		mTxtBeforeAfter.setTag(sdiTourAfterType);

		// 인원수 데이터 세팅
		SelectableDialogItem sdiNumberOfPeople = mNumberOfPeoplePickerDialog.findDialogItemByValue(numberOfPeople);
		String strNumberOfPeople = String.format(getResources().getString(R.string.number_of_people), numberOfPeople);
		mTxtNumberOfPeople.setText(strNumberOfPeople);
		mTxtNumberOfPeople.setTag(sdiNumberOfPeople);

		// 공개/비공개 데이터 세팅
		SelectableDialogItem sdiPublicPrivate = mPublicPrivatePickerDialog.findDialogItemByValue(isPublic);
		mTxtPublicPrivate.setText(sdiPublicPrivate.getText(this));
		mTxtPublicPrivate.setTag(sdiPublicPrivate);

		// Checks every toggle whose tag equals one of the stored theme ids.
		for (int i = 0; i < themesArrayNode.size(); i++) {
			setInitThemeInfo(themesArrayNode.get(i).asInt());
		}
	}

}
