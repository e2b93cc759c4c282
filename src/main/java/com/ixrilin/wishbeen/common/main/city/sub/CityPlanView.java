/*
 * Shows a city's recommended plans as a horizontal list in which each column stacks two plan
 * previews, under a header naming the region and a more link. setData stores the service and plan
 * array and refreshes the adapter, which maps column i to plans 2i and 2i+1. Tapping a preview
 * opens the plan detail screen and sends an event. Before setData the adapter shows placeholder
 * columns that are never bound, and the more link calls a listener that must first be set with
 * setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;

/**
 * 도시 추천일정
 */
public class CityPlanView extends BaseView
{
	private CityView.OnMoreClickListener onMoreClickListener;
	private TextView txtCityName;
	private WishBeenServiceHelper.Service service;
	private RecyclerView listView;
	private JsonNode nodeItems;
	/**
	 * Each view holder is one column; plans arrive in pairs, so the item count is half the plan
	 * count rounded up.
	 */
	private RecyclerView.Adapter adapter = new RecyclerView.Adapter()
	{
		// Number of empty columns shown while nodeItems is still null, before setData runs.
		private final int INIT_VIEW_COUNT = 3;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
		{
			// Columns are 300dp wide with a 6dp left gap; the same 6dp separates the two stacked
			// previews.
			int itemWidth = Utils.getPixelFormDp(getContext(), 300f);
			int margin = Utils.getPixelFormDp(getContext(), 6f);

			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			marginLayoutParams.leftMargin = margin;
			linearLayout.setLayoutParams(marginLayoutParams);

			linearLayout.addView(new PreviewPlanView(viewGroup.getContext()));
			// The second preview's top margin is set only after addView, because LinearLayout
			// assigns its own LayoutParams, a MarginLayoutParams subclass, when the child is
			// added.
			FrameLayout v = new PreviewPlanView(viewGroup.getContext());
			linearLayout.addView(v);
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = margin;

			return new RecyclerView.ViewHolder(linearLayout)
			{
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
		{
			if(nodeItems == null)
				return;

			// Column i shows plans 2i and 2i+1; with 5 plans, column 2 gets index 4 and index 5,
			// which is past the end, so get returns null and that slot is hidden.
			JsonNode nodeItem1 = nodeItems.get(i * 2);
			JsonNode nodeItem2 = nodeItems.get(i * 2 + 1);

			ViewGroup v = (ViewGroup) holder.itemView;
			PreviewPlanView previewPlanView1 = (PreviewPlanView) v.getChildAt(0);
			PreviewPlanView previewPlanView2 = (PreviewPlanView) v.getChildAt(1);

			setData(nodeItem1, previewPlanView1);
			setData(nodeItem2, previewPlanView2);
		}

		private void setData(JsonNode nodeItem, PreviewPlanView previewPlanView)
		{
			// INVISIBLE rather than GONE keeps the empty slot's space in the column's layout.
			if(nodeItem == null)
			{
				previewPlanView.setVisibility(View.INVISIBLE);
				return;
			}

			String name = nodeItem.get("name").asText();
			int maxDay = nodeItem.get("maxDay").asInt();
			String mainCityName = nodeItem.get("countriesText").asText();
			String text = String.format(getContext().getResources().getString(R.string.plan_days), maxDay);

			// The description joins the countries text, the formatted day count and the tour state
			// with middle dots.
			text = mainCityName + "·" + text + "·" + nodeItem.get("tourState").asText();

			JsonNode planImg = nodeItem.get("planImg");

			// Recycled holders still show their previous plan, so the preview is reset and made
			// visible again before the new data is applied.
			previewPlanView.reset();
			previewPlanView.setVisibility(View.VISIBLE);
			previewPlanView.showTitle(name);
			previewPlanView.showDescription(text);
			previewPlanView.showImage(planImg);

			// The plan id is kept as the view's tag so the click handler reads the plan currently
			// bound, even after the holder is rebound.
			previewPlanView.setTag(nodeItem.get("_id").asText());
			previewPlanView.setOnClickListener(new OnClickListener()
			{
				@Override public void onClick(View v)
				{
					String planId = (String) v.getTag();

					Intent intent = new Intent(getContext(), PlanDetailActivity.class);
					intent.putExtra("planId", planId);
					intent.putExtra("onOffType", 1);
					getContext().startActivity(intent);

					sendEvent(service.getRegionNameForEvent(), "plan", planId);
				}
			});
		}

		@Override
		public int getItemCount()
		{
			if(nodeItems == null)
				return INIT_VIEW_COUNT;

			// For example, 4 plans give 2 columns and 5 plans give 3.
			return (int) Math.ceil(nodeItems.size() / 2d);
		}
	};

	public CityPlanView(Context context)
	{
		super(context);
		init();
	}

	public CityPlanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.item_city_plan, this);

		txtCityName = (TextView) findViewById(R.id.txt_cityName);
		// The more link calls onMoreClickListener directly, so setOnMoreClickListener must run
		// before the user can tap it.
		findViewById(R.id.layout_more).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onMoreClickListener.plan();
			}
		});
		listView = (RecyclerView) findViewById(R.id.listView1);
		listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
		listView.setAdapter(adapter);
	}

	public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener)
	{
		this.onMoreClickListener = onMoreClickListener;
	}

	public void setData(CityParam param, JsonNode nodeItems)
	{
		this.service = param.getService();
		this.nodeItems = nodeItems;
		txtCityName.setText(service.getRegionName() + " ");

		// Refreshing the adapter switches the column count from the placeholder count to one based
		// on the real plans.
		adapter.notifyDataSetChanged();

		// nodeItems must not be null here: its size chooses between the list and the no-data
		// layout.
		if(this.nodeItems.size() == 0)
		{
			listView.setVisibility(View.GONE);
			findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_data).setVisibility(View.GONE);
		}
	}
}
