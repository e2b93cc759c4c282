/*
 * A short, centered toast whose whole view is one of two inflated layouts, chosen by the Type
 * given to the constructor: WISH or BEEN. Nothing is filled in beyond what the layout itself
 * contains.
 */
package com.ixrilin.wishbeen.common.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixrilin.wishbeen.R;

public class WishBeenToast extends Toast {
    public View mView;
    public Context mContext;

    public enum Type {
        WISH,
        BEEN
    }

    public WishBeenToast(Context context, Type type) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only WISH and BEEN are handled, so the type decides which layout becomes mView.
        if (type == Type.WISH) {
            mView = inflater.inflate(R.layout.layout_spot_wish_toast, null);
        } else if (type == Type.BEEN) {
            mView = inflater.inflate(R.layout.layout_spot_been_toast, null);
        }
    }

    /**
     * Gravity, duration and view are set at show time, overriding any values the caller set
     * earlier.
     */
    @Override
    public void show() {
        super.setGravity(Gravity.CENTER, 0, 0);
        super.setDuration(Toast.LENGTH_SHORT);
        super.setView(mView);
        super.show();
    }
}
