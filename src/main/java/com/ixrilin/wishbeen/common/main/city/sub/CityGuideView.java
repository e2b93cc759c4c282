/*
 * Shows one group of guide links as a titled vertical list. The list starts collapsed to at most
 * five items, and the more button toggles it to show all. setData takes the whole row from
 * CityViewAdapter, reads data.groupName and data.contents, and refreshes the inner adapter. The
 * inner adapter creates a CityGuideItemView for each item and decides which rows show a divider.
 * isAddMore is state shared between the button's click handler and getItemCount.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class CityGuideView extends BaseView {
	private ArrayNode guides;
	private JsonNode guideGroup;
	private RobotoTextView title;
	private RecyclerView listView;
	/**
	 * false means collapsed. setData does not reset it, so a reused view keeps its expanded state
	 * and its button label.
	 */
	private boolean isAddMore = false;
	private FrameLayout addMoreButton;
	private RobotoTextView addMoreText;
	private CityView.OnMoreClickListener onMoreClickListener;

	private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
		@Override
		public int getItemCount() {
			if (guides == null) {
				return 0;
			}

			if (isAddMore) {
				return guides.size();
			}

			// When collapsed, the count is capped at five: 8 guides show 5, and 3 guides show 3.
			return guides.size() <= 5 ? guides.size() : 5;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (guides == null) {
				return;
			}

			JsonNode contentNode = guides.get(position);
			CityGuideItemView view = (CityGuideItemView)holder.itemView;
			setData(contentNode, view);

			// The last visible row drops its divider only when the more button is hidden, that is,
			// when the group has five or fewer items.
			if (position == getItemCount() - 1 && addMoreButton.getVisibility() == View.GONE) {
				view.hideDivider();
			} else {
				view.showDivider();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			CityGuideItemView view = new CityGuideItemView(parent.getContext());
			return new RecyclerView.ViewHolder(view) {};
		}
	};

	/**
	 * A null item is made INVISIBLE, so it keeps its space but shows nothing.
	 */
	private void setData(JsonNode contentNode, CityGuideItemView view) {
		if (contentNode == null) {
			view.setVisibility(View.INVISIBLE);
			return;
		}

		view.setData(contentNode);
	}

	public CityGuideView(Context context) {
		super(context);
		init();
	}

	public CityGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_city_guide_view, this);

		title = findViewById(R.id.guide_group_title);
		addMoreButton = findViewById(R.id.layout_more);
		addMoreText = findViewById(R.id.add_more_text);

		findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the expanded state and swaps the label between more and less. The full
				// refresh then makes getItemCount recompute the visible count.
				if (isAddMore) {
					isAddMore = false;
					addMoreText.setText(R.string.more);
				} else {
					isAddMore = true;
					addMoreText.setText(R.string.less);
				}
				adapter.notifyDataSetChanged();
			}
		});

		listView = findViewById(R.id.list_view);
		ExtLinearLayoutManager manager = new ExtLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		listView.setLayoutManager(manager);
		listView.setAdapter(adapter);
	}

	/**
	 * contents must contain a "data" object that holds a "contents" array and a "groupName".
	 */
	public void setData(JsonNode contents) {
		guideGroup = contents.get("data");
		guides = (ArrayNode)guideGroup.get("contents");

		title.setText(guideGroup.get("groupName").asText());
		// notifyDataSetChanged only schedules a rebind, so the button visibility set below is in
		// place before rows are bound and dividers are decided.
		adapter.notifyDataSetChanged();

		// The button appears only when there are more than five items to hide.
		if (guides.size() <= 5) {
			addMoreButton.setVisibility(View.GONE);
		} else {
			addMoreButton.setVisibility(View.VISIBLE);
		}
	}

	public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
		this.onMoreClickListener = onMoreClickListener;
	}
}
