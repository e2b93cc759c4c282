/*
 * Binds a plan's budget into plain vertical LinearLayouts filled with TextViews. The header comes
 * from an array of sums indexed by cost type. Each body item is a JSON node whose "type" selects a
 * day row, a transport row, or a spot row followed by its cost lines. Every bind clears the
 * recycled layout before adding lines, so a reused holder never keeps an earlier item's lines.
 * Header amounts use the current currency name. Body cost lines print the names and formatted
 * amounts already stored in each cost node.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The budget of a plan. The header holds the sums per kind of cost, in the user's currency; the
 * body has a row per day, and under it a row per spot or transport with its costs.
 */
public class BudgetListAdapter extends RecycleHFAdapter<ArrayNode, JsonNode, Object> {
    /**
     * Values of a body item's "type" field. TYPE_DAY_CONTENT_SPOT has no case of its own, so it
     * and any unknown type are drawn by the default branch, using "name".
     */
    public static final int TYPE_DAY = 0;
    public static final int TYPE_DAY_CONTENT_SPOT = 1;
    public static final int TYPE_DAY_CONTENT_TRANS = 2;

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ViewItemHolder(column(parent.getContext()));
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, ArrayNode costPerUsage, int position, int viewType) {
        LinearLayout layout = (LinearLayout) holder.itemView;
        // Recycled holders still contain the previous item's lines, so they are removed first.
        layout.removeAllViews();
        Context context = layout.getContext();
        String currency = Initializer.getInstance().currencies.getCurrentCurrencyName();
        double total = 0;
        // The array index is the cost type passed to getCostTypeName. Zero sums get no line. For
        // example, [1000, 0, 500] gives lines for types 0 and 2 and a total of 1500.
        for (int usage = 0; usage < costPerUsage.size(); usage++) {
            double sum = costPerUsage.get(usage).asDouble();
            total += sum;
            if (sum != 0) {
                String name = Initializer.getInstance().costTypes.getCostTypeName(usage);
                layout.addView(line(context, name + "  " + Utils.numberCommaFormat(sum) + " " + currency, R.color.font_default_02));
            }
        }
        // The total is computed last but inserted at index 0, so it appears above the per-type
        // lines.
        layout.addView(line(context, context.getString(R.string.title_total_budget) + "  "
                + Utils.numberCommaFormat(total) + " " + currency, R.color.default_enable), 0);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        return new ViewItemHolder(column(parent.getContext()));
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
        LinearLayout layout = (LinearLayout) holder.itemView;
        layout.removeAllViews();
        Context context = layout.getContext();
        switch (item.path("type").asInt()) {
            case TYPE_DAY:
                layout.addView(line(context, item.path("date").asText(), R.color.default_enable));
                // A day row shows only its date and returns early, so it never lists costs.
                return;
            case TYPE_DAY_CONTENT_TRANS:
                layout.addView(line(context, item.path("from").asText() + " → " + item.path("to").asText(), R.color.font_default));
                break;
            default:
                layout.addView(line(context, item.path("name").asText(), R.color.font_default));
                break;
        }
        // Every non-day row gets one indented line per entry of "costs", and a missing array gives
        // none. The detail text is appended only when it is not empty.
        for (JsonNode cost : item.path("costs")) {
            String detail = cost.path("detail").asText("");
            layout.addView(line(context, "  " + cost.path("moneyUsageName").asText() + "  " + cost.path("formatedMoney").asText()
                    + " " + cost.path("currencyName").asText() + (detail.isEmpty() ? "" : "  " + detail), R.color.font_default_02));
        }
    }

    /**
     * Shared by header and body rows: vertical and full width, with 16dp at the sides and 8dp
     * above and below.
     */
    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getPixelFormDp(context, 16);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static TextView line(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(color));
        return view;
    }
}
