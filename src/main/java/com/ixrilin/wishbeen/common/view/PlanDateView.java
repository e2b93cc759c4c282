/*
 * Builds a ToastStyleView popup from view_popup_date that shows a plan's day number and that day's
 * date. initialize parses the plan start date, and setDay adds day - 1 days to it. initialize must
 * therefore run before setDay, and the setters return this for chaining.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Date;

public class PlanDateView extends ToastStyleView {

    private TextView mTvDay;
    private TextView mTvDate;

    private Date mStartDate;

    /**
     * This constructor does not call initialize, so initialize must be called before setDay.
     */
    public PlanDateView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.view_popup_date);
    }

    public PlanDateView(Context context, ViewGroup viewGroup, String startDateStr) {
        super(context, viewGroup, R.layout.view_popup_date);

        initialize(startDateStr);
    }

    public void initialize(String startDateStr) {
        // Views are looked up once; later initialize calls only parse the start date again.
        if (mTvDay == null) {
            mTvDay = (TextView) mLayout.findViewById(R.id.tv_day);
        }

        if (mTvDate == null) {
            mTvDate = (TextView) mLayout.findViewById(R.id.tv_date);
        }

        mStartDate = WishBeenUtils.getDateFromPlanDateStr(startDateStr);

    }

    public PlanDateView setDay(int day) {
        String curDayStr = String.format(mContext.getString(R.string.plan_cur_day), day);
        // Day 1 is the start date itself. For example, day 3 with a start on the 10th shows the
        // 12th, formatted for the current locale.
        String dateStr = WishBeenUtils.getStrPlanDay(WishBeenUtils.addDays(mStartDate, day - 1), Initializer.getInstance().locale.getCurrentLocale());
        return makeText(curDayStr, dateStr);
    }

    private PlanDateView makeText(String strDay, String strDate) {
        mTvDay.setText(strDay);
        mTvDate.setText(strDate);

        return this;
    }

    @Override
    public PlanDateView setAlpha(float alpha) {
        // The cast only holds if the superclass returns this same instance; it keeps chained calls
        // typed as PlanDateView.
        return (PlanDateView) super.setAlpha(alpha);
    }
}
