/*
 * Builds one plan day from that day's JSON event array. It computes the day's date from the plan
 * start date and turns each typed event into a spot, manual-transport or Google-transport object.
 * The events go into a sorted list, and spots also go into their own input-ordered list. Each
 * event's node is copied into an ArrayNode for callers that need raw JSON. The country label is
 * built lazily from the spots on the first call to getCountry.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DayInfo {
    private static final String EVENT_TYPE_KEY = "type";
    private static final String EVENT_TYPE_SPOT = "spot";
    private static final String EVENT_TYPE_MANUAL_TRANS = "manual";
    private static final String EVENT_TYPE_GOOGLE_TRANS = "google";

    /**
     * Cache for getCountry; the empty string means not yet computed, so a day with no spot
     * countries recomputes on every call.
     */
    private String country = "";

    /**
     * Event nodes in input order; sorting later reorders eventInfoList only, so indexes here need
     * not match that list. getEventCount counts this array.
     */
    private ArrayNode mEventNodes;
    public ArrayList<EventInfo> eventInfoList = null;
    public ArrayList<SpotInfo> spotInfoList = null;
    private JsonNode staticMapNode;
    private int day;
    private Date date;
    private String strDate;

    public DayInfo(String planStartDate, int day, JsonNode eventsJsonNode, JsonNode staticMapsJsonNode, PlanInfo planInfo) {
        this.staticMapNode = staticMapsJsonNode;
        mEventNodes = new ObjectMapper().createArrayNode();
        // The index is zero-based but the stored day is one-based: index 2 gives day 3 and a date
        // of the start date plus 2 days.
        this.day = day + 1;
        date = WishBeenUtils.addDays(WishBeenUtils.getDateFromPlanDateStr(planStartDate), day);
        strDate = WishBeenUtils.getStrPlanDay(date, Initializer.getInstance().locale.getCurrentLocale());

        int eventArrSize = 0;

        // A missing events node yields a day with zero events and empty lists rather than an
        // error.
        eventArrSize = (eventsJsonNode == null) ? 0 : eventsJsonNode.size();
        eventInfoList = new ArrayList<>();
        spotInfoList = new ArrayList<>();

        for (int i = 0; i < eventArrSize; i++) {
            EventInfo eventInfo = null;
            // Events whose type is an explicit JSON null are dropped without logging.
            if(!(eventsJsonNode.get(i).get(EVENT_TYPE_KEY) instanceof NullNode)) {
                // toString on a text node returns the quoted JSON form, so the checks below use
                // contains instead of equals. The spot test runs first and wins over the others.
                String eventType = eventsJsonNode.get(i).get(EVENT_TYPE_KEY).toString();

                if (eventType.contains(EVENT_TYPE_SPOT)) {
                    eventInfo = new SpotInfo(eventsJsonNode.get(i), this.day, planInfo);
                    spotInfoList.add((SpotInfo) eventInfo);
                } else if (eventType.contains(EVENT_TYPE_MANUAL_TRANS)) {
                    eventInfo = new UserTransInfo(eventsJsonNode.get(i), this.day, planInfo);
                } else if (eventType.contains(EVENT_TYPE_GOOGLE_TRANS)) {
                    eventInfo = new GoogleTransInfo(eventsJsonNode.get(i), this.day, planInfo);
                } else {
                    // Unrecognised types are logged and the event is discarded.
                    Log.e(DayInfo.class.getPackage().getName(), "CHECK DATA... " + eventType);
                }
            }

            if (eventInfo != null) {
                eventInfoList.add(eventInfo);
                mEventNodes.add(eventInfo.getEventNode());
            }
        }
        // Orders events by EventInfo's natural ordering; spotInfoList and mEventNodes keep input
        // order.
        sortEventInfoList();
    }

    private void sortEventInfoList() {
        Collections.sort(eventInfoList);
    }

    /**
     * Walks spots in order and maps the first non-empty country code to a name. The first
     * different name is appended as "A > B" and the loop stops, so at most two names appear.
     */
    public String getCountry() {
        if (country.equals("")) {
            for (SpotInfo spotInfo : spotInfoList) {
                String name = spotInfo.getCountry();
                if (name != null && !name.equals("")) {

                    String nameText = Initializer.getInstance().countries.getCountryName(name);
                    if (country.equals("")) {
                        country = nameText;
                    } else if(!country.equals(nameText)){
                        country += " > " + nameText;
                        break;
                    }
                }
            }
        }
        return country;
    }

    public Date getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public int getEventCount() {
        return mEventNodes == null ? 0 : mEventNodes.size();
    }

    public ArrayList<EventInfo> getEventInfoList() {
        return eventInfoList;
    }

    public JsonNode getEventNode() {
        return mEventNodes;
    }

    /**
     * Returns spot ids in input order, skipping null ids and the excluded id; a null exclusion
     * skips nothing.
     */
    public List<String> getSpotIds(String excludeSpotId) {
        List<String> ids = new ArrayList<>();

        for (int i=0; i<spotInfoList.size(); i++) {
            SpotInfo spotInfo = spotInfoList.get(i);
            String spotId = spotInfo.getId();
            if (spotId != null && !spotId.equals(excludeSpotId)) ids.add(spotInfo.getId());
        }

        return ids;
    }

    /**
     * Position in the input-ordered spot list, or -1 when absent, using SpotInfo equality.
     */
    public int getSpotInfoIndex(SpotInfo spotInfo) {
        return spotInfoList.indexOf(spotInfo);
    }

    public JsonNode getStaticMapNode() {
        return staticMapNode;
    }

    public String getStrDate() {
        return strDate;
    }
}
