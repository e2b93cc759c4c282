/*
 * Binds one spot's JSON node to a list row and shows its name, category icon, location, distance,
 * thumbnail, coupon label, counts and, for hotel searches, the first OTA offer and a link to plans
 * that include the spot. The constructors inflate the layout and look up every child view once.
 * Each later setData call rebinds all of them from the node and finishes by storing the node and
 * its id. The click handlers read those stored fields when they fire. Item and add clicks are
 * passed on to listeners that callers set beforehand.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;
import com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction.SpotListWishBeenLayout;

import java.util.Locale;

/**
 * A reusable row whose content is set entirely by setData, so the same instance can be rebound to
 * another spot.
 */
public class SpotListItemView extends PreviewView {

	private View layoutFrame;						//틀
	private ViewGroup layoutOnlineCommends;		//online 추천글
	private SpotListWishBeenLayout layoutWishBeenCommend;		//Wishbeen 추천
	private View layoutSpotImage;					//장소 그림

	private SimpleDraweeView imgSpotMain;					//장소 그림
	private ImageView imgCategory;					//Category 아이콘
	private TextView txtName;						//장소 이름
	private TextView txtShortDesc;     		//상세설명
	private TextView txtPopularity;

	private TextView txtPostCnt;					//글 수
	private TextView txtLocation;       				//Location
	private ViewGroup layoutDistance;					//Distance
	private TextView txtDistance;						//Distance
	private TextView tvTicket;

	private View btnAddToPlan;					//추가하기 단추

	private View lowestCostDividerLine;
	private LinearLayout lowestCostLayout;
	private SimpleDraweeView otaLogoView;
	private TextView lowestCostTextView;
	private ImageView moveToOtaImageView;
	private TextView reviewScoreView;
	private TextView cashBackRate;
	private ImageView imgStarIcon;
	private FrameLayout includePlanInfoLayout;
	private TextView moveToPlans;
	private ImageView moveToPlansImageView;

	private DefaultEventListener<SpotListItemView> mOnItemClickListener;
	private DefaultEventListener<SpotListItemView> mOnAddClickListener;

	/**
	 * Starts empty so the first setData always loads a thumbnail; it holds the id of the last
	 * bound spot.
	 */
	private String spotId = "";
	private JsonNode nodeSpot;
	/**
	 * Written by setData on hotel rows and read later by the lowest-cost click handler.
	 */
	private String hotelLandingUrl;
	private String otaName;

	public SpotListItemView(Context context) {
		super(context);
		init();
	}

	public SpotListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors share this setup, so every child field is assigned before setData can run.
	 */
	private void init() {
		super.init(R.layout.view_spot_list_item);
		// Fills the parent's width and takes the height its content needs.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


		layoutFrame = (View) findViewById(R.id.layout_frame);
		layoutOnlineCommends = (ViewGroup) findViewById(R.id.layout_online_commands);
		layoutWishBeenCommend = (SpotListWishBeenLayout) findViewById(R.id.layout_wish_been_commends);
		layoutSpotImage = (View) findViewById(R.id.layout_spot_image);
		imgSpotMain = (SimpleDraweeView) findViewById(R.id.img_spot_main);
		imgCategory = (ImageView) findViewById(R.id.img_category);
		txtName = (TextView) findViewById(R.id.txt_text);
		txtShortDesc = (TextView) findViewById(R.id.txt_shortDesc);
		txtPopularity = (TextView) findViewById(R.id.txt_popularity);
		txtPostCnt = (TextView) findViewById(R.id.txt_post_cnt);
		txtLocation = (TextView) findViewById(R.id.txt_location);
		layoutDistance = (ViewGroup) findViewById(R.id.layout_distance);
		txtDistance = (TextView) findViewById(R.id.txt_distance);
		tvTicket = (TextView) findViewById(R.id.txt_coupon);

		btnAddToPlan = (View) findViewById(R.id.btn_addToPlan);

		lowestCostDividerLine = findViewById(R.id.lowest_cost_divider_line);
		lowestCostLayout = findViewById(R.id.lowest_cost_layout);
		otaLogoView = findViewById(R.id.ota_logo_view);
		lowestCostTextView = findViewById(R.id.lowest_cost_text_view);
		moveToOtaImageView = findViewById(R.id.img_move_to_ota);
		imgStarIcon = findViewById(R.id.img_star_icon);
		reviewScoreView = findViewById(R.id.review_score);
		cashBackRate = findViewById(R.id.cashback_rate);

		includePlanInfoLayout = findViewById(R.id.include_plan_info);
		moveToPlans = findViewById(R.id.move_to_plans);
		moveToOtaImageView = findViewById(R.id.img_move_to_plans);
	}

