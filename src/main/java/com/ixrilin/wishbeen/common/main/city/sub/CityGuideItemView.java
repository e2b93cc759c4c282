/*
 * One clickable guide row that shows a title. A click opens the Plan, Spot or Post detail screen
 * for the stored contentId. Any other type opens the stored URL with ACTION_VIEW. After that it
 * logs a select_content analytics event. setData fills the fields that the click listener reads
 * when it runs.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;

public class CityGuideItemView extends FrameLayout {
	/**
	 * Set by setData and read later by the click listener, so a click always uses the values from
	 * the most recent bind.
	 */
	private String type, title, contentId, url;
	private TextView guideTitle;
	private View divider;

	public CityGuideItemView(Context context) {
		super(context);
		init();
	}

	public CityGuideItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_city_guide, this);

		guideTitle = findViewById(R.id.guide_title);
		divider = findViewById(R.id.divider);
	}

	/**
	 * Called by the parent list for its last row.
	 */
	public void hideDivider() {
		divider.setVisibility(View.GONE);
	}

	public void setData(JsonNode data) {
		title = data.get("title").asText();
		type = data.get("type").asText();
		// When contentId is absent, the field keeps whatever an earlier setData stored.
		if (data.get("contentId") != null) {
			contentId = data.get("contentId").asText();
		}
		JsonNode mobileUrlNode = data.get("mobileUrl");
		JsonNode pcUrlNode = data.get("pcUrl");
		// mobileUrl wins, and pcUrl is the fallback; an empty string counts as absent. For
		// example, mobileUrl "" with a non-empty pcUrl gives url = pcUrl.
		if (mobileUrlNode != null && mobileUrlNode.asText().length() > 0) {
			url = mobileUrlNode.asText();
		} else if (pcUrlNode != null && pcUrlNode.asText().length() > 0) {
			url = pcUrlNode.asText();
		}

		guideTitle.setText(title);
		// Each setData installs a new listener that replaces the previous one.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if ("Plan".equals(type)) {
						Intent intent = new Intent(getContext(), PlanDetailActivity.class);
						intent.putExtra("planId", contentId);
						intent.putExtra("onOffType", 1);
						getContext().startActivity(intent);
					} else if ("Spot".equals(type)) {
						Intent intent = new Intent(getContext(), SpotDetailActivity.class);
						intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
						intent.putExtra("onOffType", 1);
						intent.putExtra("spotId", contentId);
						getContext().startActivity(intent);
					} else if ("Post".equals(type)) {
						Intent intent = new Intent(getContext(), PostDetailActivity.class);
						intent.putExtra("postId", contentId);
						getContext().startActivity(intent);
					} else {
						// An unknown type with no usable url opens nothing, but the analytics
						// event below is still sent.
						if (url != null && url.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getContext().startActivity(intent);
						}
					}

					Bundle params = new Bundle();
					params.putString("item_id", contentId);
					params.putString("item_name", title);
					params.putString("content_type", type);
					BaseWishBeenApplication.currentActivity.sendEventToAnalytics("select_content", params);
				} catch (Exception e) {
					BaseWishBeenApplication.currentActivity.dialogs.showSimpleDialog(R.string.message_080, new OnDialogBtnClickListener() {
						@Override
						public void onClick() {

						}
					});
				}
			}
		});
	}

	public void showDivider() {
		divider.setVisibility(View.VISIBLE);
	}
}
