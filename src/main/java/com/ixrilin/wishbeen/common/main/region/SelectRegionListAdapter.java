/*
 * Flattens a tree of continents, countries and cities into the body rows of RecycleHFAdapter, with
 * a single header row. setData adds each continent and expands it at once. open inserts an item's
 * children directly after it, and close removes the deeper rows that follow. Each row has a switch
 * showing whether its serviceType is in Initializer's serviceHelper. Switches are locked for
 * default services; toggling one adds or removes the service and sends a service-updated broadcast
 * when the helper reports a change. Item objects carry the open and on state, and rows find them
 * by identity.
 */
package com.ixrilin.wishbeen.common.main.region;

import android.view.LayoutInflater;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.List;

public class SelectRegionListAdapter extends RecycleHFAdapter<Void, SelectRegionListAdapter.Item, Void> {

    /**
     * Tree levels. close compares these values to decide which following rows belong under an
     * item.
     */
    private static final int TYPE_CONTINENT = 1;
    private static final int TYPE_COUNTRY = 2;
    private static final int TYPE_CITY = 3;

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_header, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, Void item, int position, int headerType) {
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int bodyType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, Item item, int position, int bodyType) {
        final Context context = holder.itemView.getContext();

        String item_name = item.name;

        TextView txt_name = holder.itemView.findViewById(R.id.txt_name);
        View img_children_toggle = holder.itemView.findViewById(R.id.img_children_toggle);
        View button = holder.itemView.findViewById(R.id.layout_switch);
        View img_switch = holder.itemView.findViewById(R.id.img_switch);

        switch (item.type) {
            case TYPE_CONTINENT:
                ((ViewGroup.MarginLayoutParams) txt_name.getLayoutParams()).leftMargin = 0;
                break;

            case TYPE_COUNTRY:
                ((ViewGroup.MarginLayoutParams) txt_name.getLayoutParams()).leftMargin = Utils.getPixelFormDp(context, 16);
                break;

            case TYPE_CITY:
                ((ViewGroup.MarginLayoutParams) txt_name.getLayoutParams()).leftMargin = Utils.getPixelFormDp(context, 36);
                break;
        }

        txt_name.setText(item_name);

        // set switch
        WishBeenServiceHelper.Service service = Initializer.getInstance().serviceHelper.getListDefaultService().get(item.serviceType);

        // Holders are recycled, so the switch is reset here; otherwise a previous row's locked or
        // selected look would carry over.
        img_switch.setEnabled(true);
        button.setEnabled(true);
        img_switch.setSelected(false);
        if(service != null) {
            img_switch.setEnabled(false);
            button.setEnabled(false);
        } else if(Initializer.getInstance().serviceHelper.get(item.serviceType) != null) {
            img_switch.setSelected(true);
            item.isOn = true;
        }

        button.setTag(item);
        // The row is read from the tag at click time, not from the bound variable. isOn flips even
        // when add or remove returns false, but the broadcast is sent only when they return true.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = (Item) v.getTag();

                View img = v.findViewById(R.id.img_switch);
                if (item.isOn) {
                    img.setSelected(false);
                    if(Initializer.getInstance().serviceHelper.remove(item.serviceType)) {
                        BroadcastHandler.sendServiceUpdated(v.getContext(), item.serviceType);
                    }
                } else {
                    img.setSelected(true);
                    if(Initializer.getInstance().serviceHelper.add(item.serviceType, item.name)) {
                        BroadcastHandler.sendServiceUpdated(v.getContext(), item.serviceType);
                    }
                }

                item.isOn = !item.isOn;
            }
        });

        holder.itemView.setTag(item);
        // Row clicks expand or collapse the item and update the toggle icon to match.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = (Item) v.getTag();

                if (item.isOpened) {
                    close(item);
                    v.findViewById(R.id.img_children_toggle).setActivated(false);

                } else {
                    open(item);
                    v.findViewById(R.id.img_children_toggle).setActivated(true);

                }
            }
        });

        // Only items with a non-empty children array can expand. Cities are built with null
        // children, so they never can. setClickable(false) must follow setOnClickListener, because
        // setting a listener makes the view clickable again.
        if (item.nodeChildren != null) {
            if (item.nodeChildren.size() > 0) {
                img_children_toggle.setVisibility(View.VISIBLE);
                holder.itemView.setClickable(true);
                if (item.isOpened) {
                    img_children_toggle.setActivated(true);
                } else {
                    img_children_toggle.setActivated(false);
                }
            } else {
                holder.itemView.setClickable(false);
                img_children_toggle.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.itemView.setClickable(false);
            img_children_toggle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        // No footer layout exists; this adapter never adds footer items.
        return null;
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, Void item, int position, int footerType) {
    }

    /**
     * Marks the item opened and finds its row by identity. Children go right after it: countries
     * for a continent, cities for a country. A city is only marked opened.
     */
    private void open(Item item) {
        item.isOpened = true;
        int location = getPosition(item);
        item = getBodyItems().get(location);

        switch (item.type) {

            case TYPE_CONTINENT:
                appendCountries(item.nodeChildren, location + 1);
                break;

            case TYPE_COUNTRY:
                appendCities(item.nodeChildren, location + 1);
                break;
        }
    }

    /**
     * Marks the item closed, then deletes rows after it until a row is not nested under it.
     * Example: in [Asia, Korea, Seoul, Busan, Europe], closing Asia removes Korea, Seoul and Busan
     * and stops at Europe.
     */
    private void close(Item item) {
        item.isOpened = false;
        int pos = getPosition(item);
        List<Item> itemList = getBodyItems();

        int pos2 = pos + 1;
        int type = itemList.get(pos).type;

        // remove the nested rows that directly follow the closed item
        while (true) {
            // Stops at the end of the list when the closed item's children run to the last row.
            if (itemList.size() <= pos2) {
                break;
            }

            switch (type) {

                case TYPE_CONTINENT:
                    if (itemList.get(pos2).type == TYPE_COUNTRY || itemList.get(pos2).type == TYPE_CITY) {
                        // Removing at pos2 shifts the next row into pos2, so pos2 never advances.
                        itemList.remove(pos2);
                        notifyBodyItemRemoved(pos2);
                    } else {
                        return;
                    }
                    break;

                case TYPE_COUNTRY:
                    if (itemList.get(pos2).type == TYPE_CITY) {
                        itemList.remove(pos2);
                        notifyBodyItemRemoved(pos2);
                    } else {
                        return;
                    }
                    break;

                default:
                    return;
            }
        }
    }

    public void setData(JsonNode data) {
        // A single header with no data; the header holder binds nothing.
        addHeaderItem(null);

        for (int index = 0; index < data.size(); index++) {
            JsonNode item = data.get(index);

            JsonNode nodeCountries = item.get("countries");
            String continentName = item.get("continentName").asText();
            String serviceType = item.get("serviceType").asText();

            // Children stay as raw JSON until the item is opened. isOn starts false because
            // binding recomputes it from the helper.
            Item itemContinent = new Item(TYPE_CONTINENT, serviceType, continentName, false, nodeCountries);
            addBodyItem(itemContinent);
            // open finds the item in the body list, so it must come after addBodyItem; every
            // continent starts expanded.
            open(itemContinent);
        }

        // A full refresh after the continents and their countries were added.
        notifyDataSetChanged();
    }

    private void appendCountries(JsonNode nodeCountries, int location) {
        // Iterates backwards while inserting at the same location, so the rows end up in JSON
        // order. Example: for [A,B,C], inserting C, then B, then A at L yields A,B,C.
        for (int index = nodeCountries.size() - 1 ; index >= 0 ; index--) {
            JsonNode item = nodeCountries.get(index);

            JsonNode nodeCities = item.get("cities");
            String countryName = item.get("countryName").asText();
            String serviceType = item.get("serviceType").asText();

            Item itemCountry = new Item(TYPE_COUNTRY, serviceType, countryName, false, nodeCities);
            getBodyItems().add(location, itemCountry);
            notifyBodyItemInserted(location);
        }
    }

    private void appendCities(JsonNode nodeCities, int location) {
        // Same reverse insertion as appendCountries; cities get null children, so they are leaves.
        for (int index = nodeCities.size() - 1 ; index >= 0 ; index--) {
            JsonNode item = nodeCities.get(index);

            String cityName = item.get("cityName").asText();
            String serviceType = item.get("serviceType").asText();

            Item itemCity = new Item(TYPE_CITY, serviceType, cityName, false, null);
            getBodyItems().add(location, itemCity);
            notifyBodyItemInserted(location);
        }
    }

    /**
     * Matches by reference, not equals, so two rows with equal fields stay distinct; returns -1
     * when absent.
     */
    private int getPosition(Item targetItem) {
        for (int i = 0; i < getBodyItems().size(); i++) {
            Item item = getBodyItems().get(i);
            if(item == targetItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One row of the flattened tree. nodeChildren holds the raw "countries" or "cities" array.
     * isOpened tracks expansion, and isOn tracks the switch.
     */
    public class Item {
        public int type;
        public String name;
        public String serviceType;
        public JsonNode nodeChildren;
        public boolean isOpened;
        public boolean isOn;

        public Item(int type, String serviceType, String name, boolean isOn, JsonNode nodeChildren) {
            this.type = type;
            this.serviceType = serviceType;
            this.name = name;
            this.isOn = isOn;
            this.nodeChildren = nodeChildren;
        }
    }
}
