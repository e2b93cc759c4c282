/*
 * Shows a titled horizontal strip of plan previews using layout_horizontal_list, a horizontal
 * LinearLayoutManager and an inner HorizontalListAdapter subclass. setData writes the same title
 * into both labels and gives the JSON array to the adapter. setMoreClickListener wires one
 * listener to the header's layout_more area and to the adapter's trailing more cell. Each normal
 * cell is a PreviewPlanView filled from the item's name, maxDay, countriesText, tourState and
 * planImg fields, and tapping it opens PlanDetailActivity with the item's _id.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;

public class HorizontalPlanListView extends FrameLayout {

    private RecyclerView mListContent;
    private TextView mTxtLabel;
    private TextView mTxtLabel2;
    private HorizontalPlanListAdapter adapter;

    /**
     * Read only by the layout_more click handler and unset until setMoreClickListener runs.
     */
    private DefaultEventListener<Void> mOnMoreClickListener;

    public HorizontalPlanListView(Context context) {
        super(context);
        init();
    }

    public HorizontalPlanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalPlanListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_horizontal_list, this);

        mListContent = (RecyclerView) findViewById(R.id.listContent);
        mTxtLabel = (TextView) findViewById(R.id.txt_label);
        mTxtLabel2 = (TextView) findViewById(R.id.txt_label2);
        View layoutMore = (View) findViewById(R.id.layout_more);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mListContent.setLayoutManager(layoutManager);

        // The header more area and the adapter's more cell fire the same listener, so
        // setMoreClickListener has to be called before either can be tapped.
        layoutMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMoreClickListener.onEvent(null);
            }
        });

        adapter = new HorizontalPlanListAdapter();
        mListContent.setAdapter(adapter);

        // Gives the strip full parent width and a height that wraps its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }

    public void setData(ArrayNode data, String title) {
        String recommend = title;

        mTxtLabel.setText(recommend);
        mTxtLabel2.setText(recommend);
        adapter.setData(data);
        // A full refresh is used because the whole array is replaced, not individual items.
        adapter.notifyDataSetChanged();
    }

    public void setMoreClickListener(DefaultEventListener<Void> listener) {
        // Both the adapter and this view keep the listener, since clicks can arrive from either
        // the header or the last list cell.
        adapter.setOnMoreClickListener(listener);
        mOnMoreClickListener = listener;
    }

    public class HorizontalPlanListAdapter extends HorizontalListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder itemHolder;
            if (viewType == TYPE_MORE) {
                itemHolder = super.onCreateViewHolder(parent, viewType);
            }else{
                Context context = HorizontalPlanListView.this.getContext();
                // Plan cells are 300 dp wide with a 6 dp left and top margin, and both values go
                // through Utils.getPixelFormDp before they become pixel layout params.
                int width = Utils.getPixelFormDp(context, 300);
                int margin = Utils.getPixelFormDp(context, 6);

                PreviewPlanView previewPlanView = new PreviewPlanView(context);

                FrameLayout.MarginLayoutParams layoutParams = new FrameLayout.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = margin;
                previewPlanView.setLayoutParams(layoutParams);

                itemHolder = new ViewItemHolder(previewPlanView);
            }
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's own view type decides the branch, so the last slot is bound by the base
            // class's more-cell click logic.
            if (holder.getItemViewType() == TYPE_MORE) {
                super.onBindViewHolder(holder, position);
                return;
            }

            // Here position is always below mData.size(), because getItemViewType returns
            // TYPE_NORMAL only for such positions.
            JsonNode item = mData.get(position);

            String planName = item.get("name").asText();
            int maxDay = item.get("maxDay").asInt();
            String countriesText = item.get("countriesText").asText();
            // The plan_days string resource is a format template that receives maxDay as an int.
            String daysText = String.format(HorizontalPlanListView.this.getContext().getResources().getString(R.string.plan_days), maxDay);
            String state = item.get("tourState").asText();
            JsonNode planImgs = item.get("planImg");

            PreviewPlanView previewPlanView = (PreviewPlanView) ((ViewItemHolder) holder).view;
            previewPlanView.showTitle(planName);
            // Joins the three parts with a middle dot, e.g. countriesText, then the formatted days
            // text, then tourState.
            previewPlanView.showDescription(countriesText + "·" + daysText + "·" + state);
            previewPlanView.showImage(planImgs);
            // The _id is stored as the view's tag so the click handler reads the id of the view
            // actually tapped, which stays right when a recycled view is rebound to another item.
            previewPlanView.setTag(item.get("_id").asText());

            previewPlanView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag();
                    // Starts PlanDetailActivity from this view's context with the id under
                    // "planId" and onOffType 1, matching the extras the spot list sends.
                    Intent intent = new Intent(HorizontalPlanListView.this.getContext(), PlanDetailActivity.class);
                    intent.putExtra("planId", id);
                    intent.putExtra("onOffType", 1);
                    HorizontalPlanListView.this.getContext().startActivity(intent);
                }
            });
        }
    }
}
