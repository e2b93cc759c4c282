/*
 * Shows a list of SelectableDialogItem rows, each with an optional icon, text and a radio button,
 * inside a themed AlertDialog. A tapped row becomes the selection, the DefaultEventListener is
 * told, and the dialog closes. The adapter checks the row whose value equals the current
 * selection's value. Items, selection and listener are plain fields that the adapter reads
 * whenever rows are drawn, so setters take effect as rows are next bound.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectableDialog {
    private Context mContext;
    private Dialog mDialog;
    private ListAdapter mAdapter;

    private SelectableDialogItem mSelectedDialogItem;
    private List<SelectableDialogItem> mItems = new ArrayList<SelectableDialogItem>();

    private DefaultEventListener<SelectableDialogItem> mListener;

    public SelectableDialog(Context context) {
        mContext = context;
        mAdapter = new ListAdapter();

        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(0xFFBBBBBB));
        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is stored before the listener runs, so getSelectedDialogItem inside
                // the callback already returns the tapped item.
                mSelectedDialogItem = mItems.get(position);
                mListener.onEvent(mSelectedDialogItem);
                mDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(listView);

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public SelectableDialog(Context context, List<SelectableDialogItem> items) {
        this(context);
        setItems(items);
    }

    /**
     * Linear scan that returns the first item whose value equals the argument, or null if none
     * does. Every item's value must be non-null, since equals is called on it.
     */
    public SelectableDialogItem findDialogItemByValue(Object value) {
        for (int i = 0; i < mItems.size(); i++) {
            SelectableDialogItem selectableDialogItem = mItems.get(i);
            if (selectableDialogItem.value.equals(value)) {
                return selectableDialogItem;
            }
        }
        return null;
    }

    public SelectableDialogItem getSelectedDialogItem() {
        return mSelectedDialogItem;
    }

    /**
     * The list is kept by reference and the adapter reads mItems on every call, so later changes
     * to the passed list appear when rows are next bound.
     */
    public void setItems(List<SelectableDialogItem> items) {
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(DefaultEventListener<SelectableDialogItem> listener) {
        mListener = listener;
    }

    /**
     * Also preselects a row: the adapter checks the row whose value equals this item's value.
     */
    public void setSelectedDialogItem(SelectableDialogItem selectedDialogItem) {
        mSelectedDialogItem = selectedDialogItem;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Serializable list entry. Display text comes from either a string resource or a plain string,
     * an icon of 0 means no icon, and value identifies the item when selections are compared.
     */
    public static class SelectableDialogItem implements Serializable {
        private int resText = -1;
        private String text;
        public int icon;
        public Object value;
        public Object extra;

        /**
         * The resource id wins when it is set and an activity is given; otherwise the plain string
         * is returned, which is null if it was never set.
         */
        public String getText(Activity activity) {
            if (resText != -1 && activity != null) {
                return activity.getString(resText);
            }
            return text;
        }

        public void setText(int res) {
            resText = res;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public class ListAdapter extends BaseAdapter {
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
            ViewHolder holder;
            View view = convertView;
            // A new row is inflated only when no recycled view is offered. Its views are cached in
            // a ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_text_radio, parent, false);

                holder.icon = (ImageView) view.findViewById(R.id.img_icon);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.radio = (RadioButton) view.findViewById(R.id.radio);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SelectableDialogItem item = mItems.get(position);

            // The context is cast to Activity, so this dialog must be created with an Activity.
            holder.text.setText(item.getText((Activity) mContext));
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            if (item.icon != 0) {
                holder.icon.setImageResource(item.icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // The radio reflects value equality with the selection, not object identity, so a
            // selection with an equal value is still shown as checked. Other rows are explicitly
            // unchecked to clear recycled state.
            if (mSelectedDialogItem != null && mSelectedDialogItem.value.equals(item.value)) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }
            return view;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView text;
            public RadioButton radio;
        }
    }
}
