/*
 * An EditText that loads its typeface from an asset whose path is held in a string resource. It
 * also always adds the no-suggestions flag to its input type.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixrilin.wishbeen.R;

public class RobotoEditText extends EditText {
    private int mResTypeFace = R.string.roboto_regular;

    public RobotoEditText(final Context context) {
        super(context);
        init();
    }

    public RobotoEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RobotoView);
        final int typefaceId = a.getResourceId(0, -1);

        // -1 means the RobotoView attribute at index 0 was absent, so the regular face is kept.
        if (typefaceId == -1) mResTypeFace = R.string.roboto_regular;
        else mResTypeFace = typefaceId;
        a.recycle();
        init();
    }

    private void init() {
        setTypeFace(mResTypeFace);
        // ORed in after super has applied any XML inputType, so the existing class and flags are
        // kept.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setTypeFace(int typeFace) {
        String fontPath = getContext().getString(typeFace);
        // The string resource is always resolved, but the asset is loaded only outside the layout
        // editor.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);
        }
    }

}
