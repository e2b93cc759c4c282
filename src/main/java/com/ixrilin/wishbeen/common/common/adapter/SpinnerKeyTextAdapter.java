/*
 * Spinner adapter over an ordered map from key to label. Positions follow the map's insertion
 * order: getItem returns the key at a position, and getView shows the label in the txt_text view
 * of the item layout. getIndex maps a key back to its position, so a stored key can be turned into
 * a spinner selection.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

import java.util.LinkedHashMap;

public class SpinnerKeyTextAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    private int mResItemLayoutId = R.layout.spinner_item_default;
    /**
     * Insertion order is what ties positions to keys. Re-adding an existing key replaces its label
     * but keeps its position.
     */
    private LinkedHashMap<Object, String> mMapItems;

    public SpinnerKeyTextAdapter(Context context) {
        mContext = context;

        mMapItems = new LinkedHashMap<>();
    }

    public SpinnerKeyTextAdapter(Context context, int resItemLayoutId) {
        this(context);

        mResItemLayoutId = resItemLayoutId;
    }

    public void addItem(Object key, String text) {
        mMapItems.put(key, text);
    }

    @Override
    public int getCount() {
        return mMapItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Copies all keys into an array on each call, so the cost grows with the map size.
        return mMapItems.keySet().toArray()[i];
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup itemLayout = null;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with a null parent means the layout's own root layout parameters are not
            // applied.
            itemLayout = (ViewGroup) inflater.inflate(mResItemLayoutId, null);
        } else {
            itemLayout = (ViewGroup) convertView;
        }

        TextView textView = (TextView) itemLayout.findViewById(R.id.txt_text);
        // Values iterate in the same order as keys, so the label shown at a position belongs to
        // the key getItem returns there.
        String text = mMapItems.values().toArray()[position].toString();
        textView.setText(text);

        return itemLayout;
    }

    public void setItems(LinkedHashMap<Object, String> items) {
        // The map is kept by reference, so later addItem calls also write into the caller's map.
        mMapItems = items;
    }

    /**
     * Null gives 0, the first entry, and a key not in the map gives -1. For example, with keys
     * "a", "b", "c", getIndex("c") returns 2.
     */
    public int getIndex(Object value) {
        if(value == null) return 0;

        Object[] keys = mMapItems.keySet().toArray();

        for(int i = 0 ; i < keys.length ; i++) {
            Object key = keys[i];

            if(key.equals(value)) {
                return i;
            }
        }

        return -1;
    }
}
