/*
 * Builds a settings row in code as a horizontal LinearLayout: an icon, a title stretched by weight
 * over the free width, an optional value text, and a text view that serves as the switch. setValue
 * fills all of these at once and ends in setOn, which keeps mIsOn, the switch's selected state and
 * its ON/OFF label in step.
 */
package com.ixrilin.wishbeen.common.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * A row of the settings: an icon, a title, a value, and an on/off switch that shows the state the
 * screen sets; the screen decides what a tap does.
 */
public class SettingMenuButton extends LinearLayout {
    private final ImageView mImgIcon;
    private final TextView mTxtTitle;
    private final TextView mTxtValue;
    /**
     * A plain TextView, not a switch widget: its look comes from the state_toggle background
     * following the selected state, and setOn sets its label.
     */
    private final TextView mSwitch;
    /**
     * Only setOn writes it, so it always matches the switch's selected state.
     */
    private boolean mIsOn;

    public SettingMenuButton(Context context) {
        this(context, null);
    }

    public SettingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16dp around the row. The title's left gap and the switch's sides use half of that (8dp),
        // and the switch's top and bottom a quarter (4dp).
        int padding = Utils.getPixelFormDp(context, 16);
        setPadding(padding, padding, padding, padding);
        mImgIcon = new ImageView(context);
        addView(mImgIcon, new LayoutParams(Utils.getPixelFormDp(context, 24), Utils.getPixelFormDp(context, 24)));
        mTxtTitle = new TextView(context);
        mTxtTitle.setTextColor(getResources().getColor(R.color.font_default));
        mTxtTitle.setPadding(padding / 2, 0, 0, 0);
        // Width 0 with weight 1 lets the title take the width that the icon, value and switch
        // leave over, which pushes them to the right edge.
        addView(mTxtTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTxtValue = new TextView(context);
        mTxtValue.setTextColor(getResources().getColor(R.color.font_default_02));
        addView(mTxtValue);
        mSwitch = new TextView(context);
        mSwitch.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
        mSwitch.setBackgroundResource(R.drawable.state_toggle);
        addView(mSwitch);
        // Every row starts at OFF, so the switch has a label and background before setValue runs.
        setOn(false);
    }

    public void setValue(int iconResId, String title, boolean isOn) {
        // Shorthand for a switch row with no value text and the switch shown.
        setValue(iconResId, title, null, true, isOn);
    }

    /**
     * iconResId -1 shows no icon; without a switch the row shows value instead.
     */
    public void setValue(int iconResId, String title, String value, boolean hasSwitch, boolean isOn) {
        if (iconResId == -1) {
            mImgIcon.setVisibility(GONE);
        } else {
            mImgIcon.setVisibility(VISIBLE);
            mImgIcon.setImageResource(iconResId);
        }
        mTxtTitle.setText(title);
        mTxtValue.setText(value);
        // Only a null value removes the text from the layout; an empty string keeps it visible.
        mTxtValue.setVisibility(value == null ? GONE : VISIBLE);
        mSwitch.setVisibility(hasSwitch ? VISIBLE : GONE);
        setOn(isOn);
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setOn(boolean isOn) {
        mIsOn = isOn;
        mSwitch.setSelected(isOn);
        mSwitch.setText(isOn ? "ON" : "OFF");
    }
}