	/**
	 * getter, setter함수들
	 */
	public JsonNode getNodeSpot() {
		return nodeSpot;
	}

	/**
	 * Returns "" until setData has bound a node that has an "_id".
	 */
	public String getSpotId() {return spotId;}
	/**
	 * 보조함수들
	 */
	public void setData(JsonNode nodeSpot, boolean isOnline, boolean isWishBeen) {
		setData(nodeSpot, isOnline, isWishBeen, false);
	}

	public void setOnAddClickListener(DefaultEventListener<SpotListItemView> onAddClickListener) {
		mOnAddClickListener = onAddClickListener;
	}

	public void setOnItemClickListener(DefaultEventListener<SpotListItemView> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setData(JsonNode nodeSpot, boolean isOnline, boolean isWishBeen, boolean notCalDist) {
		setData(nodeSpot, isOnline, isWishBeen, notCalDist, false);
	}

	/**
	 * Mapping steps run in a fixed order, and several views are hidden first and then shown only
	 * when their data is present. This means each call fully sets them, whatever an earlier call
	 * showed. spotId is assigned only at the end, so the thumbnail check still compares against
	 * the previously bound spot.
	 */
	public void setData(JsonNode nodeSpot, boolean isOnline, boolean isWishBeen, boolean notCalDist, boolean isHotelSearch) {
		// 데이터 분석출력
		String strName = "";
		String strSpotId = "";
		String strCityName = "";
		String strShortDesc = "";
		String countryCode = "";
		// Fallback category index, used when the node has no "_id".
		int nCat = 3;
		int nPopularity = 0;
		int nPost = 0;
		if (nodeSpot.get("_id") != null) {
			strSpotId = nodeSpot.get("_id").asText();
			nCat = nodeSpot.get("cat1").asInt();
			strName = nodeSpot.get("name").asText();
			nPopularity = nodeSpot.get("popularity").asInt();
			// Missing noteCount counts as 0 posts.
			nPost = nodeSpot.get("noteCount") != null ? nodeSpot.get("noteCount").asInt() : 0;
			strShortDesc = nodeSpot.path("shortDesc").asText();
		} else {
			strName = nodeSpot.get("name").asText();
			nPost = nodeSpot.get("noteCount") != null ? nodeSpot.get("noteCount").asInt() : 0;
			// Nodes without "_id" never show the Wishbeen recommendation layout, whatever the
			// caller passed.
			isWishBeen = false;
		}

		JsonNode nodeLocation = nodeSpot.get("location");
		layoutDistance.setVisibility(View.GONE);
		// Distance is shown only when the caller allows it and "meters" exists. The value is
		// displayed as raw text, not reformatted. countryCode stays "" when notCalDist is true or
		// location is missing.
		if (!notCalDist && nodeLocation != null) {
			countryCode = nodeLocation.path("cc").asText();
			if (nodeLocation.get("meters") != null) {
				txtDistance.setText(nodeLocation.get("meters").asText());
				layoutDistance.setVisibility(View.VISIBLE);
			}
		}

		String strCountryName = Initializer.getInstance().countries.getCountryName(countryCode);

		if (nodeSpot.get("city") != null)
			strCityName = nodeSpot.get("city").asText();
		// Country and city joined by one space, e.g. a country name and "Paris" gives "<country>
		// Paris". With no city the text ends in a space.
		String strLocation = strCountryName + " " + strCityName;

		// ImageList처리
		JsonNode nodeSpotImages = nodeSpot.get("spotImages");
		// The image is reloaded only when the spot changes or has no id, so rebinding the same
		// spot keeps the current image. With no spotImages the app's default "spot" image is used.
		if (!spotId.equals(strSpotId) || strSpotId.equals("")) {
			JsonNode nodeImage = (nodeSpotImages != null && nodeSpotImages.size() > 0) ? nodeSpotImages.get(0) : Initializer.getInstance().defaultImages.get().get("spot");
			String imagePath = WishBeenImagePath.makeThumbnailImagePath(nodeImage, WishBeenImagePath.SIZE_LIST_SPOT);
			FrescoHelper.displayImage(imgSpotMain, imagePath);
		}

		// 틀 Click처리
		layoutFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null)
					mOnItemClickListener.onEvent(SpotListItemView.this);
			}
		});

		// SpotCategory Icon
		int[] arrCatColor = Constants.RES_SPOT_CATEGORYS[nCat];
		// nCat selects the row of category resources, and entry 5 of that row is the icon shown.
		imgCategory.setImageResource(arrCatColor[5]);

		// 장소이름
		txtName.setText(strName);

		// Location
		txtLocation.setText(strLocation);

		// ShortDesc
		txtShortDesc.setText(strShortDesc);

		// Coupon
		tvTicket.setVisibility(View.GONE);
		// The coupon label shows only when a "commerce" object exists, and its text comes from
		// commerce.labelText.
		if (nodeSpot.get("commerce") != null) {
			tvTicket.setVisibility(View.VISIBLE);
			tvTicket.setText(nodeSpot.get("commerce").get("labelText").asText());
		}

		// 추가하기버튼
		findViewById(R.id.btn_addToPlan).setVisibility(View.GONE);

		// Online rows show post count and popularity. Offline rows hide that whole section.
		if (isOnline) {
			// 추천글수
			txtPostCnt.setText(String.format(getResources().getString(R.string.post_count_format), nPost));

			// 조회수
			txtPopularity.setText(nPopularity + "");

			// 추천글 View
			layoutOnlineCommends.setVisibility(View.VISIBLE);

			// The add button appears only when an add listener is set. The node is attached as the
			// button's tag.
			if (mOnAddClickListener != null) {
				// 추가버튼
				btnAddToPlan.setVisibility(View.VISIBLE);
				btnAddToPlan.setTag(nodeSpot);
				btnAddToPlan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnAddClickListener.onEvent(SpotListItemView.this);
					}
				});
			} else {
				// Without an add listener, the Wishbeen recommendation block is shown only for
				// Wishbeen spots and updated with this node.
				if (isWishBeen) {
					layoutWishBeenCommend.setNodeSpot(nodeSpot);
					layoutWishBeenCommend.setVisibility(View.VISIBLE);
				} else
					layoutWishBeenCommend.setVisibility(View.GONE);
				btnAddToPlan.setVisibility(View.GONE);
			}
		} else {
			layoutOnlineCommends.setVisibility(View.GONE);
		}

		// Used for dp conversion and string lookups, including inside the plans click handler.
		Context context = BaseWishBeenApplication.getInstance();

		// Hotel rows that have hotelInfo get a 150dp image and the offer section. All other rows
		// get 100dp and have it hidden.
		if (isHotelSearch && nodeSpot.get("hotelInfo") != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutSpotImage.getLayoutParams();
			layoutParams.height = Utils.getPixelFormDp(context, 150);
			layoutSpotImage.setLayoutParams(layoutParams);

			lowestCostDividerLine.setVisibility(View.VISIBLE);
			lowestCostLayout.setVisibility(View.VISIBLE);
			reviewScoreView.setVisibility(View.VISIBLE);
			imgStarIcon.setVisibility(View.VISIBLE);

			JsonNode itemNode = nodeSpot.get("hotelInfo").get("otas");
			ArrayNode arrNodeOtas = (ArrayNode) itemNode;
			// Only the first OTA entry in hotelInfo.otas is displayed.
			JsonNode otaItemNode = arrNodeOtas.get(0);
			lowestCostTextView.setText(otaItemNode.get("formattedCost").asText());

			String imageUrl = otaItemNode.get("logoImage").asText();
			FrescoHelper.displayImage(otaLogoView, imageUrl);

			// A missing or non-numeric reviewScore becomes 0.0, and 0 is shown as "?.?". Otherwise
			// the score is printed with one decimal in the default locale, e.g. 8.25 gives "8.3"
			// or "8,3".
			double review = otaItemNode.get("reviewScore").asDouble(0.0);
			if (review == 0) {
				reviewScoreView.setText("?.?");
			} else {
				reviewScoreView.setText(String.format(Locale.getDefault(), "%.1f", review));
			}
			cashBackRate.setText(otaItemNode.get("formattedCashBack").asText());

			int star = otaItemNode.get("starRating").asInt();
			int starDrawable = R.drawable.ico_star_unknown;
			// Each rating picks the first bound it does not exceed: 3 fails 1 and 2 and matches 3.
			// Ratings of 1 or less, including 0, use the one-star icon. Only values above 5 keep
			// the unknown icon.
			if (1 >= star) {
				starDrawable = R.drawable.ico_star_1;
			} else if (2 >= star) {
				starDrawable = R.drawable.ico_star_2;
			} else if (3 >= star) {
				starDrawable = R.drawable.ico_star_3;
			} else if (4 >= star) {
				starDrawable = R.drawable.ico_star_4;
			} else if (5 >= star) {
				starDrawable = R.drawable.ico_star_5;
			}

			imgStarIcon.setImageResource(starDrawable);

			// Stored in fields so the click handler reads the offer bound most recently.
			hotelLandingUrl = otaItemNode.get("landingURL").asText();
			otaName = otaItemNode.get("source").asText();

			lowestCostLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hotelLandingUrl));
					getContext().startActivity(intent);
					// The event label joins OTA name and spot id with a colon. spotId has been
					// updated by then, because the click can only occur after setData returns.
					sendEvent("otas", "spot-list-move-to-ota", otaName + ":" + spotId);
				}
			});
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layoutSpotImage.getLayoutParams();
		    layoutParams.height = Utils.getPixelFormDp(context, 100);
			layoutSpotImage.setLayoutParams(layoutParams);

			lowestCostDividerLine.setVisibility(View.GONE);
			lowestCostLayout.setVisibility(View.GONE);
			reviewScoreView.setVisibility(View.GONE);
			imgStarIcon.setVisibility(View.GONE);
		}

		// The "plans including this spot" row depends only on isHotelSearch, not on hotelInfo.
		if (isHotelSearch) {
			includePlanInfoLayout.setVisibility(View.VISIBLE);
			int referenceCount = nodeSpot.get("referenceCount").asInt();
			// referenceCount is substituted into the format string, and the result is parsed as
			// HTML so the string resource can carry markup.
			String moveToPlansString = String.format(context.getResources().getString(R.string.best_plans_included), referenceCount);
			moveToPlans.setText(Html.fromHtml(moveToPlansString));
			includePlanInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					PlanParam planParam = new PlanParam();

					// getSpotId is read at click time, so the plan list opens for whichever spot
					// the row shows then. The list is sorted by "useful" and covers all durations.
					planParam.setSpotId(getSpotId());
					planParam.setSortBy("useful");
					planParam.setDuration("all");
					planParam.setTitle(context.getResources().getString(R.string.spot_extra_plans));

					Intent intent = new Intent(context, PlanListActivity.class);
					intent.putExtra("param", planParam);
					getContext().startActivity(intent);
				}
			});
		} else {
			includePlanInfoLayout.setVisibility(View.GONE);
		}

		// Saved last, after the thumbnail comparison above has used the previous id.
		spotId = strSpotId;
		this.nodeSpot = nodeSpot;
	}

}
