/*
 * Renders one cash-back history row. The constructor inflates a layout into this view and keeps
 * the four text views it contains. setData then copies four preformatted strings from a JSON
 * object into those views, as given, with no parsing. It can be called again on the same instance
 * to show a different row.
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

public class CashBackItemView extends BaseView {

    private RobotoTextView date;
    private RobotoTextView inc;
    private RobotoTextView desc;
    private RobotoTextView total;

    public CashBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
        
    public CashBackItemView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is attached to this view (third argument true) before the lookups below, because
     * findViewById searches only this view's children. The width fills the parent and the height
     * wraps the content.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cash_back, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView)findViewById(R.id.date);
        inc = (RobotoTextView)findViewById(R.id.inc);
        desc = (RobotoTextView)findViewById(R.id.desc);
        total = (RobotoTextView)findViewById(R.id.total);
    }

    /**
     * get returns null for an absent key, and that field then falls back to an empty string. A
     * partial object therefore clears the old text of a reused row instead of leaving it. The data
     * object itself must not be null.
     */
    public void setData(JsonNode data) {
        String formattedDate = "";
        JsonNode formattedDateJson = data.get("formattedDate");
        if (formattedDateJson != null) {
            formattedDate = formattedDateJson.asText();
        }

        String formattedInc = "";
        JsonNode formattedIncJson = data.get("formattedInc");
        if (formattedIncJson != null) {
            formattedInc = formattedIncJson.asText();
        }

        String cashBackDetail = "";
        JsonNode cashBackDetailJson = data.get("cashBackDetail");
        if (cashBackDetailJson != null) {
            cashBackDetail = cashBackDetailJson.asText();
        }

        String formattedTotal = "";
        JsonNode formattedTotalJson = data.get("formattedTotal");
        if (formattedTotalJson != null) {
            formattedTotal = formattedTotalJson.asText();
        }

        date.setText(formattedDate);
        inc.setText(formattedInc);
        desc.setText(cashBackDetail);
        total.setText(formattedTotal);
    }
}
