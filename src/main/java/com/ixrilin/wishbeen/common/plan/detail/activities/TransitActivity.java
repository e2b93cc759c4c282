/*
 * Builds a scrolling screen of text rows that describes one transport. The "screen_type" extra of
 * the launching intent chooses the layout: hand-entered legs, or a found route. onCreate sets up
 * the container and the action bar, parses the intent's JSON strings, and passes them to
 * showManualTransit or showRoute. Both methods append rows through addText into the shared
 * mLayoutContent, so rows appear in the order they are added. The route layout ends with a button
 * that opens the map screen with the start event, the route and the end event, in that order.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The transport between two events of a plan: a route found by the maps service (TYPE_TRANS_AUTO,
 * with its stops and a map), or the legs the user entered (TYPE_TRANS_MANUAL).
 */
public class TransitActivity extends BaseActivity {
    /**
     * Values of the "screen_type" extra. Any value other than TYPE_TRANS_MANUAL, including a
     * missing extra, shows the route.
     */
    public static final int TYPE_TRANS_AUTO = 0;
    public static final int TYPE_TRANS_MANUAL = 1;

    /**
     * Holds every row, including the map button. It is created in onCreate before either show
     * method runs, and addText depends on it.
     */
    private LinearLayout mLayoutContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        mLayoutContent = new LinearLayout(this);
        mLayoutContent.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getPixelFormDp(this, 16);
        // The top padding adds the action_bar_platform_height dimension to the 16dp margin, so the
        // first row starts that far below the top.
        mLayoutContent.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height) + padding, padding, padding);
        scrollView.addView(mLayoutContent);
        setContentView(scrollView);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.trans_etc);

        Intent intent = getIntent();
        // The manual branch casts the parsed node to ArrayNode, so "jsonManualTrans" must hold a
        // JSON array.
        if (intent.getIntExtra("screen_type", TYPE_TRANS_AUTO) == TYPE_TRANS_MANUAL) {
            showManualTransit((ArrayNode) JsonUtils.stringToJsonNode(intent.getStringExtra("jsonManualTrans")));
        } else {
            showRoute(JsonUtils.stringToJsonNode(intent.getStringExtra("jsonRoute")),
                    JsonUtils.stringToJsonNode(intent.getStringExtra("jsonStartEvent")),
                    JsonUtils.stringToJsonNode(intent.getStringExtra("jsonEndEvent")));
        }
    }

    /**
     * Adds a TextView with 4dp of padding above and below, in the given color resource, at the end
     * of mLayoutContent, and returns it.
     */
    private TextView addText(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getResources().getColor(color));
        view.setPadding(0, Utils.getPixelFormDp(this, 4), 0, Utils.getPixelFormDp(this, 4));
        mLayoutContent.addView(view);
        return view;
    }

    /**
     * A spot event keeps its name under "spot" and any other event keeps it at the top level. A
     * missing field yields "" through path().asText(), and a null event also yields "".
     */
    private static String nameOf(JsonNode event) {
        if (event == null) return "";
        return event.has("spot") ? event.get("spot").path("name").asText() : event.path("name").asText();
    }

    private void showRoute(final JsonNode route, JsonNode startEvent, JsonNode endEvent) {
        addText(nameOf(startEvent) + " → " + nameOf(endEvent), R.color.default_enable);
        // A missing "travelMode" or "summary" shows as an empty string, so the line keeps only its
        // two-space separator.
        addText(route.path("travelMode").asText() + "  " + route.path("summary").asText(""), R.color.font_default);
        for (JsonNode stop : route.path("stops")) {
            String line = stop.path("name").asText("");
            String instruction = stop.path("instruction").asText("");
            // A stop with an empty instruction shows only its name. Otherwise the instruction goes
            // on a second line.
            addText(line + (instruction.isEmpty() ? "" : "\n" + instruction), R.color.font_default_02);
        }
        // The list is built once, here, and captured by the click listener. A null start or end
        // event is skipped, so the list holds one to three nodes, with the route always present.
        final ArrayNode events = JsonUtils.createArrayNode();
        if (startEvent != null) events.add(startEvent);
        events.add(route);
        if (endEvent != null) events.add(endEvent);
        Button map = new Button(this);
        map.setText(R.string.plan_menu_map);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransitActivity.this, MapActivity.class);
                intent.putExtra("screen_type", MapActivity.Type.TRANSIT);
                intent.putExtra("jsonEvents", events.toString());
                // The map index is the route's "day", or 0 when that field is missing.
                intent.putExtra("idx", route.path("day").asInt(0));
                startActivity(intent);
            }
        });
        mLayoutContent.addView(map);
    }

    private void showManualTransit(ArrayNode legs) {
        for (JsonNode leg : legs) {
            // Clamps the leg's type into 0..STR_TRANS.length-1, and a missing type maps to the
            // last index. For example, with 9 entries, type 12 becomes 8, type -3 becomes 0, and a
            // missing type becomes 8.
            int type = Math.max(0, Math.min(leg.path("type").asInt(Constants.STR_TRANS.length - 1), Constants.STR_TRANS.length - 1));
            addText(leg.path("from").asText() + " → " + leg.path("to").asText(), R.color.default_enable);
            StringBuilder detail = new StringBuilder(getString(Constants.STR_TRANS[type]));
            JsonNode cost = leg.path("cost");
            // The amount and currency are added only when the cost has "money". The currency name
            // is looked up by "moneyType", which is 0 when missing.
            if (cost.has("money")) {
                detail.append("  ").append(Utils.numberCommaFormat(cost.path("money").asDouble()))
                        .append(" ").append(Initializer.getInstance().currencies.getCurrencyName(cost.path("moneyType").asInt()));
            }
            String memo = leg.path("memo").asText("");
            // The memo gets its own line only when it is not empty.
            if (!memo.isEmpty()) detail.append("\n").append(memo);
            addText(detail.toString(), R.color.font_default);
        }
    }
}
