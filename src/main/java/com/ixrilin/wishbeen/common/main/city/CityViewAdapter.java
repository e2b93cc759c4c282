/*
 * Turns one city or global home response into a flat list of typed rows for a RecyclerView and
 * renders each row with a matching section view. setData rebuilds nodeItems as an ArrayNode of
 * small objects, each with an int "type", a "data" payload and, for spot rows, a "category1" key.
 * getItemViewType reads that "type", onCreateViewHolder builds the section view and wires the
 * shared more-click listener into it, and onBindViewHolder passes the row's payload to that view.
 * setData must run before any binding, because param and service are only assigned there. setData
 * does not call any notify method itself.
 */
package com.ixrilin.wishbeen.common.main.city;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.view.LayoutInflater;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.sub.CityGuideView;
import com.ixrilin.wishbeen.common.main.city.sub.CityHeaderView;
import com.ixrilin.wishbeen.common.main.city.sub.CityPlanView;
import com.ixrilin.wishbeen.common.main.city.sub.CityPostView;
import com.ixrilin.wishbeen.common.main.city.sub.CityRecommendView;
import com.ixrilin.wishbeen.common.main.city.sub.CitySpotView;
import com.ixrilin.wishbeen.common.main.city.sub.HomeHeaderView;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class CityViewAdapter extends RecyclerView.Adapter {
	private Context context;
	private CityView.OnMoreClickListener onMoreClickListener;
	/**
	 * View type codes stored under "type" in each row. TYPE_HEADER1 is the built-in header,
	 * TYPE_HEADER2 is a header view supplied by the caller, and TYPE_HEADER3 builds an empty
	 * spacer as tall as R.dimen.list_margin.
	 */
	private static final int TYPE_HEADER1 = 1;
	private static final int TYPE_HEADER2 = 2;
	private static final int TYPE_HEADER3 = 3;
	private static final int TYPE_CURATION = 4;
	private static final int TYPE_COMMUNITY = 5;
	private static final int TYPE_PLAN = 6;
	private static final int TYPE_SPOT = 7;
	private static final int TYPE_CITY_GUIDE = 8;
	/**
	 * Stored only when setData receives a non-null header, so that onCreateViewHolder can return
	 * it for the TYPE_HEADER2 row.
	 */
	private View headerView;
	private CityParam param;
	private WishBeenServiceHelper.Service service;

	/**
	 * Rows built by setData; list positions map one to one onto its elements, so its size is the
	 * item count.
	 */
	private ArrayNode nodeItems = JsonUtils.createArrayNode();

	public CityViewAdapter(Context context, CityView.OnMoreClickListener onMoreClickListener) {
		this.context = context;
		this.onMoreClickListener = onMoreClickListener;
	}

	@Override
	public int getItemCount() {
		return nodeItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return nodeItems.get(position).get("type").asInt();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// TYPE_HEADER2 rows carry no "data", so node is null there. TYPE_HEADER2 and TYPE_HEADER3
		// have no case below, so their views stay as built.
		JsonNode node = nodeItems.get(position).get("data");

		switch (holder.getItemViewType()) {
			case TYPE_HEADER1: {
				ViewGroup headerGroup = (ViewGroup)holder.itemView;
				HomeHeaderView homeHeaderView = (HomeHeaderView)headerGroup.getChildAt(0);
				CityHeaderView cityHeaderView = (CityHeaderView)headerGroup.getChildAt(1);
				// Both children are hidden first, so a recycled header shows only the child that
				// matches the current service.
				homeHeaderView.setVisibility(View.GONE);
				cityHeaderView.setVisibility(View.GONE);
				if (service.isGlobal()) {
					homeHeaderView.setData(node);
					homeHeaderView.setVisibility(View.VISIBLE);
				} else {
					cityHeaderView.setData(service, node);
					cityHeaderView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case TYPE_CURATION: {
				JsonNode specialTips = node.get("specialTips");
				JsonNode curationTag = node.get("curationTag");
				CityRecommendView view = (CityRecommendView)holder.itemView;
				view.setData(param, curationTag, specialTips);
				break;
			}
			case TYPE_COMMUNITY: {
				CityPostView view = (CityPostView)holder.itemView;
				view.setData(param, node.get("posts"));
				break;
			}
			case TYPE_PLAN: {
				CityPlanView view = (CityPlanView)holder.itemView;
				view.setData(param, node);
				break;
			}
			case TYPE_SPOT: {
				CitySpotView view = (CitySpotView)holder.itemView;
				// category1 sits on the row itself, not inside "data", so it is read from
				// nodeItems directly.
				view.setData(nodeItems.get(position).get("category1").asText(), param, node);
				break;
			}
			case TYPE_CITY_GUIDE: {
				CityGuideView view = (CityGuideView)holder.itemView;
				// The whole row is passed here, and CityGuideView reads "data" from it.
				view.setData(nodeItems.get(position));
				break;
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		switch (viewType) {
			case TYPE_HEADER1:
				// The item_city_header layout must hold HomeHeaderView at child 0 and
				// CityHeaderView at child 1, because binding casts the same indexes.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_header, null, false);
				ViewGroup headerGroup = (ViewGroup)view;
				((HomeHeaderView)headerGroup.getChildAt(0)).setOnMoreClickListener(onMoreClickListener);
				((CityHeaderView)headerGroup.getChildAt(1)).setOnMoreClickListener(onMoreClickListener);
				break;
			case TYPE_HEADER2:
				// The same instance is returned every time, which matches setData adding exactly
				// one header row.
				view = headerView;
				break;
			case TYPE_HEADER3:
				view = WishBeenUtils.createEmptyView(parent.getContext().getResources().getDimensionPixelSize(R.dimen.list_margin));
				break;
			case TYPE_CURATION:
				view = new CityRecommendView(parent.getContext());
				((CityRecommendView) view).setOnMoreClickListener(onMoreClickListener);
				break;
			case TYPE_COMMUNITY:
				view = new CityPostView(parent.getContext());
				((CityPostView) view).setOnMoreClickListener(onMoreClickListener);
				break;
			case TYPE_PLAN:
				view = new CityPlanView(parent.getContext());
				((CityPlanView) view).setOnMoreClickListener(onMoreClickListener);
				break;
			case TYPE_SPOT:
				view = new CitySpotView(parent.getContext());
				((CitySpotView) view).setOnMoreClickListener(onMoreClickListener);
				break;
			case TYPE_CITY_GUIDE:
				view = new CityGuideView(parent.getContext());
				break;
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// ViewHolder is abstract, so an empty anonymous subclass is used.
		return new RecyclerView.ViewHolder(view) {};
	}

	/**
	 * Rebuilds every row in a fixed order: one header, one guide row per contentsGroups entry, the
	 * curation rows, then community, plan and three spot rows. For example, two contents groups
	 * and one curation row give 1 + 2 + 1 + 1 + 1 + 3 = 9 rows.
	 */
	public void setData(View headerView, CityParam param, JsonNode data) {
		this.param = param;
		service = this.param.getService();

		// The same ArrayNode is cleared and reused, so earlier rows never survive a new call.
		nodeItems.removeAll();
		ObjectNode nodeItem = new ObjectMapper().createObjectNode();
		// With no supplied header, the built-in header shows the introBanners images on a global
		// service and cityInfo otherwise.
		if (headerView == null) {
			nodeItem.put("type", TYPE_HEADER1);
			if (service.isGlobal()) {
				nodeItem.put("data", (ArrayNode)data.get("introBanners").get("images"));
			} else {
				nodeItem.put("data", data.get("cityInfo"));
			}
			nodeItems.add(nodeItem);
		} else {
			this.headerView = headerView;
			nodeItem.put("type", TYPE_HEADER2);
			nodeItems.add(nodeItem);
		}

		JsonNode cityInfo = data.get("cityInfo");
		// Guide rows are added only when cityInfo exists and has contentsGroups.
		if (cityInfo != null && cityInfo.get("contentsGroups") != null) {
			ArrayNode contentsGroups = (ArrayNode)cityInfo.get("contentsGroups");
			if (contentsGroups != null) {
				for (int i = 0; i < contentsGroups.size(); i++) {
					JsonNode node = contentsGroups.get(i);
					nodeItem = new ObjectMapper().createObjectNode();
					nodeItem.put("type", TYPE_CITY_GUIDE);
					nodeItem.put("data", node);
					nodeItems.add(nodeItem);
				}
			}
		}

		JsonNode specialTipsByTag = data.get("specialTipsByTag");
		// With exactly one curation tag, a single row is built from the "all" tips, under a local
		// tag whose name is a localized string and whose _id is empty. Otherwise the code loops
		// over every tag.
		if (service.getNodeCurationTags().size() == 1) {
			if (specialTipsByTag != null) {
				JsonNode specialTips = specialTipsByTag.get("all");
				if (specialTips != null && specialTips.size() > 0) {
					nodeItem = new ObjectMapper().createObjectNode();
					nodeItem.put("type", TYPE_CURATION);
					ObjectNode curationData = new ObjectMapper().createObjectNode();
					curationData.put("specialTips", specialTips);
					ObjectNode curationTag = JsonUtils.createObjectNode();
					curationTag.put("name", context.getResources().getString(R.string.contents_type_recommend_contents));
					curationTag.put("_id", "");
					curationData.put("curationTag", curationTag);
					nodeItem.put("data", curationData);
					nodeItems.add(nodeItem);
				}
			}
		} else {
			// Tags keep their order. A tag gets a row only if its _id is non-empty and
			// specialTipsByTag holds a non-empty entry under that id. For example, tags A and B
			// where only B has tips produce one row, for B.
			for (int i = 0; i < service.getNodeCurationTags().size(); i++) {
				JsonNode curationTag = service.getNodeCurationTags().get(i);
				String id = curationTag.get("_id").asText();
				if (!"".equals(id)) {
					JsonNode specialTips = specialTipsByTag == null ? null : specialTipsByTag.get(id);
					if (specialTips == null || specialTips.size() == 0) {
						continue;
					}
					nodeItem = new ObjectMapper().createObjectNode();
					nodeItem.put("type", TYPE_CURATION);
					ObjectNode curationData = new ObjectMapper().createObjectNode();
					curationData.put("specialTips", specialTips);
					curationData.put("curationTag", curationTag);
					nodeItem.put("data", curationData);
					nodeItems.add(nodeItem);
				}
			}
		}

		// The community, plan and spot rows are added every time, whether or not the response has
		// the matching key.
		nodeItem = new ObjectMapper().createObjectNode();
		nodeItem.put("type", TYPE_COMMUNITY);
		ObjectNode postData = JsonUtils.createObjectNode();
		postData.put("posts", data.get("notes"));
		nodeItem.put("data", postData);
		nodeItems.add(nodeItem);

		nodeItem = new ObjectMapper().createObjectNode();
		nodeItem.put("type", TYPE_PLAN);
		nodeItem.put("data", data.get("plans"));
		nodeItems.add(nodeItem);

		// The three spot rows share TYPE_SPOT and differ only by category1.
		nodeItem = new ObjectMapper().createObjectNode();
		nodeItem.put("type", TYPE_SPOT);
		nodeItem.put("category1", CitySpotView.CATEGORY1_ATTRACTION);
		nodeItem.put("data", data.get("attractions"));
		nodeItems.add(nodeItem);

		nodeItem = new ObjectMapper().createObjectNode();
		nodeItem.put("type", TYPE_SPOT);
		nodeItem.put("category1", CitySpotView.CATEGORY1_FOOD);
		nodeItem.put("data", data.get("foods"));
		nodeItems.add(nodeItem);

		nodeItem = new ObjectMapper().createObjectNode();
		nodeItem.put("type", TYPE_SPOT);
		nodeItem.put("category1", CitySpotView.CATEGORY1_SLEEP);
		nodeItem.put("data", data.get("sleeps"));
		nodeItems.add(nodeItem);
	}
}
