/*
 * Shows three scrolling pickers for day, hour and half-hour, plus a duration stepper. They are set
 * up from a JSON string passed as the "param" argument, and the result goes back to the hosting
 * activity through DatePickerListener. Each picker list has two empty rows at both ends, so real
 * entries start at index 2 and every index field stays in that padded form. Picker callbacks store
 * an index and call updateTime, which clamps the indexes, rewrites the time and duration labels
 * and trims the duration. The done button reports the original and chosen slots only when
 * checkAvailable passes, and every callback casts the activity to DatePickerListener.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishbeenPicker;

import java.util.ArrayList;

public class DatePickerFragment extends BaseFragment {
    public static final int MAX_TIME_INDEX = 38;
    private WishbeenPicker mPickerDate;
    private WishbeenPicker mPickerHour;
    private WishbeenPicker mPickerMin;
    private ArrayList<String> mPickerList;
    private ArrayList<String> mHourList;
    private ArrayList<String> mMinList;
    private ArrayNode mInvalidTimes;
    private TextView mTvMessage;

    private int mDateIdx;
    private int mHourIdx;
    private int mMinIdx;
    /**
     * Held in minutes, while the param and the result count duration in 30-minute slots.
     */
    private int mDuration = 30;
    private int mOriginDate;
    private int mOriginTime;
    private TextView mTvTime;
    private TextView mTvDuration;
    /**
     * Read only by checkAvailable, where 1 lets the event's own original slot pass. As a plain
     * field it is lost when the fragment is recreated, so the host sets it again.
     */
    private int purpose = -1;

    private String mId;

    public DatePickerFragment() {
        // Index 2 is the first real row after the two padding rows, so these defaults point at the
        // first day, 6 o'clock and :00.
        mDateIdx = 2;
        mHourIdx = 2;
        mMinIdx = 2;
        mOriginDate = 2;
        mOriginTime = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_date_picker_dialog, null);
        mPickerList = new ArrayList<>();
        mHourList = new ArrayList<>();
        mMinList = new ArrayList<>();
        // A missing param cancels through the activity and returns no view, which is why onResume
        // checks getView before calling init.
        String param = getArguments().getString("param");

        if (param == null) {
            ((DatePickerListener) getActivity()).cancel();
            return null;
        }

        JsonNode jParam = JsonUtils.stringToJsonNode(param);
        mId = jParam.path("id").asText();
        ArrayNode planPeriod = (ArrayNode) jParam.get("period");
        JsonNode current = jParam.get("current");
        // The param's date is 1-based, so adding 1 turns day 1 into padded index 2; any lower
        // value is raised to the first day.
        mDateIdx = current.get("date").asInt() + 1;

        if (mDateIdx < 2) mDateIdx = 2;

        mOriginDate = mDateIdx;

        int time = current.get("time").asInt();
        mOriginTime = time;
        // The time value counts half-hour slots from 6:00. For example, time 5 gives minute index
        // 5 % 2 + 2 = 3 (":30") and hour index 5 / 2 + 2 = 4 ("8"), which is 8:30.
        mMinIdx = (time % 2) + 2;
        mHourIdx = (time / 2) + 2;

        int duration = current.get("duration").asInt();
        mDuration = duration;

        // The param gives duration in slots, so the value is turned into minutes here; zero is
        // treated as one slot, so mDuration starts at 30 or more.
        if (mDuration != 0) {
            mDuration = mDuration * 30;
        } else {
            mDuration = 30;
        }


        for (JsonNode date : planPeriod) {
            mPickerList.add(date.asText());
        }

        // Two empty rows go at each end of every list, and all index checks below treat 2 as the
        // first real entry and size - 3 as the last.
        mPickerList.add(0, "");
        mPickerList.add(1, "");
        mPickerList.add("");
        mPickerList.add("");

        mHourList.add("");
        mHourList.add("");
        // Hours 6 to 23 take padded indexes 2 to 19, so hour index h shows hour h + 4.
        for (int i = 6; i <= 23; i++) {
            mHourList.add(String.valueOf(i));
        }
        mHourList.add("");
        mHourList.add("");

        mMinList.add("");
        mMinList.add("");
        mMinList.add("00");
        mMinList.add("30");
        mMinList.add("");
        mMinList.add("");

        // Holds one array of taken slot times per plan day, which checkAvailable reads with the
        // zero-based day mDateIdx - 2.
        mInvalidTimes = (ArrayNode) jParam.path("invalid");

        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DatePickerListener) getActivity()).cancel();
            }
        });

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts back to the param's units: day mDateIdx - 1, slot index from the hour
                // and minute rows, and minutes divided by 30. Example: date index 3, hour index 4,
                // minute index 3 and 90 minutes give day 2, time 5, duration 3.
                if (checkAvailable()) {
                    ((DatePickerListener) getActivity()).selectedEventTimeInfo(mId,
                            mOriginDate - 1, mOriginTime,
                            mDateIdx - 1, ((mHourIdx - 2) * 2) + (mMinIdx - 2), mDuration / 30
                    );
                } else {
                    // When the slot is taken, the message switches to the warning colour and the
                    // dialog stays open.
                    mTvMessage.setTextColor(getResources().getColor(R.color.font_warn));
                    mTvMessage.setText(R.string.message_066);
                }
            }
        });

        mTvMessage = (TextView) rootView.findViewById(R.id.tv_message);
        mTvMessage.setTextColor(getResources().getColor(R.color.font_default));
        mTvMessage.setText(R.string.message_064);

        mTvTime = (TextView) rootView.findViewById(R.id.tv_time);
        mTvDuration = (TextView) rootView.findViewById(R.id.tv_duration);

        View btnMinus = rootView.findViewById(R.id.btn_minus);
        View btnPlus = rootView.findViewById(R.id.btn_plus);

        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decreasing stops at 30 minutes, because only values of 60 or more are reduced.
                if (mDuration >= 60) {
                    mDuration = mDuration - 30;
                    updateTime();
                }
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increasing stops at 1080 minutes (36 slots), and updateTime may still trim the
                // value further.
                if (mDuration < 1080) {
                    mDuration = mDuration + 30;
                    updateTime();
                }
            }
        });

        mPickerDate = (WishbeenPicker) rootView.findViewById(R.id.picker_date);
        mPickerHour = (WishbeenPicker) rootView.findViewById(R.id.picker_hour);
        mPickerMin = (WishbeenPicker) rootView.findViewById(R.id.picker_min);

        mPickerDate.setData(mPickerList);
        // Scroll selection reports the padded row position, which is stored as it is.
        mPickerDate.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mDateIdx = position;
                updateTime();
            }
        });

        mPickerDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on padding rows are ignored. For a real row, the visible children are
                // re-marked so only the tapped one shows as selected. The picker is then moved
                // with position - 2, the same offset init uses, and the index is stored.
                if (position > 1 && position < mPickerList.size() - 2) {
                    int first = parent.getFirstVisiblePosition();
                    int last = parent.getLastVisiblePosition();
                    int selectedPosition = position - first;

                    for (int i = 0; i <= last; i++) {
                        // A child without the expected view holder tag is logged and skipped, so
                        // the remaining rows still get updated.
                        try {
                            ((WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag()).txtItem.setSelected(i == selectedPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPickerDate.setSelection(position - 2);
                    mDateIdx = position;
                    updateTime();
                }
            }
        });

        mPickerHour.setData(mHourList);
        mPickerHour.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mHourIdx = position;
                updateTime();
            }
        });

        mPickerHour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same tap handling as the day picker, applied to the hour list.
                if (position > 1 && position < mHourList.size() - 2) {
                    int first = parent.getFirstVisiblePosition();
                    int last = parent.getLastVisiblePosition();
                    int selectedPosition = position - first;

                    for (int i = 0; i <= last; i++) {
                        try {
                            ((WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag()).txtItem.setSelected(i == selectedPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPickerHour.setSelection(position - 2);
                    mHourIdx = position;
                    updateTime();
                }
            }
        });

        mPickerMin.setData(mMinList);
        mPickerMin.setOnPickerSelectedListener(new WishbeenPicker.OnPickerSelectedListener() {
            @Override
            public void OnSelectedPosition(int position) {
                mMinIdx = position;
                updateTime();
            }
        });

        mPickerMin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same tap handling again, applied to the two real minute rows.
                if (position > 1 && position < mMinList.size() - 2) {
                    int first = parent.getFirstVisiblePosition();
                    int last = parent.getLastVisiblePosition();
                    int selectedPosition = position - first;

                    for (int i = 0; i <= last; i++) {
                        try {
                            ((WishbeenPicker.PickerAdapter.BaseViewHolder) parent.getChildAt(i).getTag()).txtItem.setSelected(i == selectedPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPickerMin.setSelection(position - 2);
                    mMinIdx = position;
                    updateTime();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips setup when onCreateView returned null because of a missing param.
        if (getView() != null) {
            init();
        }
    }

    /**
     * Refreshes the labels first, then scrolls each picker to its stored index minus the two
     * padding rows.
     */
    private void init() {
        updateTime();
        mPickerDate.setSelection(mDateIdx - 2);
        mPickerHour.setSelection(mHourIdx - 2);
        mPickerMin.setSelection(mMinIdx - 2);
    }

    /**
     * Synchronized together with updateDuration, since both read and change the shared index and
     * duration fields.
     */
    private synchronized void updateTime() {
        try {
            // Out-of-range indexes fall back to the first real row; this includes the negative
            // hour index from a time before 6:00.
            if (mHourIdx < 2 || mHourIdx >= mHourList.size() - 2) mHourIdx = 2;
            if (mMinIdx < 2 || mMinIdx >= mMinList.size() - 2) mMinIdx = 2;
            if (mDateIdx < 2 || mDateIdx >= mPickerList.size() - 2) mDateIdx = 2;

            // Converts the 24-hour value from the hour list to 12-hour form, so 13 becomes "1 PM"
            // and 12 becomes "12 PM".
            String ampm = Integer.valueOf(mHourList.get(mHourIdx)) >= 12 ? " PM" : " AM";
            int hour = Integer.valueOf(mHourList.get(mHourIdx)) % 12;
            if (hour == 0) {
                hour = 12;
            }
            String time = mPickerList.get(mDateIdx) + " " + hour + ":" + mMinList.get(mMinIdx) + ampm;

            mTvTime.setText(time);

            // hourIdx * 2 + minIdx equals the slot index plus 6, so this tests slot index +
            // duration slots > 36 and cuts the duration to end there. Example: 23:30 is hour index
            // 19 and minute index 3, sum 41; two slots give 43 > 42, so duration becomes (42 - 41)
            // * 30 = 30 minutes.
            if ((mHourIdx * 2) + (mMinIdx) + (mDuration / 30) > MAX_TIME_INDEX + 4) {
                mDuration = ((MAX_TIME_INDEX + 4) - ((mHourIdx * 2) + (mMinIdx))) * 30;
            }
        } catch (Exception e) {
            // Any failure above is rethrown with the event id in the message.
            throw new RuntimeException("##### PLAN_ID : " + mId, e);
        }
        updateDuration();
    }

    private synchronized void updateDuration() {
        String durationStr;
        int hour = mDuration / 60;
        int min = mDuration % 60;

        // Shows minutes alone, hours alone, or both; for example, 90 minutes shows the hour string
        // for 1 followed by the minute string for 30.
        if (hour == 0) {
            durationStr = String.format(getString(R.string.time_min), min);
        } else if (min == 0) {
            durationStr = String.format(getString(R.string.time_hour), hour);
        } else {
            durationStr = String.format(getString(R.string.time_hour), hour) + " " + String.format(getString(R.string.time_min), min);
        }

        mTvDuration.setText(durationStr);
    }

    /**
     * Maps a slot index to a 12-hour label. Index 15 gives hour 6 + 7 = 13, shown as "1:30 PM";
     * index 36 wraps to hour 0 and shows "12:00 AM".
     */
    public String calcTime(int timeIndex) {
        int time = 6 + timeIndex / 2;
        time = time % 24;
        boolean isAM = time < 12;

        String min = timeIndex % 2 == 0 ? ":00" : ":30";
        min = min + " ";
        String htmlStr = String.valueOf(isAM ? time : time - 12);

        htmlStr = (time == 12 || time == 24 || time == 0 ? "12" : htmlStr) + min + (isAM ? "AM" : "PM");

        return htmlStr;
    }

    private boolean checkAvailable() {
        // ArrayNode.get returns null for an index past the end, so a day with no entry counts as
        // free.
        ArrayNode times = (ArrayNode) mInvalidTimes.get(mDateIdx - 2);

        if (times == null || times.size() == 0)
            return true;

        // when updating an event, its own original slot counts as free
        if (purpose != -1 && purpose == 1) {
            if (mOriginDate == mDateIdx) {
                if (mOriginTime == ((mHourIdx - 2) * 2 + (mMinIdx - 2))) {
                    return true;
                }
            }
        }

        // A match on the chosen start slot makes it unavailable; the duration plays no part in
        // this check.
        for (int i = 0; i < times.size(); i++) {
            int time = times.get(i).asInt();

            if (time == ((mHourIdx - 2) * 2 + (mMinIdx - 2))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The hosting activity calls this both on a new picker and on one restored after recreation.
     */
    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }
}
