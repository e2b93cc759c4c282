/*
 * A list view used as a scrolling picker. setData wraps the strings in PickerAdapter and registers
 * the picker as its own scroll listener. When scrolling stops, onScrollStateChanged snaps to a row
 * through the throttled setSelection. That call posts a handler message, and updateFocusedItem
 * then marks the row two or three children down as selected. While scrolling, every visible
 * highlight is cleared. The position reported to OnPickerSelectedListener is the snapped top row
 * plus 2.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.view.ExtListView;

import java.util.ArrayList;

public class WishbeenPicker extends ExtListView implements AbsListView.OnScrollListener {

    private Context mContext;
    private PickerAdapter mAdapter;
    private OnPickerSelectedListener mOnPickerSelectedListener;
    private long selectionTime = 0;
    /**
     * Milliseconds, used both as the minimum gap between accepted setSelection calls and as the
     * retry delay in updateFocusedItem.
     */
    private final long interval = 100 ;
    /**
     * Every constructor installs a callback that runs updateFocusedItem for each message, whatever
     * its contents.
     */
    public Handler handler;

    public interface OnPickerSelectedListener {
        public void OnSelectedPosition(int position);
    }

    public WishbeenPicker(Context context) {
        super(context);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                updateFocusedItem();
                return false;
            }
        });
        init(context);
    }

    public WishbeenPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                updateFocusedItem();
                return false;
            }
        });
        init(context);
    }

    public WishbeenPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                updateFocusedItem();
                return false;
            }
        });
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * This is the only place the adapter and the scroll listener are set, so onScrollStateChanged
     * relies on setData having been called first.
     */
    public void setData(ArrayList<String> items) {
        mAdapter = new PickerAdapter(items);
        setAdapter(mAdapter);
        setOnScrollListener(this);
    }

    public void setOnPickerSelectedListener(OnPickerSelectedListener l) {
        mOnPickerSelectedListener = l;
    }

    /**
     * Calls within 100 ms of the last accepted one are dropped entirely, with no scroll and no
     * highlight. Because selectionTime starts at 0, the first call goes through.
     */
    @Override
    public void setSelection(int position) {
        long time = SystemClock.elapsedRealtime();
        if(time-selectionTime > interval) {
            selectionTime = time;
            super.setSelection(position);
            handler.sendEmptyMessage(0);
        }
    }

    private void updateFocusedItem(){

        int index = 0;
        try {
            // Child indexes count from the first visible row. If more than half of that row is
            // above the top, the highlighted row is child 3 rather than child 2.
            if (getChildAt(0).getY() + getChildAt(0).getHeight() / 2 < 0) {
                index = 3;
            } else {
                index = 2;
            }

            PickerAdapter.BaseViewHolder holder = (PickerAdapter.BaseViewHolder)getChildAt(index).getTag();
            holder.txtItem.setSelected(true);
        }catch(Exception e) {
            // Any failure, such as the rows not being laid out yet, retries after 100 ms, and it
            // keeps retrying until the highlight succeeds.
            handler.sendEmptyMessageDelayed(0, interval);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if(scrollState == SCROLL_STATE_IDLE) {

            // Snaps to the nearest row. For example, with 15 items and first visible row 10 more
            // than half hidden, the index becomes 11. Since 11 + 4 >= 15 it drops back to 10, the
            // list selects 10, and 12 is reported.
            int index = getFirstVisiblePosition();
            if(view.getChildAt(0).getY() + view.getChildAt(0).getHeight() / 2 < 0){
                index++;
            }
            if(index + 4 >= mAdapter.getCount()){
                index--;
            }
            setSelection(index);

            if(mOnPickerSelectedListener != null) {
                mOnPickerSelectedListener.OnSelectedPosition(index + 2);
            }
        }else{
            // Clears the selected state on every visible row so that no highlight remains while
            // the list moves.
            int size = view.getChildCount();
            for(int i=0; i<size; i++) {
                PickerAdapter.BaseViewHolder holder = (PickerAdapter.BaseViewHolder)view.getChildAt(i).getTag();
                holder.txtItem.setSelected(false);
            }
        }
    }

    public class PickerAdapter extends BaseAdapter {
        public ArrayList<String> mItems;

        public PickerAdapter(ArrayList<String> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseViewHolder holder = null;
            // Views are recycled through the holder stored as the row's tag. updateFocusedItem and
            // onScrollStateChanged read that same tag.
            if (convertView == null) {
                holder = new BaseViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_date_picker_item, null);
                holder.txtItem = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (BaseViewHolder) convertView.getTag();
            }

            holder.txtItem.setText(mItems.get(position));
            // The text view carries its adapter position as its tag.
            holder.txtItem.setTag(Integer.valueOf(position));
            return convertView;
        }

        public class BaseViewHolder {
            public TextView txtItem;
        }
    }
}
