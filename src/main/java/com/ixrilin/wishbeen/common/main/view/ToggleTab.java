/*
 * A FrameLayout wrapping an inflated TextView that acts as a toggle tab. Checked and activated
 * state both live in the TextView's activated flag, and text, click and state calls are forwarded
 * to it. A tap on the TextView flips that flag first and then notifies the listener given to
 * setOnClickListener, passing this ToggleTab as the view.
 */
package com.ixrilin.wishbeen.common.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class ToggleTab extends FrameLayout {
    private TextView mTxtText;


    /**
     * Held here instead of on the frame, so the TextView's own listener can toggle before this one
     * is called.
     */
    private View.OnClickListener mOnClickListener;

    public boolean isActivated() {
        return mTxtText.isActivated();
    }

    public void setActivated(boolean activated) {
        mTxtText.setActivated(activated);
    }

    /**
     * Reads the same flag as isActivated, so checked and activated can never differ.
     */
    public boolean isChecked() {
        return mTxtText.isActivated();
    }

    public boolean callOnClick() {
        return mTxtText.callOnClick();
    }

    /**
     * Clicking the TextView runs its listener, so programmatic clicks also toggle state and
     * notify.
     */
    public boolean performClick() {
        return mTxtText.performClick();
    }

    /**
     * The listener is only stored, never attached to the frame, so it runs only through the
     * TextView's click handler.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setText(String text) {
        mTxtText.setText(text);
    }

    public void setChecked(boolean checked) {
        mTxtText.setActivated(checked);
    }

    public ToggleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before the attributes are read, so mTxtText exists when setText and
        // setChecked apply them.
        init();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WishbeenToggleButton);

        try {
            // attribute indices within R.styleable.WishbeenToggleButton
            String text = typedArray.getString(2);
            // checked defaults to false when the attribute is absent.
            boolean checked = typedArray.getBoolean(0, false);

            if (text != null) {
                setText(text);
            }

            setChecked(checked);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray even when reading it threw.
            typedArray.recycle();
        }
    }

    public ToggleTab(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_button_toggle, this);

        mTxtText = (TextView) findViewById(R.id.txt_text);

        mTxtText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the outer listener runs, so that listener sees the new
                // value.
                setChecked(!isChecked());
                if (mOnClickListener != null)
                    mOnClickListener.onClick(ToggleTab.this);
            }
        });
    }
}
