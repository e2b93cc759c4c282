/*
 * Shows a plan's budget as a list with one header row and, for each day, a date row followed by
 * one row per transport item or spot that has at least one cost. onCreate loads the plan JSON,
 * either through PlanRequester.Detail or from local storage, and then calls setBudgetData.
 * setBudgetData has extractBudgetItems walk the plan's "events" days. That fills mNodeBudgetItems
 * with rows and sums converted amounts per usage into mNodeCostPerUsage. Both arrays are then
 * handed to BudgetListAdapter.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.view.adapter.BudgetListAdapter;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class BudgetActivity extends BaseActivity {

	/**
	 * Whole plan JSON; it must be set before setBudgetData runs, because extractBudgetItems reads
	 * "events" and "startDay" from it.
	 */
	private JsonNode mNodePlan;
	/**
	 * Adapter body rows in display order: each day row is followed by that day's cost-bearing item
	 * rows.
	 */
	private ArrayNode mNodeBudgetItems = new ObjectMapper().createArrayNode();
	/**
	 * Running totals in the current currency, indexed by moneyUsage. onCreate pre-fills eight 0.0
	 * slots because ArrayNode.set throws IndexOutOfBoundsException for an index at or beyond
	 * size(), so only usages 0 to 7 can be summed.
	 */
	private ArrayNode mNodeCostPerUsage = new ObjectMapper().createArrayNode();

	private BudgetListAdapter mAdapter;

	private ExtRecyclerView mListContent;

	private void setActionBar() {
		WishBeenDefaultActionBar dab = setDefaultTopActionBar(true);
		dab.showLeftBackBtn();
		dab.showTitle(R.string.title_total_budget);
	}

	private void setBudgetData() {
		// Both arrays must be filled before the adapter receives them, so this has to come first.
		extractBudgetItems();

		// 해더 데이터 세팅
		mAdapter.addHeaderItem(mNodeCostPerUsage);
		mAdapter.addBodyItems(mNodeBudgetItems);
		mAdapter.notifyDataSetChanged();

		// 리스트 보이도록 설정
		mListContent.setVisibility(View.VISIBLE);
		hideLoadingView();
	}

	public void extractBudgetItems() {
		JsonNode nodeDayItems = mNodePlan.get("events");

		String strStartDay = mNodePlan.get("startDay").asText();

		// One pass per entry of "events"; the date row for pass i shows startDay plus i days, e.g.
		// i = 2 gives the third day of the trip.
		for (int i = 0; i < nodeDayItems.size(); i++) {
			ObjectNode objNodeDayInfoItem = (ObjectNode) new ObjectMapper().createObjectNode();
			objNodeDayInfoItem.put("type", BudgetListAdapter.TYPE_DAY);

			// 날짜 텍스트 만들기
			Date startDay = WishBeenUtils.getDateFromPlanDateStr(strStartDay);

			Date currentDay = WishBeenUtils.addDays(startDay, i);
			String strDay = WishBeenUtils.getStrPlanDay(currentDay, Initializer.getInstance().locale.getCurrentLocale());
			objNodeDayInfoItem.put("date", strDay);
			mNodeBudgetItems.add(objNodeDayInfoItem);

			// 하루 컨텐츠(Tag, 장소 등)
			JsonNode nodeThreeTypeItems = nodeDayItems.get(i);
			for (int k = 0; k < nodeThreeTypeItems.size(); k++) {

				// The row carries its day and item position, so it can be traced back to the plan
				// entry.
				ObjectNode outter = (new ObjectMapper().createObjectNode());
				outter.put("day", i);
				outter.put("index", k);

				JsonNode innerN = nodeThreeTypeItems.get(k);
				JsonNode innerNode = nodeThreeTypeItems.get(k).get("transportations");
				// An item with a "transportations" array becomes one transport row whose costs
				// come from all of its legs.
				if (innerNode != null) {
					// 이동수단아이템들
					outter.put("type", BudgetListAdapter.TYPE_DAY_CONTENT_TRANS);
					ArrayNode innerArr = new ObjectMapper().createArrayNode();
					String from = "";
					String to = "";
					for (int a = 0; a < innerNode.size(); a++) {
						JsonNode t = innerNode.get(a);
						// from is taken from the first leg and to from the last, e.g. legs A→B,
						// B→C, C→D give from A, to D; a single leg supplies both.
						if (a == 0) {
							from = t.get("from").asText();
						}
						if (a == innerNode.size() - 1) {
							to = t.get("to").asText();
						}
						ObjectNode cost = (ObjectNode) t.get("cost");
						if (cost != null) {
							// The leg's memo is written onto the cost node taken from the plan
							// tree itself, and extractCosts later reads it as "detail".
							cost.put("detail", t.path("memo").asText());
							innerArr.add(cost);
						}
					}
					outter.put("from", from);
					outter.put("to", to);
					extractCosts(innerArr, outter);
				} else {
					if (nodeThreeTypeItems.get(k).get("type").asText().equals("google-transportation")) {
						// 구글수단아이템들
					} else {
						// 장소아이템들
						JsonNode notesNode = innerN.get("notes");
						if (notesNode != null) {
							ArrayNode notesCosts = new ObjectMapper().createArrayNode();
							// Costs from every note of the spot are merged into one list, so a
							// spot gives at most one row.
							for (int o = 0; o < notesNode.size(); o++) {
								JsonNode innerNoteNode = notesNode.get(o).get("costs");
								if (innerNoteNode != null) {
									notesCosts.addAll((ArrayNode) innerNoteNode);
									// type and name are set only when some note has costs;
									// otherwise notesCosts stays empty and extractCosts adds no
									// row.
									outter.put("type", BudgetListAdapter.TYPE_DAY_CONTENT_SPOT);
									outter.put("name", innerN.get("name").asText());
								}
							}
							extractCosts(notesCosts, outter);
						}
					}

				}
			}
		}
	}

	/**
	 * Turns raw cost nodes into display cost nodes on obj and adds each converted amount to its
	 * usage total.
	 */
	private void extractCosts(ArrayNode innerArr, ObjectNode obj) {
		ArrayNode costs = innerArr;
		int cost_Item_Count = 0;
		ArrayNode costArr = null;

		for (int i = 0; i < costs.size(); i++) {
			JsonNode cost = costs.get(i);
			String money = cost.get("money").asText();
			Integer moneyType = cost.get("moneyType").asInt();

			String currencyKey = Initializer.getInstance().currencies.getCurrencyName(moneyType);
			String detail = cost.path("detail").asText();

			double money1 = Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(money, moneyType);

			// 금액, 설명 모두없는 경우 건너뜀
			if (money1 == 0 && (detail == null || detail.isEmpty())) {
				continue;
			}
			// The first kept cost attaches a new "costs" array and appends obj to the body rows,
			// so a row with no kept cost never appears; later costs go into the same array.
			if (cost_Item_Count == 0) {
				costArr = new ObjectMapper().createArrayNode();
				obj.put("costs", costArr);
				mNodeBudgetItems.add(obj);
				cost_Item_Count++;
			}

			Integer moneyUsage = cost.get("moneyUsage").asInt();

			// path() gives a missing node for an absent index, and asDouble() on it returns 0.
			Double prev = mNodeCostPerUsage.path(moneyUsage).asDouble();

			// For example, if slot 2 holds 3.0 and money1 is 4.5, slot 2 becomes 7.5.
			Double sum = prev != null ? (prev + money1) : money1;
			mNodeCostPerUsage.set(moneyUsage, new DoubleNode(sum));

			double moneyValue = 0.0;
			try {
				// The row shows the amount in its own currency with currencyName, unlike the
				// header totals, which are converted.
				moneyValue = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				// 숫자가 아니면 0으로 처리
			}

			String moneyTypeName = Initializer.getInstance().costTypes.getCostTypeName(moneyUsage);

			ObjectNode costNode = (ObjectNode) new ObjectMapper().createObjectNode();
			costNode.put("moneyUsage", moneyUsage);
			costNode.put("moneyUsageName", moneyTypeName);
			costNode.put("currencyName", currencyKey);
			costNode.put("money", moneyValue);
			costNode.put("formatedMoney", Utils.numberCommaFormat(moneyValue));
			costNode.put("detail", detail);

			costArr.add(costNode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// 0. 넘어온 intent param 세팅
		int onOffType = intent.getIntExtra("onOffType", -1);

		final String planId = intent.getStringExtra("planId");

		// 0. 비용 Per Type 커스텀 세팅.
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);
		mNodeCostPerUsage.add(0.0);

		// 화면 세팅 및 ActionBar 세팅
		setContentView(R.layout.wrapper_recycler_view);
		setActionBar();

		mAdapter = new BudgetListAdapter();
		mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
		// Only the bottom padding is cleared; the other sides keep their layout values.
		mListContent.setPadding(mListContent.getPaddingLeft(), mListContent.getPaddingTop(), mListContent.getPaddingRight(), 0);

		ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this);
		// 세로 방향
		layoutManager.setOrientation(1);

		mListContent.setLayoutManager(layoutManager);

		WishBeenActionBar topActionBar = getBaseActivity().getTopActionBar();
		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		// The top action bar is registered so that the scroll listener below can control its
		// visibility.
		visibleLayoutController.addVisibleLayout(topActionBar);

		mListContent.setAdapter(mAdapter);
		mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager,
				visibleLayoutController));

		// 1. 로딩시작
		showLoadingView();

		if (onOffType == 1) { // 온라인에 얻은 값이면.
			HashMap<UUID, Object> params = new HashMap<UUID, Object>();
			params.put(PlanRequester.Detail.PARAM_ID, planId);

			Requester rq = new PlanRequester.Detail(this, params);
			rq.req(new Requester.OnRequestFinishListener() {
				@Override
				public void onSuccess(Response res) {

					mNodePlan = res.nodeData;
					setBudgetData();

				}
			});

		} else if (onOffType == 2) { // 오프라인 LocalDB에서 Plan Get
			// 저장된 Plan 가져오기
			JsonNode node = WishBeenUtils.getStoredPlan(planId);
			mNodePlan = node;

			setBudgetData();
		}
	}
}
