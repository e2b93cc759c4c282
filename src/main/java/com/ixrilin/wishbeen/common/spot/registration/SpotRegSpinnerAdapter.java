/*
 * Renders spinner rows whose text color shows whether a value is present, so a form can flag an
 * unfilled choice; each getView call reads the current emptyColor, and the two warning methods
 * change it and ask the adapter to redraw.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Spinner adapter whose row text color depends on whether StringUtils.isEmpty holds for the row's item;
 * setWarning and clearWarning switch which color those rows get.
 */
public class SpotRegSpinnerAdapter extends SpinnerKeyTextAdapter {
    /**
     * Color resource id used for empty rows; getView reads it on every bind, so assigning it
     * directly only takes effect once rows are redrawn.
     */
    public int emptyColor = R.color.font_default_02;

    public SpotRegSpinnerAdapter(Context context) {
        super(context, R.layout.spinner_item_spot_reg);
    }

    public void setWarning() {
        emptyColor = R.color.font_warn;
        notifyDataSetChanged();
    }

    public void clearWarning() {
        emptyColor = R.color.font_default_02;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        String item = (String) getItem(position);
        TextView txtText = view.findViewById(R.id.txt_text);
        // Null and "" both count as empty here.
        if(StringUtils.isEmpty(item)) {
            txtText.setTextColor(ContextCompat.getColor(txtText.getContext(), emptyColor));
        } else {
            txtText.setTextColor(ContextCompat.getColor(txtText.getContext(), R.color.font_default));
        }
        return view;
    }
}
