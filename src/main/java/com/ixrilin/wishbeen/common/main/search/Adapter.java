/*
 * Shows a list of Item rows in a RecyclerView, each inflated from one row layout with an icon and
 * two text lines. The bound Item is stored as the row view's tag, and the row's click handler
 * reads it back and passes it to the listener from setOnItemClickListener. setData only swaps the
 * list, so callers call notifyDataSetChanged themselves.
 */
package com.ixrilin.wishbeen.common.main.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends RecyclerView.Adapter {
    private List<Item> listItems = new ArrayList<>();

    private DefaultEventListener<Item> onItemClickListener;

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        @NonNull
        View itemView = holder.itemView;

        @NonNull
        Item item = listItems.get(position);

        ((ImageView) itemView.findViewById(R.id.img_icon)).setImageResource(item.resIcon);
        ((TextView) itemView.findViewById(R.id.txt_text1)).setText(item.text);
        ((TextView) itemView.findViewById(R.id.txt_text2)).setText(item.desc);

        // The click handler reads the item from this tag at click time, so a recycled row reports
        // the item it was last bound to.
        itemView.setTag(item);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                onItemClickListener.onEvent((Item) v.getTag());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @NonNull
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_search, parent, false);

        // An anonymous holder is enough because binding looks up child views with findViewById on
        // itemView each time.
        return new RecyclerView.ViewHolder(rootView) {

        };
    }

    /**
     * Keeps the given list by reference and does not refresh the view.
     */
    public void setData(List<Item> listItems) {
        this.listItems = listItems;
    }

    public void setOnItemClickListener(DefaultEventListener<Item> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The type tells the click listener how to handle the row, and extra carries the data that
     * this type needs.
     */
    public static class Item {
        public final MainSearchActivity.Type type;

        public final int resIcon;

        public final String text;
        public final String desc;

        public final Object extra;

        public Item(
                @NonNull MainSearchActivity.Type viewType
                , int resIcon
                , String text
                , String desc
                , Object obj
        ) {
            this.type = viewType;

            this.resIcon = resIcon;

            this.text = text;
            this.desc = desc;

            this.extra = obj;
        }
    }
}
