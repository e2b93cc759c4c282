/*
 * The header row of a plan's detail, built in code: a 180dp image above five stacked text views.
 * text() adds the views in the order title, message, author, schedule and introduction. setData
 * fills them from PlanInfo.BasicInfo and hides the message and introduction when they are empty.
 * It also builds the schedule line from the start date, the day count and the number of people.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

/**
 * The first row of a plan's detail: its image, name, message, author, dates, people and introduction.
 */
public class PlanDetailOverView extends LinearLayout {
    private final SimpleDraweeView mImgPlan;
    private final TextView mTxtTitle;
    private final TextView mTxtMessage;
    private final TextView mTxtAuthor;
    private final TextView mTxtSchedule;
    private final TextView mTxtIntroduction;

    public PlanDetailOverView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Utils.getPixelFormDp(context, 16);
        mImgPlan = new SimpleDraweeView(context);
        addView(mImgPlan, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getPixelFormDp(context, 180)));
        mTxtTitle = text(context, R.color.font_default, 20, padding);
        mTxtMessage = text(context, R.color.font_default, 16, padding);
        mTxtAuthor = text(context, R.color.font_default_02, 14, padding);
        mTxtSchedule = text(context, R.color.font_default_02, 14, padding);
        mTxtIntroduction = text(context, R.color.font_default, 14, padding);
    }

    /**
     * Appends the view at the end of this layout, so the order of calls in the constructor is the
     * order on screen. Vertical padding is a quarter of the side padding, so 16dp sides give 4dp.
     */
    private TextView text(Context context, int color, int sizeSp, int padding) {
        TextView view = new TextView(context);
        view.setTextColor(getResources().getColor(color));
        view.setTextSize(sizeSp);
        view.setPadding(padding, padding / 4, padding, padding / 4);
        addView(view);
        return view;
    }

    public void setData(PlanInfo.BasicInfo basicInfo) {
        // Loads the SIZE_PLAN_MAIN thumbnail path built from the plan's image node.
        FrescoHelper.displayImage(mImgPlan, WishBeenImagePath.makeThumbnailImagePath(basicInfo.getPlanImgNode(), WishBeenImagePath.SIZE_PLAN_MAIN));
        mTxtTitle.setText(basicInfo.getPlanTitle());
        String message = basicInfo.getPlanAMessage();
        mTxtMessage.setText(message);
        // A null or empty message makes the view GONE rather than leaving a blank gap.
        mTxtMessage.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
        mTxtAuthor.setText(basicInfo.getUserNickName());
        StringBuilder schedule = new StringBuilder();
        // The date range is added only when a start date is set. The end is the start plus maxDay
        // - 1 days, formatted yyyy-MM-dd in Locale.US, so a 3-day plan ends two days after its
        // start.
        if (!basicInfo.getStartDate().isEmpty()) {
            schedule.append(basicInfo.getStartDate()).append(" ~ ").append(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                    .format(WishBeenUtils.addDays(WishBeenUtils.getDateFromPlanDateStr(basicInfo.getStartDate()), basicInfo.getMaxDay() - 1))).append("  ");
        }
        // The day count and people count are always added, joined by " · ". Without a start date
        // the line holds only these two.
        schedule.append(String.format(getResources().getString(R.string.plan_days), basicInfo.getMaxDay())).append(" · ")
                .append(String.format(getResources().getString(R.string.number_of_people), basicInfo.getPerson()));
        mTxtSchedule.setText(schedule);
        String script = basicInfo.getPlanScript();
        mTxtIntroduction.setText(script);
        // Like the message, a null or empty introduction is hidden.
        mTxtIntroduction.setVisibility(script == null || script.isEmpty() ? GONE : VISIBLE);
    }
}
