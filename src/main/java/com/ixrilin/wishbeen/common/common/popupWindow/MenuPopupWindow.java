/*
 * A popup whose content is a vertical list of TextViews built from a SparseArray of menus.
 * setMenus rebuilds the list, and tapping an entry closes the popup before its key reaches the
 * listener. show opens the popup below the anchor; showToTop first measures the list so it can
 * open above it.
 */
package com.ixrilin.wishbeen.common.common.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * A popup list of menus; a tap gives the menu's key to the listener and closes the popup.
 */
public class MenuPopupWindow extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mLayoutMenus;
    private DefaultEventListener<Integer> mOnMenuClickListener;

    public MenuPopupWindow(Context context) {
        super(context);
        mContext = context;
        mLayoutMenus = new LinearLayout(context);
        mLayoutMenus.setOrientation(LinearLayout.VERTICAL);
        setContentView(mLayoutMenus);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // With a background set, these let a tap outside the popup or the back key close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setMenus(SparseArray<String> menus) {
        // Calling setMenus again replaces the entries instead of adding to them.
        mLayoutMenus.removeAllViews();
        int padding = Utils.getPixelFormDp(mContext, 14);
        for (int i = 0; i < menus.size(); i++) {
            // Each entry reports its key, not its index: with keys 3 "Edit" and 7 "Delete",
            // tapping Delete gives 7.
            final int key = menus.keyAt(i);
            TextView menu = new TextView(mContext);
            menu.setText(menus.valueAt(i));
            menu.setTextColor(mContext.getResources().getColor(R.color.font_default));
            // With padding at 14 dp, each entry gets 28 dp at its sides and 14 dp above and below.
            menu.setPadding(padding * 2, padding, padding * 2, padding);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, and it closes even with no
                    // listener set.
                    dismiss();
                    if (mOnMenuClickListener != null) mOnMenuClickListener.onEvent(key);
                }
            });
            mLayoutMenus.addView(menu);
        }
    }

    public void setOnMenuClickListener(DefaultEventListener<Integer> listener) {
        mOnMenuClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Opens above the anchor, offsetDp higher than its top.
     */
    public void showToTop(View anchor, float offsetDp) {
        // The popup is not shown yet, so its height is measured here with no limit.
        mLayoutMenus.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: anchor 48 px, list 300 px, offset 3 dp at density 2 (6 px) gives y = -354, so
        // the popup's bottom lies 6 px above the anchor's top.
        int y = -(anchor.getHeight() + mLayoutMenus.getMeasuredHeight() + Utils.getPixelFormDp(mContext, offsetDp));
        showAsDropDown(anchor, 0, y);
    }
}
