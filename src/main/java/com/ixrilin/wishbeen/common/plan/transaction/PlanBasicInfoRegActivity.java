/*
 * Collects the basic details of a new travel plan (name, departure and arrival dates, a
 * before/after flag, head count, public/private flag and one or more themes) and registers it with
 * a single request. Each picker writes its chosen SelectableDialogItem or Date into the tag of the
 * TextView that shows it. The validation click handler, getCurrentDiffDays and save all read their
 * values back from those tags. initActivity must build the dialogs before setInfo runs, because
 * setInfo takes its starting dates from them. On success the screen opens the new plan's detail
 * view, sends two broadcasts and finishes.
 */
package com.ixrilin.wishbeen.common.plan.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.CalendarDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog.SelectableDialogItem;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class PlanBasicInfoRegActivity extends BaseActivity {

	/**
	 * Display fields whose tags, not their text, hold the selected values that save reads.
	 */
	public TextView mTxtPlanName;
	public TextView mTxtNumberOfPeople;
	public TextView mTxtBeforeAfter;
	public TextView mTxtPublicPrivate;
	public TextView mTxtDepartureDate;
	public TextView mTxtArrivalDate;

	public SelectableDialog mBeforeAfterPickerDialog;
	public SelectableDialog mPublicPrivatePickerDialog;
	public SelectableDialog mNumberOfPeoplePickerDialog;
	public CalendarDialog mDepartureCalendarDialog;
	public CalendarDialog mArrivalCalendarDialog;

	/**
	 * Grid of WishbeenToggleButtons, one per selectable theme, each tagged with its Integer theme
	 * value.
	 */
	public FitGridLayout mLayoutThemes;


	/**
	 * Option lists behind the three SelectableDialogs; they are filled in initActivity and never
	 * cleared.
	 */
	private ArrayList<SelectableDialogItem> mListBeforeAfterItem = new ArrayList<>();
	private ArrayList<SelectableDialogItem> mListNumberOfPeopleItem = new ArrayList<>();
	private ArrayList<SelectableDialogItem> mListPublicPrivateItem = new ArrayList<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_basic_info_reg);

		setActionBar();
		initActivity();
	}

	/**
	 * The right button runs checks in a fixed order: non-blank name, then date order, then at
	 * least one theme. Each failed check shows its own dialog and stops before the confirm dialog.
	 */
	private void setActionBar(){
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_travel_basic_info);
		actionBar.showRightBtn2(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimming makes a name of only spaces count as empty.
				if(mTxtPlanName.getText().toString().trim().equals("")){
					dialogs.showSimpleDialog(R.string.message_112);
					return;
				}

				int diffDays = getCurrentDiffDays();
				// A negative day difference means the arrival date is before the departure date;
				// an arrival on the same day gives 0 and passes.
				if(diffDays < 0) {
					dialogs.showSimpleDialog(R.string.message_082);
					return;
				}


				ArrayNode themes = new ObjectMapper().createArrayNode();
				for(int i=0; i<mLayoutThemes.getChildCount(); i++){
					WishbeenToggleButton btn = (WishbeenToggleButton)mLayoutThemes.getChildAt(i);
					if(btn.isChecked())
						themes.add((Integer)btn.getTag());
				}
				// An empty array means no toggle is checked.
				if(themes.size() == 0){
					dialogs.showSimpleDialog(R.string.message_111);
					return;
				}

				// save runs only if the user accepts the confirm dialog.
				dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						save();
					}
				});
			}
		});
	}


	private void setLayoutThemeButtons(){
		// Clearing first means a repeated call rebuilds the grid instead of adding a second set of
		// buttons.
		mLayoutThemes.removeAllViewsInLayout();
		JsonNode themeNode = Initializer.getInstance().tourThemes.getSelectableThemes();
		for(int i=0; i<themeNode.size(); i++){
			JsonNode euTheme = themeNode.get(i);
			// Each theme node must have a "value" and a "name" field; the value becomes the tag
			// that is sent in PARAM_THEMES.
			int value = euTheme.get("value").asInt();
			String name = euTheme.get("name").asText();
			WishbeenToggleButton toggleButton = new WishbeenToggleButton(this, R.layout.view_button_toggle);
			toggleButton.setText(name);
			toggleButton.setTag(value);
			mLayoutThemes.addView(toggleButton);
		}
	}




	public void initActivity(){

		// These Boolean constants are the item values, so findDialogItemByValue and save's Boolean
		// casts depend on them.
		final Boolean isTourAfter = true;
		final Boolean isTourBefore = false;
		final Boolean isPublic = true;
		final Boolean isPrivate = false;

		mTxtDepartureDate = (TextView)findViewById(R.id.txt_departure_date);
		mTxtArrivalDate = (TextView)findViewById(R.id.txt_arrival_date);
		mTxtBeforeAfter = (TextView)findViewById(R.id.txt_beforeAfter);
		mTxtNumberOfPeople = (TextView)findViewById(R.id.txt_number_of_people);
		mTxtPublicPrivate = (TextView)findViewById(R.id.txt_publicPrivate);
		mTxtPlanName = (TextView)findViewById(R.id.txt_plan_name);

		mLayoutThemes = (FitGridLayout)findViewById(R.id.layout_themes);


		SelectableDialogItem item;
		item = new SelectableDialogItem();
		item.setText(R.string.before_travel);
		item.value = isTourBefore;
		mListBeforeAfterItem.add(item);
		item = new SelectableDialogItem();
		item.setText(R.string.after_travel);
		item.value = isTourAfter;
		mListBeforeAfterItem.add(item);
		mBeforeAfterPickerDialog = new SelectableDialog(PlanBasicInfoRegActivity.this, mListBeforeAfterItem);
		mBeforeAfterPickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {
			@Override
			public void onEvent(SelectableDialogItem item) {
				mTxtBeforeAfter.setText(item.getText(PlanBasicInfoRegActivity.this));
				mTxtBeforeAfter.setTag(item);
			}
		});
		// The default is "before travel", because the value looked up is isTourBefore, which is
		// false.
		item = mBeforeAfterPickerDialog.findDialogItemByValue(isTourBefore);
		mTxtBeforeAfter.setText(item.getText(PlanBasicInfoRegActivity.this));
		mTxtBeforeAfter.setTag(item);

		findViewById(R.id.layout_beforeAfter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopening marks the item stored in the tag as selected, so the dialog shows the
				// current choice.
				SelectableDialogItem item  = (SelectableDialogItem)mTxtBeforeAfter.getTag();
				mBeforeAfterPickerDialog.setSelectedDialogItem(item);
				mBeforeAfterPickerDialog.show();
			}
		});




		// Builds the options 1 to 20 with Integer values. For example, i = 3 is formatted into the
		// number_of_people string and stored with value 3.
		for(int i=1; i<=20; i++){
			item = new SelectableDialogItem();
			item.setText(String.format(BaseWishBeenApplication.context.getResources().getString(R.string.number_of_people), i));
			item.value = i;
			mListNumberOfPeopleItem.add(item);
		}
		mNumberOfPeoplePickerDialog = new SelectableDialog(PlanBasicInfoRegActivity.this, mListNumberOfPeopleItem);
		mNumberOfPeoplePickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {
			@Override
			public void onEvent(SelectableDialogItem item) {
				// The label is rebuilt from the item's value, the same way the default label below
				// is built.
				String text = String.format(getResources().getString(R.string.number_of_people), (Integer)item.value);
				mTxtNumberOfPeople.setText(text);
				mTxtNumberOfPeople.setTag(item);
			}
		});
		// The default head count is the item whose value is 2.
		item = mNumberOfPeoplePickerDialog.findDialogItemByValue(2);
		String text = String.format(getResources().getString(R.string.number_of_people), (Integer)item.value);
		mTxtNumberOfPeople.setText(text);
		mTxtNumberOfPeople.setTag(item);

		findViewById(R.id.layout_number_of_people).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectableDialogItem item  = (SelectableDialogItem)mTxtNumberOfPeople.getTag();
				mNumberOfPeoplePickerDialog.setSelectedDialogItem(item);
				mNumberOfPeoplePickerDialog.show();
			}
		});




		item = new SelectableDialogItem();
		item.setText(R.string.txt_public);
		item.value = isPublic;
		mListPublicPrivateItem.add(item);
		item = new SelectableDialogItem();
		item.setText(R.string.txt_private);
		item.value = isPrivate;
		mListPublicPrivateItem.add(item);
		mPublicPrivatePickerDialog = new SelectableDialog(PlanBasicInfoRegActivity.this, mListPublicPrivateItem);
		mPublicPrivatePickerDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {
			@Override
			public void onEvent(SelectableDialogItem item) {
				mTxtPublicPrivate.setText(item.getText(PlanBasicInfoRegActivity.this));
				mTxtPublicPrivate.setTag(item);
			}
		});
		// The default visibility is public.
		item = mPublicPrivatePickerDialog.findDialogItemByValue(isPublic);
		mTxtPublicPrivate.setText(item.getText(PlanBasicInfoRegActivity.this));
		mTxtPublicPrivate.setTag(item);

		findViewById(R.id.layout_publicPrivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectableDialogItem item  = (SelectableDialogItem)mTxtPublicPrivate.getTag();
				mPublicPrivatePickerDialog.setSelectedDialogItem(item);
				mPublicPrivatePickerDialog.show();
			}
		});

		// Pressing OK copies the calendar's date into the matching TextView through setDate, which
		// updates both the label and the tag.
		mDepartureCalendarDialog = new CalendarDialog(this);
		mDepartureCalendarDialog.setOnOkClickListener(new OnDialogBtnClickListener() {
			@Override
			public void onClick() {
				setDate(mTxtDepartureDate, mDepartureCalendarDialog.getDate());
			}
		});

		mArrivalCalendarDialog = new CalendarDialog(this);
		mArrivalCalendarDialog.setOnOkClickListener(new OnDialogBtnClickListener() {
			@Override
			public void onClick() {
				setDate(mTxtArrivalDate, mArrivalCalendarDialog.getDate());
			}
		});

		findViewById(R.id.layout_departure_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar opens on the date currently stored in the tag, not on the label
				// text.
				Date date = (Date)mTxtDepartureDate.getTag();
				mDepartureCalendarDialog.setDate(date);
				mDepartureCalendarDialog.show();
			}
		});

		findViewById(R.id.layout_arrival_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = (Date)mTxtArrivalDate.getTag();
				mArrivalCalendarDialog.setDate(date);
				mArrivalCalendarDialog.show();
			}
		});




		// Must run after the calendar dialogs are created, since setInfo reads their getDate.
		setLayoutThemeButtons();
		setInfo();



	}







	/**
	 * The label uses the "yyyy. MM. dd (E)" pattern. The Date itself goes into the tag so that
	 * later code reads it without parsing text.
	 */
	public void setDate(TextView txtDate, Date date){
		String text = DateUtils.getDate(this, date, "yyyy. MM. dd (E)");
		txtDate.setText(text);
		txtDate.setTag(date);
	}

	/**
	 * Both dates start as whatever each new CalendarDialog returns from getDate.
	 */
	public void setInfo(){
		setDate(mTxtDepartureDate, mDepartureCalendarDialog.getDate());
		setDate(mTxtArrivalDate, mArrivalCalendarDialog.getDate());
	}



	/**
	 * Both dates are reduced to yyyyMMdd strings before comparison, so only the calendar day
	 * matters, not the time. The result of DateUtils.getDifferDays is cast to int.
	 */
	public int getCurrentDiffDays(){
		Date dateDeparture = (Date)mTxtDepartureDate.getTag();
		Date dateArrival = (Date)mTxtArrivalDate.getTag();
		String departure = DateUtils.getDate(PlanBasicInfoRegActivity.this, dateDeparture, "yyyyMMdd");
		String arrival = DateUtils.getDate(PlanBasicInfoRegActivity.this, dateArrival, "yyyyMMdd");
		return (int)DateUtils.getDifferDays(departure, arrival);
	}


	public void save(){
		String planName = mTxtPlanName.getText().toString();
		// Themes are collected again from the toggle states at save time, the same way the click
		// handler collected them.
		ArrayNode themes = new ObjectMapper().createArrayNode();
		for(int i=0; i<mLayoutThemes.getChildCount(); i++){
			WishbeenToggleButton btn = (WishbeenToggleButton)mLayoutThemes.getChildAt(i);
			if(btn.isChecked())
				themes.add((Integer)btn.getTag());
		}
		Date departureDate = (Date)mTxtDepartureDate.getTag();
		// For example, a difference of 2 gives a duration of 3.
		int duration = getCurrentDiffDays() + 1; //1일치 이상 1박2일
		// The start date is sent as yyyy-MM-dd, while the day difference uses yyyyMMdd.
		String travelStartDate = DateUtils.getDate(this, departureDate, "yyyy-MM-dd");
		// These casts depend on initActivity having set a SelectableDialogItem tag on each
		// TextView, with Boolean or Integer values to match.
		boolean isTourAfter = (Boolean)((SelectableDialogItem)mTxtBeforeAfter.getTag()).value;
		int numberOfPeople = (Integer)((SelectableDialogItem)mTxtNumberOfPeople.getTag()).value;
		boolean isPublic = (Boolean)((SelectableDialogItem)mTxtPublicPrivate.getTag()).value;


		// The loading view is hidden only inside onSuccess.
		showLoadingView();
		// Parameters are keyed by the UUID constants that PlanRequester.Registration defines.
		HashMap<UUID, Object> params = new HashMap<>();
		params.put(PlanRequester.Registration.PARAM_PLAN_NAME, planName);
		params.put(PlanRequester.Registration.PARAM_THEMES, themes);
		params.put(PlanRequester.Registration.PARAM_TRAVEL_START_DATE, travelStartDate);
		params.put(PlanRequester.Registration.PARAM_DURATION, duration);
		params.put(PlanRequester.Registration.PARAM_IS_TOUR_AFTER, isTourAfter);
		params.put(PlanRequester.Registration.PARAM_NUMBER_OF_PEOPLE, numberOfPeople);
		params.put(PlanRequester.Registration.PARAM_IS_PUBLIC, isPublic);

		new PlanRequester.Registration(PlanBasicInfoRegActivity.this, params)
			.req(new Requester.OnRequestFinishListener() {
				@Override
				public void onSuccess(Response data) {
					hideLoadingView();

					// The new plan's id is read from the "_id" field of the response body.
					String planId = data.nodeData.get("_id").asText();
					Intent intent = new Intent(PlanBasicInfoRegActivity.this, PlanDetailActivity.class);
					// The detail screen is opened in edit mode for the plan just created.
					intent.putExtra("onOffType", 1);
					intent.putExtra("planId", planId);
					intent.putExtra("isEdit", true);
					startActivity(intent);

					// The broadcast payload holds only the new plan's id.
					ObjectNode json = new ObjectMapper().createObjectNode();
					json.put("_id", planId);
					BroadcastHandler.sendPlanUpdated(getApplicationContext(), json, BroadcastHandler.CRUDCommand.INSERT);

					BroadcastHandler.sendMyInfoUpdated(getApplicationContext(), BroadcastHandler.MyInfoUpdateCommand.PLAN_COUNT);
					// Finishing removes this form from the back stack, so going back from the
					// detail screen does not return to it.
					finish();
				}
			});
	}





}
