/*
 * Shows the heading for a group of cash-back partners. The constructor inflates the layout and
 * finds the single name text view once. setData writes the object's "name" value into that view.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class CashBackPartnerGroupItemView extends BaseView {

    private RobotoTextView groupName;

    public CashBackPartnerGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashBackPartnerGroupItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cash_back_partner_group, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        groupName = (RobotoTextView)findViewById(R.id.group_name);
    }

    /**
     * A missing "name" key gives an empty heading rather than keeping the previous text, so a
     * reused instance is fully rebound. data itself must not be null.
     */
    public void setData(JsonNode data) {

        String name = "";

        JsonNode nameJson = data.get("name");
        if (nameJson != null) {
            name = nameJson.asText();
        }

        groupName.setText(name);
    }
}
