/*
 * Renders the hotel search's rooms from the shared HotelTools.getRooms() array, one row per room
 * plus an add row at the end, and rebuilds each row's child views on every bind. Each button
 * writes straight into the room's ObjectNode (adults, children, ages) or calls
 * HotelTools.addRoom/removeRoom, then calls notifyDataSetChanged so every row redraws from the
 * updated data. Counters clamp each value to fixed limits, and the children counter keeps the ages
 * array the same length as the child count.
 */
package com.ixrilin.wishbeen.common.hotel;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The rooms of the hotel search, one row each: adults, children and each child's age, with a row
 * at the end that adds a room. Every change is written into HotelTools.getRooms() at once.
 */
public class RoomInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_ADD = 1;
    /**
     * The add button is disabled once this many rooms exist.
     */
    private static final int MAX_ROOMS = 8;
    private static final int MAX_ADULTS = 8;
    private static final int MAX_CHILDREN = 4;
    /**
     * Each child's age counter runs from 0 to this value.
     */
    private static final int MAX_CHILD_AGE = 17;
    private final BaseActivity mActivity;

    public RoomInfoAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        // One extra position for the add row after the last room.
        return HotelTools.getRooms().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the room count, the last one, is the add row.
        return position < HotelTools.getRooms().size() ? TYPE_ROOM : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getPixelFormDp(mActivity, 16);
        // 16 dp on the sides and half that above and below each row.
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A plain holder is enough, because every view inside is built in onBindViewHolder.
        return new RecyclerView.ViewHolder(layout) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout layout = (LinearLayout) holder.itemView;
        // Holders are reused, so the previous row's views are removed first; otherwise contents
        // would pile up on rebind.
        layout.removeAllViews();
        if (getItemViewType(position) == TYPE_ADD) {
            Button add = new Button(mActivity);
            add.setText("+ " + mActivity.getString(R.string.rooms));
            // With 8 rooms the button is disabled, so addRoom is not reached from here beyond the
            // limit.
            add.setEnabled(HotelTools.getRooms().size() < MAX_ROOMS);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelTools.addRoom();
                    notifyDataSetChanged();
                }
            });
            layout.addView(add);
            return;
        }
        // The index is captured at bind time. Because every change calls notifyDataSetChanged, all
        // rows rebind and the captured indexes stay current after a removal.
        final int roomIndex = position;
        final ObjectNode room = (ObjectNode) HotelTools.getRooms().get(roomIndex);
        LinearLayout title = new LinearLayout(mActivity);
        TextView name = text(mActivity.getString(R.string.rooms) + " " + (roomIndex + 1));
        title.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The remove button appears only when there is more than one room, so this screen cannot
        // remove the last room.
        if (HotelTools.getRooms().size() > 1) {
            Button remove = new Button(mActivity);
            remove.setText("-");
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelTools.removeRoom(roomIndex);
                    notifyDataSetChanged();
                }
            });
            title.addView(remove);
        }
        layout.addView(title);
        // Adults run from 1 to 8, so a room always keeps at least one adult.
        layout.addView(counter(mActivity.getString(R.string.adult), room.path("adults").asInt(), 1, MAX_ADULTS, new Change() {
            @Override
            public void set(int value) {
                room.put("adults", value);
            }
        }));
        layout.addView(counter(mActivity.getString(R.string.children), room.path("children").asInt(), 0, MAX_CHILDREN, new Change() {
            @Override
            public void set(int value) {
                room.put("children", value);
                // Keeps ages in step with the count. Going from 2 to 3 children appends an age of
                // 0; going from 3 to 2 drops the last age. This relies on the room already holding
                // an "ages" array.
                ArrayNode ages = (ArrayNode) room.get("ages");
                while (ages.size() < value) ages.add(0);
                while (ages.size() > value) ages.remove(ages.size() - 1);
            }
        }));
        // Read after the children counter is set up; each entry gets its own age counter row.
        final ArrayNode ages = (ArrayNode) room.get("ages");
        for (int i = 0; i < ages.size(); i++) {
            final int childIndex = i;
            layout.addView(counter(mActivity.getString(R.string.children) + " " + (i + 1), ages.get(i).asInt(), 0, MAX_CHILD_AGE, new Change() {
                @Override
                public void set(int value) {
                    // Replaces only this child's entry; the other ages are left as they are.
                    ages.set(childIndex, ages.numberNode(value));
                }
            }));
        }
    }

    /**
     * Receives the already clamped value from a counter and stores it in the room.
     */
    private interface Change {
        void set(int value);
    }

    private TextView text(String value) {
        TextView view = new TextView(mActivity);
        view.setText(value);
        view.setTextColor(mActivity.getResources().getColor(R.color.font_default));
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    /**
     * A label with - and + buttons that keep the value between min and max.
     */
    private View counter(String label, int value, final int min, final int max, final Change change) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(text(label), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button minus = new Button(mActivity);
        minus.setText("-");
        minus.setEnabled(value > min);
        final TextView count = text(String.valueOf(value));
        Button plus = new Button(mActivity);
        plus.setText("+");
        plus.setEnabled(value < max);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener and are told apart by their "+" label. The
                // current value is read from the count text. Example: with 3 shown and a max of 4,
                // "+" gives 4, and the rebind then disables "+".
                int current = Integer.parseInt(count.getText().toString());
                int next = Math.max(min, Math.min(max, current + ("+".equals(((Button) v).getText().toString()) ? 1 : -1)));
                change.set(next);
                // The redraw refreshes the count, the enabled state of the buttons and, after a
                // children change, the number of age rows.
                notifyDataSetChanged();
            }
        };
        minus.setOnClickListener(listener);
        plus.setOnClickListener(listener);
        row.addView(minus);
        row.addView(count);
        row.addView(plus);
        return row;
    }
}
