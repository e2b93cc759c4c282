/*
 * Renders one cash-back request row with five text fields: request date, reservation info, request
 * state, cash-back amount and payment date. The constructor inflates the layout into this view and
 * caches the five views. setData copies five preformatted strings from a JSON object into them, so
 * the adapter in CashBackRequestsView can rebind the same instance to different rows.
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

public class CashBackRequestItemView extends BaseView {

    private RobotoTextView requestDate;
    private RobotoTextView reservationInfo;
    private RobotoTextView requestState;
    private RobotoTextView cashback;
    private RobotoTextView paymentDate;

    public CashBackRequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashBackRequestItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_cash_back_request, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        requestDate = (RobotoTextView)findViewById(R.id.request_date);
        reservationInfo = (RobotoTextView)findViewById(R.id.reservation_info);
        requestState = (RobotoTextView)findViewById(R.id.request_state);
        cashback = (RobotoTextView)findViewById(R.id.cashback);
        paymentDate = (RobotoTextView)findViewById(R.id.payment_date);
    }

    /**
     * Two JSON keys differ from the view names: the request date comes from
     * "formattedRequestedDate" and the amount from "formattedCashBack". Each missing key yields an
     * empty string, so a row never keeps text from the item it showed before. data itself must be
     * non-null.
     */
    public void setData(JsonNode data) {

        String formattedRequestDate = "";
        JsonNode formattedRequestDateJson = data.get("formattedRequestedDate");
        if (formattedRequestDateJson != null) {
            formattedRequestDate = formattedRequestDateJson.asText();
        }

        String formattedReservationInfo = "";
        JsonNode formattedReservationInfoJson = data.get("formattedReservationInfo");
        if (formattedReservationInfoJson != null) {
            formattedReservationInfo = formattedReservationInfoJson.asText();
        }

        String formattedRequestState = "";
        JsonNode formattedRequestStateJson = data.get("formattedRequestState");
        if (formattedRequestStateJson != null) {
            formattedRequestState = formattedRequestStateJson.asText();
        }

        String formattedCashBack = "";
        JsonNode formattedCashbackJson = data.get("formattedCashBack");
        if (formattedCashbackJson != null) {
            formattedCashBack = formattedCashbackJson.asText();
        }

        String formattedPaymentDate = "";
        JsonNode formattedPaymentDateJson = data.get("formattedPaymentDate");
        if (formattedPaymentDateJson != null) {
            formattedPaymentDate = formattedPaymentDateJson.asText();
        }

        requestDate.setText(formattedRequestDate);
        reservationInfo.setText(formattedReservationInfo);
        requestState.setText(formattedRequestState);
        cashback.setText(formattedCashBack);
        paymentDate.setText(formattedPaymentDate);
    }
}
