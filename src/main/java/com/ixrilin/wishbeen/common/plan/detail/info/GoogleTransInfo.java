/*
 * Models a Google-routed transport event. Its constructor passes true as the superclass flag, and
 * it overrides the Google-transport hook of EventInfo. The hook reads time and duration, then
 * takes one of two paths. When "stops" exist, it records the start and end stop names, joins stop
 * instructions into memo and builds two icon lists that pair each icon with the transit line's
 * short name. Without stops, a driving or walking route instead gets its summary as memo and the
 * travel mode string as its only icon entry.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.util.ArrayList;

public class GoogleTransInfo extends EventInfo {
    public static final String TRAVEL_MODE_DRIVING = "DRIVING";
    public static final String TRAVEL_MODE_WALKING = "WALKING";

    public GoogleTransInfo(JsonNode eventNode, int day, PlanInfo planInfo) {
        super(eventNode, day, true, planInfo);
    }

    @Override
    public void setGoogleTransInfo(JsonNode eventNode) {
        mEventNode = eventNode;
        time = eventNode.get("time").asInt();
        // Defaults to 1 when "duration" is absent.
        mDuration = eventNode.path("duration").asInt(1);
        String travelMode = eventNode.get("travelMode").asText();
        JsonNode stopsNode = eventNode.get("stops");
        JsonNode legsNode = eventNode.get("legs");
        // Steps are taken from the first leg only; they are null when legs are missing, JSON null
        // or empty.
        JsonNode stepsNode = (legsNode == null || legsNode instanceof NullNode || legsNode.size() <= 0) ? null : legsNode.get(0).get("steps");

        // Stops take priority; the travel-mode fallback is used only when there is no stops node.
        if (stopsNode != null) {
            transIconPathList = new ArrayList<>();
            transLocalIconPathList = new ArrayList<>();
            for (int j = 0; j < stopsNode.size(); j++) {
                JsonNode stopsTmpNode = stopsNode.get(j);
                if (stopsTmpNode == null) {
                    continue;
                }
                // The first stop names the start and the last names the end; with a single stop
                // only startLoc is set, because the first branch wins.
                if (j == 0) {
                    if (stopsTmpNode.get("name") != null) {
                        startLoc = stopsTmpNode.get("name").asText();
                    }
                } else if (j == stopsNode.size() - 1) {
                    if (stopsTmpNode.get("name") != null) {
                        endLoc = stopsTmpNode.get("name").asText();
                    }
                }

                JsonNode instructionNode = stopsTmpNode.get("instruction");
                if (instructionNode != null) {
                    // Instructions are joined with a newline between them, with no separator
                    // before the first.
                    if (memo != null && !memo.equals("")) {
                        memo = memo + "\n";
                    }
                    memo += instructionNode.asText();
                }

                // Stop j is paired with step j by index; when there are fewer steps than stops,
                // get returns null and no line name is added.
                JsonNode stepsTmpNode = (stepsNode != null && !(stepsNode instanceof NullNode) && stepsNode.size() > 0) ? stepsNode.get(j) : null;

                // a transit line's short name follows its icon, prefixed with "++"
                JsonNode localImgPath = stopsTmpNode.path("localImgPath");
                // path returns a missing node rather than null, whose text is empty, so stops
                // without a local image add nothing. For a non-walking step whose line short name
                // is "12", the list gains the path then "++12".
                if (!(localImgPath instanceof NullNode) && localImgPath != null && !localImgPath.asText().trim().equals("")) {
                    transLocalIconPathList.add(localImgPath.asText());
                    if (stepsTmpNode != null && !(stepsTmpNode instanceof NullNode) && !TRAVEL_MODE_WALKING.equals(stepsTmpNode.path("travel_mode").asText())) {
                        JsonNode transitDetailsNode = stepsTmpNode.get("transit");
                        if (transitDetailsNode != null) {
                            JsonNode lineNode = transitDetailsNode.get("line");
                            if (lineNode != null) {
                                if (lineNode.get("short_name") != null) {
                                    transLocalIconPathList.add("++" + lineNode.get("short_name").asText());
                                }
                            }
                        }
                    }
                }

                // Built independently of the local list with the same rule, so the two lists can
                // differ in length when a stop has only one kind of image.
                JsonNode icon = stopsTmpNode.get("icon");
                if (!(icon instanceof NullNode) && icon != null && !icon.asText().trim().equals("")) {
                    transIconPathList.add(icon.asText());
                    if (stepsTmpNode != null && !(stepsTmpNode instanceof NullNode) && !TRAVEL_MODE_WALKING.equals(stepsTmpNode.path("travel_mode").asText())) {
                        JsonNode transitDetailsNode = stepsTmpNode.get("transit");
                        if (transitDetailsNode != null) {
                            JsonNode lineNode = transitDetailsNode.get("line");
                            if (lineNode != null) {
                                if (lineNode.get("short_name") != null) {
                                    transIconPathList.add("++" + lineNode.get("short_name").asText());
                                }
                            }
                        }
                    }
                }
            }
        } else if (travelMode != null && (travelMode.equals(TRAVEL_MODE_DRIVING) || travelMode.equals(TRAVEL_MODE_WALKING))) {
            memo += eventNode.get("summary").asText();
            transIconPathList = new ArrayList<>();
            // The mode string itself stands in as the icon entry.
            transIconPathList.add(travelMode);
        }
    }
}
