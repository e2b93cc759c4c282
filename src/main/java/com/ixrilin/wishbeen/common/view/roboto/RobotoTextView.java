/*
 * Applies a typeface loaded from a font asset whose path is kept in a string resource: the regular
 * face unless the layout names another through the RobotoView attributes. Each constructor settles
 * the resource id first and then calls init, so the face is set when the view is built.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class RobotoTextView extends TextView {
    /**
     * A string resource id that holds a font path, not the font itself.
     */
    private int mResTypeFace = R.string.roboto_regular;

    public RobotoTextView(final Context context) {
        super(context);
        init();
    }

    public RobotoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoView);
        // A missing attribute yields -1, which falls back to the regular face.
        final int typefaceId = a.getResourceId(0, -1);
        if (typefaceId != -1) mResTypeFace = typefaceId;
        a.recycle();
        init();
    }

    private void init() {
        setTypeFace(mResTypeFace);
    }

    /**
     * typeFace names a string resource holding the asset path of the face.
     */
    public void setTypeFace(int typeFace) {
        String fontPath = getContext().getString(typeFace);
        // The layout editor shows the default face, because the font is loaded from assets only at
        // run time; each call loads a new Typeface.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
        }
    }
}
