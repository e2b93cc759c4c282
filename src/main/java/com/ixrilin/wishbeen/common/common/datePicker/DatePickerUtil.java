/*
 * Builds the JSON parameter the date picker reads and the JSON result it returns. Every
 * makeTimePickerParam overload ends in the five-argument form, which fills in an empty event id,
 * the current time slot and a one-slot duration when these are not given. The parameter holds the
 * event id, one date label per plan day, the current day, slot and duration, and each day's taken
 * slots. The generateBundle methods store its string form under "param", the key
 * DatePickerFragment reads.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.os.Bundle;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerUtil {

    public static Bundle generateBundle(PlanInfo planInfo, int day) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo,day).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, String eventId, int day) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo,eventId,day).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, int day, int time) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo,day,time).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, String eventId, int day, int time) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo,eventId,day,time).toString());
        return bundle;
    }

    public static Bundle generateBundle(PlanInfo planInfo, EventInfo eventInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("param", makeTimePickerParam(planInfo,eventInfo).toString());
        return bundle;
    }

    /**
     * Counts half-hour slots from 6:00, so 14:45 gives (14 - 6) * 2 + 45 / 30 = 17. Times before
     * 6:00 give negative values, which the picker resets to its first row.
     */
    private static int getCurrentTimeIndex() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int min = Calendar.getInstance().get(Calendar.MINUTE);

        return (hour - 6) * 2 + (min / 30);
    }

    private static ArrayNode getPlanDateList(PlanInfo planInfo) {
        ArrayNode dates = JsonUtils.createArrayNode();
        Date start;

        start = WishBeenUtils.getDateFromPlanDateStr(planInfo.getBasicInfo().getStartDate());

        // Adds one label per day for maxDay days from the start date, formatted for the current
        // locale.
        for (int i = 0; i < planInfo.getBasicInfo().getMaxDay(); i++) {
            dates.add(WishBeenUtils.getStrPlanDay(WishBeenUtils.addDays(start, i), Initializer.getInstance().locale.getCurrentLocale()));
        }

        return dates;
    }

    private static ArrayNode getInvalidTime(PlanInfo planInfo) {
        ArrayNode invalids = JsonUtils.createArrayNode();
        // Entries follow the order of the plan's day list, and the picker looks them up by
        // zero-based day, so each position stands for that day.
        for(DayInfo day : planInfo.getDayList()) {
            ArrayNode times = JsonUtils.createArrayNode();
            for(EventInfo event : day.getEventInfoList()) {
                times.add(event.getTime());
            }

            invalids.add(times);
        }

        return invalids;
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, EventInfo eventInfo) {
        if(eventInfo == null) {
            // With no event, the picker opens on day 1 at the current slot, with an empty id and
            // one slot of duration.
            return makeTimePickerParam(planInfo, "", 1, getCurrentTimeIndex(), 1);
        } else {
            return makeTimePickerParam(planInfo, eventInfo.getId(), eventInfo.getDay(), eventInfo.getTime(), eventInfo.getDuration());
        }
    }


    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String eventId, int day, int time, int duration) {
        ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("id",eventId);
        objectNode.put("period", getPlanDateList(planInfo));

        ObjectNode currentObjectNode = new ObjectMapper().createObjectNode();
        currentObjectNode.put("date", day);
        currentObjectNode.put("time", time);
        currentObjectNode.put("duration", duration);
        objectNode.put("current", currentObjectNode);
        objectNode.put("invalid", getInvalidTime(planInfo));
        return objectNode;
    }


    public static JsonNode makeTimePickerParam(PlanInfo planInfo, int day) {
        return makeTimePickerParam(planInfo, day, getCurrentTimeIndex());
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, int day, int time) {
        return makeTimePickerParam(planInfo, "", day, time);
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String eventId, int day) {
        return makeTimePickerParam(planInfo, eventId, day, getCurrentTimeIndex());
    }

    public static JsonNode makeTimePickerParam(PlanInfo planInfo, String eventId, int day, int time) {
        return makeTimePickerParam(planInfo, eventId, day, time, 1);
    }

    /**
     * Builds the result that DateTimePickerActivity sends back, holding the id, the origin day and
     * slot, and the chosen day, slot and slot count.
     */
    public static JsonNode makePickerReturnParam(String id, int originDay, int originTime,
                                                 int selectedDay, int selectedTime, int selectedDuration) {
        ObjectNode node = new ObjectMapper().createObjectNode();
        node.put("id", id);
        ObjectNode originNode = new ObjectMapper().createObjectNode();
        originNode.put("date", originDay);
        originNode.put("time", originTime);
        node.put("origin", originNode);

        ObjectNode currentNode = new ObjectMapper().createObjectNode();
        currentNode.put("date", selectedDay);
        currentNode.put("time", selectedTime);
        currentNode.put("duration", selectedDuration);

        node.put("current", currentNode);
        return node;
    }
}
