/*
 * Shows one row of point history. init inflates view_wishbeen_point into this view at full width
 * and wrap height and keeps its four text views. setData copies the date, point change,
 * description and running total from a JSON node into them.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class WishBeenPointItemView extends BaseView {

    private RobotoTextView date;
    private RobotoTextView incPoint;
    private RobotoTextView desc;
    private RobotoTextView totalPoint;

    public WishBeenPointItemView(Context context) {
        super(context);
        init();
    }

    public WishBeenPointItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the row is built the same way whether it is created in code
     * or from XML.
     */
    private void init() {
        LayoutInflater inflater =  LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_wishbeen_point, this, true);
        // Rows made by the adapter in code get no params from a layout file, so full width and
        // wrap height are set here.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView) this.findViewById(R.id.date);
        incPoint = (RobotoTextView) this.findViewById(R.id.inc_point);
        desc = (RobotoTextView) this.findViewById(R.id.desc);
        totalPoint = (RobotoTextView) this.findViewById(R.id.total_point);
    }

    /**
     * Missing fields fall back to defaults instead of failing: empty text for the date and
     * description, and "0.00 P" for both point values. A present point field gets " P" appended,
     * e.g. formattedIncWbp "1,200" shows as "1,200 P".
     */
    public void setData(JsonNode data) {

        String currentDate = "";
        if (data.get("formattedDate") != null) {
            currentDate = data.get("formattedDate").asText();
        }

        String currentInPoint = "0.00 P";
        if (data.get("formattedIncWbp") != null) {
            currentInPoint = data.get("formattedIncWbp").asText() + " P";
        }

        String currentDesc = "";
        if (data.get("pointDetail") != null) {
            currentDesc = data.get("pointDetail").asText();
        }

        String currentTotalPoint = "0.00 P";
        if (data.get("formattedTotalWbp") != null) {
            currentTotalPoint = data.get("formattedTotalWbp").asText() + " P";
        }

        date.setText(currentDate);
        incPoint.setText(currentInPoint);
        desc.setText(currentDesc);
        totalPoint.setText(currentTotalPoint);
    }
}
