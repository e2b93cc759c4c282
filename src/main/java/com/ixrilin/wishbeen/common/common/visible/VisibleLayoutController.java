/*
 * Watches the scroll position of a list-like view or a ScrollView. When the content moves far
 * enough in one direction, it shows or hides every registered VisibleLayout and returns which
 * action it took. Layouts registered with the flag set hide as content scrolls down and show as it
 * scrolls up; layouts without it start hidden and do the opposite. Both setVisibility overloads
 * compare against previous values kept in fields between calls, so each controller should be fed
 * by a single scrolling source.
 */
package com.ixrilin.wishbeen.common.common.visible;

import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VisibleLayoutController {

    /**
     * Return codes of both setVisibility overloads: layouts were told to show, told to hide, or
     * left alone.
     */
    public static final int ACTION_BAR_SHOW   = 1;
    public static final int ACTION_BAR_HIDE   = 2;
    public static final int ACTION_BAR_NONE   = 0;
    /**
     * Minimum movement in pixels, computed once at class load from 20 and the application context,
     * so that context must exist before this class is first used.
     */
    private static      int mSensitivity      = Utils.getPixelFormDp(BaseWishBeenApplication.context, 20.0F);
    /**
     * Top of the passed view at the last recorded call; -1 before the first call and after any
     * call made while disabled.
     */
    private             int mPrevChildTop;
    private             int mPrevFirstVisibleItem;
    /**
     * Scroll Y of the last call that triggered show or hide; small moves do not update it, so they
     * add up until they pass mSensitivity.
     */
    private             int mPrevY;
    // Each entry: {hide on scroll down (Boolean), layout (VisibleLayout)}
    private List<Object[]> mListLayout = new ArrayList<>();
    private boolean mIsEnabled = true;
    /**
     * False until a scroll triggers something; it reflects the last scrollUp or scrollDown, not
     * each layout's actual state.
     */
    private boolean mIsVisible;

    public VisibleLayoutController() {
        mPrevFirstVisibleItem = 0;
        mPrevChildTop = -1;
    }

    public void addVisibleAlphaLayout(VisibleLayout layout) {
        addVisibleLayout(layout, true);
    }

    public void addVisibleLayout(VisibleLayout layout) {
        addVisibleLayout(layout, true);
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void scrollDown() {
        // Flagged layouts hide and unflagged ones show; each layout ignores a request that would
        // not change its state.
        for (int i = 0; i < mListLayout.size(); i++) {
            Object[] obj = mListLayout.get(i);
            boolean scrollDown = (Boolean) obj[0];
            if (scrollDown) ((VisibleLayout) obj[1]).hide();
            else ((VisibleLayout) obj[1]).show();
        }
        mIsVisible = false;
    }

    public void scrollUp() {
        for (int i = 0; i < mListLayout.size(); i++) {
            Object[] obj = mListLayout.get(i);
            boolean scrollDown = (Boolean) obj[0];
            if (scrollDown) ((VisibleLayout) obj[1]).show();
            else ((VisibleLayout) obj[1]).hide();
        }
        mIsVisible = true;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    /**
     * Example: previous item 3 and new item 5 gives scrollDown and HIDE. With the same item, a
     * previous top of -10, a new top of -40 and a sensitivity of 50 px, the difference 30 is too
     * small, so it returns NONE and keeps -10 for the next comparison.
     */
    public int setVisibility(View listView, int visibleItem) {
        int actionBar = ACTION_BAR_NONE;
        int childTop = -1;
        if (mIsEnabled) {
            if (listView == null) return ACTION_BAR_NONE;

            childTop = listView.getTop();
            // At the first item with its top not above zero the content is at its start, so
            // layouts are shown; the early return stores no previous values.
            if (visibleItem == 0 && childTop >= 0) {
                scrollUp();
                return ACTION_BAR_SHOW;
            } else if (visibleItem > mPrevFirstVisibleItem) {
                scrollDown();
                actionBar = ACTION_BAR_HIDE;
            } else if (visibleItem < mPrevFirstVisibleItem) {
                scrollUp();
                actionBar = ACTION_BAR_SHOW;
            } else {
                // Returns before the stored values are updated, so a slow drag within one item is
                // measured from the last recorded top.
                if (Math.abs(childTop - mPrevChildTop) < mSensitivity) return ACTION_BAR_NONE;
                if (childTop < mPrevChildTop) {
                    scrollDown();
                    actionBar = ACTION_BAR_HIDE;
                } else if (childTop > mPrevChildTop) {
                    scrollUp();
                    actionBar = ACTION_BAR_SHOW;
                }
            }
        }
        // Also runs while disabled, recording the item and a top of -1, so re-enabling compares
        // against recent positions.
        mPrevFirstVisibleItem = visibleItem;
        mPrevChildTop = childTop;
        return actionBar;
    }

    public void addVisibleLayout(VisibleLayout layout, boolean isUseScrollDown) {
        if (layout == null) return;
        // Unflagged layouts start hidden both on screen and in their own flag, so the first
        // scrollDown can show them.
        if (!(isUseScrollDown)) {
            layout.setVisibility(View.INVISIBLE);
            layout.setVisible(false);
        }
        mListLayout.add(new Object[]{isUseScrollDown, layout});
    }

    /**
     * Here visibleItem is the ScrollView's current scroll Y rather than an item index.
     */
    public int setVisibility(ScrollView listView, int visibleItem) {
        int actionBar = ACTION_BAR_NONE;

        // Ignores downward moves while the scroll is still inside the top padding; on SDK levels
        // above 21 this applies only when clipToPadding is off.
        if (Build.VERSION.SDK_INT > 21) {
            if (!listView.getClipToPadding() && listView.getPaddingTop() > visibleItem && mPrevY < visibleItem)
                return ACTION_BAR_NONE;
        } else if (listView.getPaddingTop() > visibleItem && mPrevY < visibleItem)
            return ACTION_BAR_NONE;

        // Example with a sensitivity of 50 px: previous 100, now 130 gives 30, so NONE and 100 is
        // kept; later 160 gives 60, so HIDE and 160 is stored.
        int deltaY = visibleItem - mPrevY;
        if (Math.abs(deltaY) < mSensitivity)
            return ACTION_BAR_NONE;
        if (deltaY > 0) {
            scrollDown();
            actionBar = ACTION_BAR_HIDE;
        } else {
            scrollUp();
            actionBar = ACTION_BAR_SHOW;
        }
        mPrevY = visibleItem;
        return actionBar;
    }
}
