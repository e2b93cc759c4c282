/*
 * Feeds spot JSON nodes to a header/body/footer RecyclerView adapter. Body rows are
 * SpotListItemView instances and the footer is a loading row. When a current position is set, each
 * spot node gets a "meters" distance string written into its location object, either as it is
 * added or when it replaces an item. setLocation and setOnItemClickListener only reach items added
 * and views created after they are called.
 */
package com.ixrilin.wishbeen.common.spot;

import android.view.LayoutInflater;
import android.view.ViewGroup;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.LatLng;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.Locale;

public class SpotListAdapter extends RecycleHFAdapter<JsonNode,JsonNode,JsonNode> {

    /**
     * Read at decoration time only; changing it does not recompute distances for items already
     * added.
     */
    private LatLng mCurrPosition;
    private DefaultEventListener<SpotListItemView> mOnItemClickListener;
    private ScreenPage mScreenPage;
    
    /**
     * Passed to every item view on bind.
     */
    private boolean isOnline;

    public SpotListAdapter(ScreenPage screenPage, boolean isOnline) {
        this.mScreenPage = screenPage;
        
        this.isOnline = isOnline;
    }

    /**
     * Coordinates are read in [longitude, latitude] order, and the node must have
     * location.loc.coordinates. The kilometre value is rounded to choose the unit, so anything
     * under 500 m shows in metres. Example: 499 m gives round(0.499) = 0, shown as "499m"; 500 m
     * gives round(0.5) = 1, shown as "0.50km"; 1234 m gives "1.23km". The decimal separator
     * follows the default locale.
     */
    private void decorateData(JsonNode node) {
        if(mCurrPosition != null) {
            ObjectNode location = (ObjectNode) node.get("location");
            
    
            double lng = location.get("loc").get("coordinates").get(0).asDouble();
            double lat = location.get("loc").get("coordinates").get(1).asDouble();
    
            double distance = Utils.getMeters(mCurrPosition.latitude, mCurrPosition.longitude, lat, lng);
            double distanceKm = distance / 1000d;
    
            String distanceText;
            int distancePerKm = (int) Math.round(distanceKm);
    
            if (distancePerKm == 0) {
                distanceText = (int) Math.round(distance) + "m";
            }
            else {
                distanceText = String.format(Locale.getDefault(), "%.2fkm", distanceKm);
            }
    
            // Writes into the node in place, so the stored item carries the text that
            // SpotListItemView presumably displays.
            location.put("meters", distanceText);
        }
    }

    private void decorateData(ArrayNode nodeArray) {
        for(int i = 0; i < nodeArray.size(); i++) {
            JsonNode node = nodeArray.get(i);
            decorateData(node);
        }
    }

    @Override
    public void addBodyItems(ArrayNode bodyItems) {
        // Decorated before super stores the items, so the stored nodes already hold their
        // distance.
        decorateData(bodyItems);
        super.addBodyItems(bodyItems);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder viewHolder, JsonNode headerItem, int headIndex, int viewType) {

    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode bodyItem, int bodyIndex, int viewType) {
        SpotListItemView v = (SpotListItemView) viewHolder.itemView;
        v.setData(bodyItem, this.isOnline, true, false);
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder viewHolder, JsonNode footerItem, int footerIndex, int viewType) {
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        SpotListItemView innerView = new SpotListItemView(this.mScreenPage.getBaseActivity());
        // The listener is captured when the view is created; setting a new one later only affects
        // views created afterwards.
        innerView.setOnItemClickListener(this.mOnItemClickListener);
        innerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewItemHolder(innerView);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
        return new ViewItemHolder(view);
    }

    public void setLocation (LatLng coords) {
        this.mCurrPosition = coords;
    }

    public void setOnItemClickListener(DefaultEventListener<SpotListItemView> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Puts the given spot, decorated with its distance, in place of every body item with the same
     * "_id", at the same index. The whole list is refreshed once per match.
     */
    public void changeSpotItem(JsonNode spot) {
        for(int i = 0; i < this.getBodyItems().size(); i++) {
            JsonNode item = this.getBodyItems().get(i);
            if(item.get("_id").asText().equals(spot.get("_id").asText())) {
                decorateData(spot);
                this.getBodyItems().remove(i);
                this.getBodyItems().add(i, spot);
                notifyDataSetChanged();
            }
        }
    }
}
