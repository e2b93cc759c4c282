/*
 * Shows the same titled horizontal strip as the plan list, but for spots: layout_horizontal_list,
 * a horizontal LinearLayoutManager and an inner HorizontalListAdapter subclass whose normal cells
 * are SpotListItemView. setData copies the title into both labels and refreshes the adapter.
 * setMoreClickListener gives one listener to both the header more area and the trailing more cell.
 * Tapping a spot cell opens SpotDetailActivity for the spot id that cell reports.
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
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class HorizontalSpotListView extends FrameLayout {

    private RecyclerView mListContent;
    private TextView mTxtLabel;
    private TextView mTxtLabel2;
    private HorizontalSpotListAdapter adapter;

    /**
     * Used only by the layout_more click handler and unset until setMoreClickListener runs.
     */
    private DefaultEventListener<Void> mOnMoreClickListener;

    public HorizontalSpotListView(Context context) {
        super(context);
        init();
    }

    public HorizontalSpotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSpotListView(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Shares its listener with the adapter's more cell, so setMoreClickListener must run
        // before either is tapped.
        layoutMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMoreClickListener.onEvent(null);
            }
        });

        adapter = new HorizontalSpotListAdapter();
        mListContent.setAdapter(adapter);

        // Gives the strip full parent width and a height that wraps its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }

    public void setData(ArrayNode data, String title) {
        String recommend = title;

        mTxtLabel.setText(recommend);
        mTxtLabel2.setText(recommend);
        adapter.setData(data);
        // A full refresh is used because the whole array is replaced.
        adapter.notifyDataSetChanged();
    }

    public void setMoreClickListener(DefaultEventListener<Void> listener) {
        // Both the adapter and this view keep the listener, since more clicks can come from the
        // header or the last list cell.
        adapter.setOnMoreClickListener(listener);
        mOnMoreClickListener = listener;
    }

    public class HorizontalSpotListAdapter extends HorizontalListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder itemHolder;
            if (viewType == TYPE_MORE) {
                itemHolder = super.onCreateViewHolder(parent, viewType);
            }else{
                Context context = HorizontalSpotListView.this.getContext();
                // Spot cells are 300 dp wide, and the 6 dp margin is applied only on the left,
                // unlike plan cells, which also get a top margin.
                int width = Utils.getPixelFormDp(context, 300);
                int margin = Utils.getPixelFormDp(context, 6);

                SpotListItemView spotListItemView = new SpotListItemView(context);

                FrameLayout.MarginLayoutParams layoutParams = new FrameLayout.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = margin;
                spotListItemView.setLayoutParams(layoutParams);

                itemHolder = new ViewItemHolder(spotListItemView);
            }
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's own view type decides the branch, so the trailing slot keeps the base
            // class's more-cell click logic.
            if (holder.getItemViewType() == TYPE_MORE) {
                super.onBindViewHolder(holder, position);
                return;
            }

            // position is below mData.size() here because only those positions report TYPE_NORMAL.
            JsonNode item = mData.get(position);

            SpotListItemView spotListItemView = ((SpotListItemView) ((ViewItemHolder) holder).view);
            spotListItemView.setData(item, true, false);

            // The click goes through SpotListItemView's own item listener, which passes the view
            // back, so the id comes from v.getSpotId() at click time rather than from the captured
            // item.
            spotListItemView.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                @Override
                public void onEvent(SpotListItemView v) {
                    Intent intent = new Intent(HorizontalSpotListView.this.getContext(), SpotDetailActivity.class);
                    // Opens the detail screen in its TYPE_NORMAL_SPOT mode with the id under
                    // "spotId" and onOffType 1, matching the extras the plan list sends.
                    intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                    intent.putExtra("spotId", v.getSpotId());
                    intent.putExtra("onOffType", 1);
                    HorizontalSpotListView.this.getContext().startActivity(intent);
                }
            });
        }
    }
}
