/*
 * Wraps a TimeTableItemView card and two hidden text actions for one event row of the plan list.
 * setData passes the event and its height in slots to the card. It shows add-post only in edit
 * mode for a SpotInfo, and in edit mode gives the card a long-press menu to move or delete the
 * event. Every action goes back to the PlanDetailActivity. setDetailVisible only stores a flag
 * that the next setData reads. setIsLastView also stores a flag for setData but toggles the card's
 * last line at once.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * An event row of a plan: its card in the time table, folded to one cell while the details are
 * hidden, and in edit mode its add-post and add-spot buttons.
 */
public class PlanDetailItemEventView extends LinearLayout {
    private final PlanDetailActivity mActivity;
    private final TimeTableItemView mTimeTable;
    private final TextView mTvAddPost;
    /**
     * Starts true, so the card uses the event's duration until setDetailVisible(false) is followed
     * by setData.
     */
    private boolean mIsDetailVisible = true;
    private boolean mIsLastView;

    public PlanDetailItemEventView(Context context) {
        super(context);
        // The context must be a PlanDetailActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (PlanDetailActivity) context;
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTimeTable = new TimeTableItemView(context);
        addView(mTimeTable, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvAddPost = new TextView(context);
        mTvAddPost.setId(R.id.tv_add_post);
        int padding = Utils.getPixelFormDp(context, 8);
        mTvAddPost.setPadding(padding * 2, padding, padding, padding);
        mTvAddPost.setTextColor(getResources().getColor(R.color.default_enable));
        mTvAddPost.setVisibility(GONE);
        addView(mTvAddPost);
        // Starts GONE, and nothing here shows it. It carries the same id as the add-spot text in
        // the day row.
        TextView addSpot = new TextView(context);
        addSpot.setId(R.id.view_add_spot);
        addSpot.setText(R.string.title_add_spot);
        addSpot.setPadding(padding * 2, padding, padding, padding);
        addSpot.setTextColor(getResources().getColor(R.color.default_enable));
        addSpot.setVisibility(GONE);
        addView(addSpot);
    }

    public void setData(final EventInfo info) {
        // The card's height in slots: the event's duration while details are shown, otherwise 1.
        // For example, a duration of 4 gives 4 when shown and 1 when hidden.
        int height = mIsDetailVisible ? info.getDuration() : 1;
        // Passes 1 in online mode and 0 otherwise. Card taps come back through the listener and
        // are replayed as a click on this row by performClick.
        mTimeTable.setData(info, mActivity.isOnlineMode ? 1 : 0, height, mIsLastView, 0, new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer position) {
                performClick();
            }
        });
        // The listener is set in every case; only the visibility decides whether add-post can be
        // tapped.
        mTvAddPost.setVisibility(mActivity.isEditMode && info instanceof SpotInfo ? VISIBLE : GONE);
        mTvAddPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mActivity.onAddPost(info);
            }
        });
        android.view.View card = mTimeTable.findViewById(R.id.layout_time_item);
        // Outside edit mode the long-click listener is set to null, so a recycled row does not
        // keep the menu from an earlier bind.
        card.setOnLongClickListener(!mActivity.isEditMode ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                showEditMenu(v, info);
                return true;
            }
        });
    }

    /**
     * In edit mode an event is moved to another time or taken out of the plan.
     */
    private void showEditMenu(android.view.View anchor, final EventInfo info) {
        // Menu key 0 moves the event and key 1 deletes it. The listener treats any key other than
        // 0 as delete.
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, getResources().getString(R.string.plan_menu_move_time));
        menus.put(1, getResources().getString(R.string.post_menu_delete));
        MenuPopupWindow popup = new MenuPopupWindow(getContext());
        popup.setMenus(menus);
        popup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer menu) {
                if (menu == 0) mActivity.onMoveEvent(info);
                else mActivity.onDeleteEvent(info);
            }
        });
        popup.show(anchor);
    }

    public void setDetailVisible(boolean isDetailVisible) {
        mIsDetailVisible = isDetailVisible;
    }

    public void setIsLastView(boolean isLastView) {
        mIsLastView = isLastView;
        // When the card has no R.id.line_last view, only the stored flag changes.
        android.view.View lineLast = mTimeTable.findViewById(R.id.line_last);
        if (lineLast != null) lineLast.setVisibility(isLastView ? VISIBLE : GONE);
    }
}
