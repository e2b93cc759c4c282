/*
 * Renders one cash-back partner entry with a logo, name, description and rate, in either a
 * highlighted or a plain look. The constructor inflates the layout and caches the views, and
 * setData fills them from a JSON object. selected and unSelected change only background and text
 * colours. They can be called in any order, any number of times after construction, without
 * touching the bound data.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import org.apache.commons.lang3.StringUtils;

public class CashBackPartnerItemView extends BaseView {

    private FrameLayout backgroundLayout;
    private SimpleDraweeView logo;
    private RobotoTextView name;
    private RobotoTextView desc;
    private RobotoTextView cashBackRate;

    public CashBackPartnerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashBackPartnerItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cash_back_partner, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        backgroundLayout = (FrameLayout)findViewById(R.id.background_layout);
        logo = (SimpleDraweeView)findViewById(R.id.partner_img);
        name = (RobotoTextView)findViewById(R.id.name);
        desc = (RobotoTextView)findViewById(R.id.desc);
        cashBackRate = (RobotoTextView)findViewById(R.id.cashback_rate);
    }

    /**
     * The image path helper resolves the logo path from the "image" node, and the image is
     * requested only when that path is non-empty. Each of the three text fields falls back to an
     * empty string when its key is missing.
     */
    public void setData(JsonNode data) {
        String logoImagePath = WishBeenImagePath.getImagePath(data.get("image"));
        if (!StringUtils.isEmpty(logoImagePath)) {
            FrescoHelper.displayImage(logo, logoImagePath);
        }

        String nameText = "";
        JsonNode nameJson = data.get("name");
        if (nameJson != null) {
            nameText = nameJson.asText();
        }

        String descText = "";
        JsonNode descJson = data.get("desc");
        if (descJson != null) {
            descText = descJson.asText();
        }

        String cashBackRateText = "";
        JsonNode cashBackRateJson = data.get("formattedCashBackRate");
        if (cashBackRateJson != null) {
            cashBackRateText = cashBackRateJson.asText();
        }

        name.setText(nameText);
        desc.setText(descText);
        cashBackRate.setText(cashBackRateText);
    }

    /**
     * Highlighted look: the ticket drawable goes behind the layout and all three text views turn
     * white so they stay readable on it. The logo is not changed.
     */
    public void selected() {
        backgroundLayout.setBackgroundResource(R.drawable.btn_ticket);
        name.setTextColor(getResources().getColor(android.R.color.white));
        desc.setTextColor(getResources().getColor(android.R.color.white));
        cashBackRate.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Plain look, the reverse of selected: a white background and black text on the same three
     * views.
     */
    public void unSelected() {
        backgroundLayout.setBackgroundResource(android.R.color.white);
        name.setTextColor(getResources().getColor(android.R.color.black));
        desc.setTextColor(getResources().getColor(android.R.color.black));
        cashBackRate.setTextColor(getResources().getColor(android.R.color.black));
    }
}
