/*
 * Shows a grid of curated tourist spots for one curation tag of a city, with two columns on phones
 * and four on tablets. setData stores the CityParam, service and tag, puts the tag's name in the
 * header and fills the grid, reusing existing item views by position and adding new ones as
 * needed. Tapping an item runs its linkUrl through WishBeenUtils.doActionByUrl and sends an event,
 * while the more link passes the tag's id to the listener set with setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.horizontal.CurationItemView;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;

/**
 * 도시 추천관광지
 */
public class CityRecommendView extends BaseView
{
	private CityView.OnMoreClickListener onMoreClickListener;
	private TextView txtCityName;
	private WishBeenServiceHelper.Service service;
	private int columnCount;
	/**
	 * Curation tag being shown; its id goes to the more listener and its name into item click
	 * events.
	 */
	private JsonNode nodeCurrCurationTag;
	private CityParam param;

	public CityRecommendView(Context context)
	{
		super(context);
		init();
	}

	public CityRecommendView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void fetch()
	{
		RecommendParam param = new RecommendParam();
		param.setCurationTagId(nodeCurrCurationTag.get("_id").asText());
		param.setService(service);
		param.setText(this.param.getText());

		getBaseActivity().showLoadingView();

		new CurationRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener()
		{
			@Override
			public void onSuccess(Response response)
			{
				getBaseActivity().hideLoadingView();

				setCurations(response.nodeData.get("specialTips"));
			}
		});
	}

	private void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.item_city_curation, this);

		// Decided once at inflation and applied each time the grid is filled.
		columnCount = Utils.isTablet(getContext()) ? 4 : 2;
		txtCityName = (TextView) findViewById(R.id.txt_cityName);
		findViewById(R.id.layout_more).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Needs both setOnMoreClickListener and setData to have run before a tap, since it
				// reads the listener and nodeCurrCurationTag.
				onMoreClickListener.recommend(nodeCurrCurationTag.get("_id").asText());
			}
		});
	}

	private void setCurations(JsonNode nodeCurations)
	{
		GridLayout gridLayout = (FitGridLayout) findViewById(R.id.layout_curations);
		// An empty list only hides the grid and returns, leaving earlier children as they are
		// until the next non-empty fill.
		if(nodeCurations.size() == 0)
		{
			gridLayout.setVisibility(View.GONE);
			return;
		}

		gridLayout.setVisibility(View.VISIBLE);
		gridLayout.setColumnCount(columnCount);

		// All children are hidden first so items beyond the new count from an earlier, longer list
		// stay out of view.
		for(int i = 0; i < gridLayout.getChildCount(); i++)
			gridLayout.getChildAt(i).setVisibility(View.GONE);

		for(int i = 0; i < nodeCurations.size(); i++)
		{
			JsonNode node = nodeCurations.get(i);

			// getChildAt returns null beyond the current children, so views are reused by position
			// and created only when the list is longer than any shown before.
			CurationItemView curationItemView = (CurationItemView) gridLayout.getChildAt(i);
			if(curationItemView == null)
			{
				curationItemView = new CurationItemView(getContext());
				gridLayout.addView(curationItemView);
			}

			curationItemView.setVisibility(View.VISIBLE);
			curationItemView.setData(node);
			// The node is stored as the tag so the click reads the link of the item bound now.
			curationItemView.setTag(node);
			curationItemView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String linkUrl = ((JsonNode) v.getTag()).get("linkUrl").asText();
					WishBeenUtils.doActionByUrl(getContext(), linkUrl);

					sendEvent(service.getRegionNameForEvent(), nodeCurrCurationTag.get("name").asText(), linkUrl);
				}
			});
		}
	}

	public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener)
	{
		this.onMoreClickListener = onMoreClickListener;
	}

	public void setData(CityParam param, JsonNode nodeCurrCurationTag, JsonNode nodeCurations)
	{
		this.param = param;
		this.service = param.getService();
		// The header label shows the curation tag's name, not the city name.
		txtCityName.setText(nodeCurrCurationTag.get("name").asText());

		this.nodeCurrCurationTag = nodeCurrCurationTag;
		setCurations(nodeCurations);
	}
}
