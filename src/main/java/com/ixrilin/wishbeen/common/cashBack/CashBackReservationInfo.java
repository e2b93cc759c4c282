/*
 * One labelled input for a reservation detail in a cash-back request. setData takes a field
 * description with "name" and "type", shows the name followed by " :", stores the type and clears
 * the input. checkData validates the typed text according to that type, and getData returns the
 * text unchanged. setData must run before checkData, since type is set only there.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashBackReservationInfo extends BaseView {

    private RobotoTextView fieldName;
    private EditText field;
    private int fieldNumber;
    private String type;
    private String fieldNameText;

    public CashBackReservationInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashBackReservationInfo(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_reservation_info, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fieldName = (RobotoTextView)findViewById(R.id.field_name);
        field = (EditText)findViewById(R.id.field);
    }

    /**
     * Returns null when the input is acceptable, otherwise an error message that starts with the
     * label. For the "DATE" type the text must parse with the yyyy-MM-dd pattern. Lenient parsing
     * is off, so day 30 of February fails instead of rolling into March. Any other type needs only
     * non-empty text.
     */
    public String checkData() {
        if (type.equals("DATE")) {
            String inputFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
            Date inputDate = null;
            try {
                sdf.setLenient(false);
                inputDate = sdf.parse(getData());
            } catch (ParseException e) {}
            if (inputDate == null) {
                return fieldNameText + (getContext().getText(R.string.invalid_field).toString());
            }
        } else {
            if (getData() == null || getData().equals("")) {
                return fieldNameText + getContext().getText(R.string.input_field).toString();
            }
        }

        return null;
    }

    public String getData() {
        return field.getText().toString();
    }

    /**
     * Both "name" and "type" must be present, because get returns null for a missing key and
     * asText is called on the result directly. The stored label includes the trailing " :", so
     * error messages from checkData start with it too.
     */
    public void setData(int fieldNumber, JsonNode data) {
        String fieldNameString = data.get("name").asText() + " :";
        String typeString = data.get("type").asText();
        fieldName.setText(fieldNameString);
        fieldNameText = fieldNameString;
        type = typeString;
        field.setText("");
        this.fieldNumber = fieldNumber;
    }
}
