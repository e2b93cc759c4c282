/*
 * Lists the sub-categories of the top-level category whose id arrives in the "category1" extra,
 * and returns the user's pick. onCreate looks that category up in the shared category data and
 * shows its "category2" array. Tapping a row returns "category1", "category2" and a combined
 * display name with RESULT_OK, then finishes.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

public class SelectCategory2Activity extends BaseActivity {

    /**
     * Kept as fields because the click listener needs the parent's id and name when it builds the
     * result.
     */
    private ObjectNode mNodeCategory1;
    private ArrayNode mNodesCategory2;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed straight to getNodeCategory1, so it must be an id that spotCategories knows.
        String id1 = getIntent().getStringExtra("category1");

        setContentView(R.layout.wrapper_recycler_view);
        setActionBar();

        mNodeCategory1 = Initializer.getInstance().spotCategories.getNodeCategory1(id1);
        // The "category2" field must be a JSON array; the cast fails otherwise.
        mNodesCategory2 = (ArrayNode) mNodeCategory1.get("category2");

        RecyclerView listView1 = findViewById(R.id.listView1);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        listView1.setLayoutManager(layout);

        RecycleHFAdapter adapter = new CategoryListAdapter();
        adapter.addBodyItems(mNodesCategory2);
        listView1.setAdapter(adapter);
    }

    public class CategoryListAdapter extends CardListAdapter {

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
            return null;
        }

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int position) {
            return null;
        }

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int position) {
            SimpleListItemView itemView = new SimpleListItemView(parent.getContext());
            return new RecycleHFAdapter.ViewItemHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
        }

        @Override
        public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
        }

        @Override
        public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
            SimpleListItemView itemView = (SimpleListItemView) holder.itemView;
            itemView.setText(model.get("name").asText());
            // The whole row node is kept as the tag so the listener reads the clicked row's "_id"
            // and "name" from the view itself.
            itemView.setTag(model);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonNode model = (JsonNode) v.getTag();
                    String category1 = mNodeCategory1.get("_id").asText();
                    String category2 = model.get("_id").asText();
                    // Joins parent and child names: "Food" and "Cafe" give "Food > Cafe".
                    String name = mNodeCategory1.get("name").asText() + " > " + model.get("name").asText();

                    Intent intent = new Intent();
                    intent.putExtra("category1", category1);
                    intent.putExtra("category2", category2);
                    intent.putExtra("name", name);
                    // When launched from SelectCategory1Activity, this intent is forwarded
                    // unchanged to that screen's own caller.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
