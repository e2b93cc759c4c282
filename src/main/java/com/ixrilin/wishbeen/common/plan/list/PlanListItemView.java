/*
 * A PreviewPlanView for one plan in a list, with an added delete label in the top-end corner.
 * setData keeps the plan node and fills the image, title and description through the base view's
 * reset and show methods. getPlanId and getSimpleNode read that stored node, so they need setData
 * first. The tap listener is attached once, in the constructor, and reads mOnItemClickListener at
 * click time, so setting a new listener works without rebinding.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;

/**
 * A plan of a list: its image, its name, and where and how long the trip is. A tap reports the
 * view; when deleting is allowed, a delete button reports the plan's id.
 */
public class PlanListItemView extends PreviewPlanView {
    /**
     * The node from the last setData call; it is null until that call.
     */
    private JsonNode mNodePlan;
    private final TextView mBtnDelete;
    private DefaultEventListener<PlanListItemView> mOnItemClickListener;

    public PlanListItemView(Context context) {
        super(context);
        int padding = Utils.getPixelFormDp(context, 8);
        setPadding(padding, padding / 2, padding, padding / 2);
        mBtnDelete = new TextView(context);
        mBtnDelete.setText(R.string.post_menu_delete);
        mBtnDelete.setTextColor(getResources().getColor(R.color.white));
        mBtnDelete.setBackgroundColor(getResources().getColor(R.color.font_warn));
        mBtnDelete.setPadding(padding, padding / 2, padding, padding / 2);
        mBtnDelete.setVisibility(GONE);
        // The FrameLayout params with TOP | END gravity place the delete label in the top-end
        // corner.
        addView(mBtnDelete, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onEvent(PlanListItemView.this);
            }
        });
    }

    public void setData(JsonNode nodePlan) {
        mNodePlan = nodePlan;
        reset();
        showImage(nodePlan.get("planImg"));
        showTitle(nodePlan.path("name").asText());
        // plan_days is formatted with "maxDay", which is 0 when missing.
        String days = String.format(getResources().getString(R.string.plan_days), nodePlan.path("maxDay").asInt());
        String countries = nodePlan.path("countriesText").asText("");
        // Without "countriesText" only the day count is shown; otherwise the text reads countries,
        // " · ", then days.
        showDescription(countries.isEmpty() ? days : countries + " · " + days);
    }

    public String getPlanId() {
        // The stored plan's "_id", or "" when missing.
        return mNodePlan.path("_id").asText();
    }

    public JsonNode getSimpleNode() {
        return mNodePlan;
    }

    public void setOnItemClickListener(DefaultEventListener<PlanListItemView> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A null listener hides the delete button. Otherwise the button, when shown, or a long press
     * reports the plan's id.
     */
    public void setOnDeleteClickListener(final DefaultEventListener<String> listener, boolean isButtonShown) {
        // The button shows only when a listener exists and isButtonShown is true.
        mBtnDelete.setVisibility(listener != null && isButtonShown ? VISIBLE : GONE);
        OnClickListener delete = listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so it is the plan bound most recently.
                listener.onEvent(getPlanId());
            }
        };
        mBtnDelete.setOnClickListener(delete);
        // A long press reports the id whenever a listener is set, even while the button is hidden.
        // Returning true consumes the press, so it does not also count as a tap.
        setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onEvent(getPlanId());
                return true;
            }
        });
    }
}
