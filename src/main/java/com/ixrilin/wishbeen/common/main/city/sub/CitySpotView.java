/*
 * Shows one category of spots for a city as a horizontally scrolling list, with a title, a "more"
 * header and an empty-state layout. setData stores the category code, the region service and the
 * JSON array of spots, fills the titles, and then refreshes the adapter. The adapter reads that
 * shared array and pairs the items by index onto two-row pages. A tap on a spot opens
 * SpotDetailActivity and sends an event chosen by the category. A tap on the "more" header hands
 * the category to the listener from setOnMoreClickListener, which must be set before that tap.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class CitySpotView extends BaseView {
	/**
	 * These category codes match the literal "0", "1" and "2" codes that HomeHeaderView passes.
	 * The spot click handler compares category1 against them to pick the event name.
	 */
	public static String CATEGORY1_ATTRACTION="0";
	public static String CATEGORY1_FOOD="1";
	public static String CATEGORY1_SLEEP="2";

	/**
	 * This field is null until setData runs. Until then the adapter reports INIT_VIEW_COUNT
	 * placeholder pages and binds nothing.
	 */
	private JsonNode nodeItems;
	private String category1;
	private RecyclerView listView;
	private CityView.OnMoreClickListener onMoreClickListener;
	private TextView txtCityName;
	private TextView txtContentType1;
	private TextView txtContentType2;
	private WishBeenServiceHelper.Service service;

	public CitySpotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CitySpotView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_city_spot, this);
		txtContentType1 = (TextView) findViewById(R.id.txt_contentType1);
		txtContentType2 = (TextView) findViewById(R.id.txt_contentType2);
		txtCityName = (TextView) findViewById(R.id.txt_cityName);
		findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is false here, while HomeHeaderView passes true for the same
				// callback.
				onMoreClickListener.spot(category1, false);
			}
		});
		listView = (RecyclerView) findViewById(R.id.listView1);
		listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		listView.setAdapter(adapter);
	}

	/**
	 * param and items must be non-null, because getService() and size() are called on them without
	 * checks. An empty array hides the list and shows the no-data layout.
	 */
	public void setData(String category1, CityParam param, JsonNode items) {
		this.category1 = category1;
		this.service = param.getService();
		this.nodeItems = items;
		txtCityName.setText(service.getRegionName() + " ");
		// Both content-type labels get the same category name.
		txtContentType1.setText(Initializer.getInstance().spotCategories.getCategory1Name(category1));
		txtContentType2.setText(Initializer.getInstance().spotCategories.getCategory1Name(category1));
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		if (nodeItems.size() == 0) {
			listView.setVisibility(GONE);
			findViewById(R.id.layout_no_data).setVisibility(VISIBLE);
		} else {
			listView.setVisibility(VISIBLE);
			findViewById(R.id.layout_no_data).setVisibility(GONE);
		}
	}

	// Each page of the horizontal list shows two spots stacked vertically
	private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
		// This is the number of blank pages shown before any data arrives.
		private final int INIT_VIEW_COUNT = 3;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each page is 300dp wide with a 6dp left margin, both converted to pixels. Each page
			// holds two SpotListItemView rows that are reused on every bind.
			int width = Utils.getPixelFormDp(getContext(), 300F);
			int margin = Utils.getPixelFormDp(getContext(), 6F);
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			layout.setLayoutParams(lp);
			layout.addView(new SpotListItemView(parent.getContext()));
			layout.addView(new SpotListItemView(parent.getContext()));
			return new RecyclerView.ViewHolder(layout) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (nodeItems == null) {
				return;
			}

			// Page n shows items 2n and 2n+1. With 5 items, page 2 asks for indices 4 and 5.
			// Jackson's ArrayNode.get returns null for the missing index 5, so only one row is
			// filled.
			int firstItemIndex = position * 2;
			JsonNode item1 = nodeItems.get(firstItemIndex);
			JsonNode item2 = nodeItems.get(firstItemIndex + 1);
			ViewGroup group = (ViewGroup) holder.itemView;
			SpotListItemView v1 = (SpotListItemView) group.getChildAt(0);
			SpotListItemView v2 = (SpotListItemView) group.getChildAt(1);
			setData(item1, v1);
			setData(item2, v2);
		}

		private void setData(JsonNode item, SpotListItemView view) {
			if (item == null) {
				// INVISIBLE rather than GONE keeps the empty slot's space, so a half-filled last
				// page keeps its height.
				view.setVisibility(INVISIBLE);
				return;
			}
			view.setVisibility(VISIBLE);
			view.setData(item, true, false);
			// The spot's "_id" is stored as text in the view's tag.
			view.setTag(item.get("_id").asText());
			view.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
				@Override
				public void onEvent(SpotListItemView receiver) {
					Intent intent = new Intent(getContext(), SpotDetailActivity.class);
					intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
					intent.putExtra("spotId", receiver.getSpotId());
					intent.putExtra("onOffType", 1);
					getContext().startActivity(intent);

					// The event action is "visit", "eat" or "sleep", depending on category1. Any
					// other category opens the detail screen but sends no event.
					if (category1 == CATEGORY1_ATTRACTION) {
						sendEvent(service.getRegionNameForEvent(), "visit", receiver.getSpotId());
					} else if (category1 == CATEGORY1_FOOD) {
						sendEvent(service.getRegionNameForEvent(), "eat", receiver.getSpotId());
					} else if (category1 == CATEGORY1_SLEEP) {
						sendEvent(service.getRegionNameForEvent(), "sleep", receiver.getSpotId());
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			if (nodeItems == null) {
				return INIT_VIEW_COUNT;
			}
			// The page count is the item count divided by two and rounded up, so 5 items give
			// ceil(2.5) = 3 pages and 0 items give 0 pages.
			return (int) Math.ceil((double)nodeItems.size() / 2.0d);
		}
	};

	public void setOnMoreClickListener(CityView.OnMoreClickListener listener) {
		this.onMoreClickListener = listener;
	}


}
