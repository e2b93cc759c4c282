/*
 * A vertical row for one day of a plan. The top is a horizontal line holding the "Day N" label and
 * the date, followed by a 1dp divider and a hidden add-spot text. setData fills the two texts, and
 * setIsLastView toggles the divider. Nothing in this class makes the add-spot text visible.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The row that starts a day of a plan: "Day N" and its date; a day with no event after it gets a
 * closing line and, in edit mode, the button that adds a spot to the day.
 */
public class PlanDetailItemDateView extends LinearLayout {
    private final TextView mTxtDay;
    private final TextView mTxtDate;
    /**
     * The 1dp divider whose visibility setIsLastView sets.
     */
    private final android.view.View mLineLast;

    public PlanDetailItemDateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Utils.getPixelFormDp(context, 16);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        mTxtDay = new TextView(context);
        mTxtDay.setTextColor(getResources().getColor(R.color.default_enable));
        mTxtDay.setTextSize(16);
        row.addView(mTxtDay);
        mTxtDate = new TextView(context);
        mTxtDate.setTextColor(getResources().getColor(R.color.font_default_02));
        mTxtDate.setPadding(padding / 2, 0, 0, 0);
        row.addView(mTxtDate);
        addView(row);
        mLineLast = new android.view.View(context);
        mLineLast.setBackgroundColor(getResources().getColor(R.color.default_disable));
        addView(mLineLast, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getPixelFormDp(context, 1)));
        // Starts GONE. Its id, R.id.view_add_spot, lets code outside this class find it in the
        // row.
        TextView addSpot = new TextView(context);
        addSpot.setId(R.id.view_add_spot);
        addSpot.setText(R.string.title_add_spot);
        addSpot.setPadding(padding, padding / 2, padding, padding / 2);
        addSpot.setTextColor(getResources().getColor(R.color.default_enable));
        addSpot.setVisibility(GONE);
        addView(addSpot);
    }

    public void setData(int day, String strDate) {
        // plan_cur_day is a format string that takes the day number as its argument; for example,
        // day 3 puts 3 into the label.
        mTxtDay.setText(String.format(getResources().getString(R.string.plan_cur_day), day));
        mTxtDate.setText(strDate);
    }

    /**
     * false makes the divider GONE, so it also takes no space in the layout.
     */
    public void setIsLastView(boolean isLastView) {
        mLineLast.setVisibility(isLastView ? VISIBLE : GONE);
    }
}
