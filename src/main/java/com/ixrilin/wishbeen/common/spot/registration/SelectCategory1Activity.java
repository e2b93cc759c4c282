/*
 * Shows three fixed top-level spot categories and chains into a sub-category screen to complete
 * the choice. onCreate builds one JSON row for each of the ids "0", "1" and "2". Each row copies
 * its name from the shared category data and stores a drawable resource id as "icon". Tapping a
 * row puts its id into the "category1" extra and starts SelectCategory2Activity with request code
 * 13. When that screen returns RESULT_OK, onActivityResult passes its result intent back unchanged
 * and finishes, so this screen's caller receives the second screen's choice.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SelectCategory1Activity extends BaseActivity {

    /**
     * Rows handed to the adapter; each holds "_id", "name" and an int "icon".
     */
    private ArrayNode nodesCategories1 = new ObjectMapper().createArrayNode();

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_category);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the category chosen in SelectCategory2Activity back to the caller
        if (requestCode == 13 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_recycler_view);
        setActionBar();

        // getNodeCategory1 must return a node with a "name" field for each of these ids, or
        // get("name").asText() below throws a NullPointerException.
        ObjectNode categories1_00 = Initializer.getInstance().spotCategories.getNodeCategory1("0");
        ObjectNode categories1_00_00 = new ObjectMapper().createObjectNode();
        categories1_00_00.put("_id", "0");
        categories1_00_00.put("name", categories1_00.get("name").asText());
        // The resource id is stored as a JSON int and read back with asInt() when the row is
        // bound.
        categories1_00_00.put("icon", R.drawable.img_spot_add_category_00);
        nodesCategories1.add(categories1_00_00);

        ObjectNode categories1_01 = Initializer.getInstance().spotCategories.getNodeCategory1("1");
        ObjectNode categories1_01_00 = new ObjectMapper().createObjectNode();
        categories1_01_00.put("_id", "1");
        categories1_01_00.put("name", categories1_01.get("name").asText());
        categories1_01_00.put("icon", R.drawable.img_spot_add_category_01);
        nodesCategories1.add(categories1_01_00);

        ObjectNode categories1_02 = Initializer.getInstance().spotCategories.getNodeCategory1("2");
        ObjectNode categories1_02_00 = new ObjectMapper().createObjectNode();
        categories1_02_00.put("_id", "2");
        categories1_02_00.put("name", categories1_02.get("name").asText());
        categories1_02_00.put("icon", R.drawable.img_spot_add_category_02);
        nodesCategories1.add(categories1_02_00);

        RecyclerView listView1 = findViewById(R.id.listView1);

        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        listView1.setLayoutManager(layout);

        RecycleHFAdapter adapter = new CategoryListAdapter();
        adapter.addBodyItems(nodesCategories1);
        listView1.setAdapter(adapter);
    }

    /**
     * The view fields are filled by onCreateBodyViewHolder after construction, not by the
     * constructor.
     */
    public class ViewHolder extends RecycleHFAdapter.ViewItemHolder {

        public View layoutContent;
        public ImageView imgIcon;
        public TextView txtName;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CategoryListAdapter extends CardListAdapter {

        /**
         * Private, yet onCreate can still call it because Java lets the enclosing class use an
         * inner class's private constructor.
         */
        private CategoryListAdapter() {
        }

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
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_list, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            holder.layoutContent = convertView.findViewById(R.id.layout_content);
            holder.imgIcon = convertView.findViewById(R.id.img_icon);
            holder.txtName = convertView.findViewById(R.id.txt_text);
            return holder;
        }

        @Override
        public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
        }

        @Override
        public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
        }

        @Override
        public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode model, int position, int layout) {
            ViewHolder holder2 = (ViewHolder) holder;
            holder2.imgIcon.setImageResource(model.get("icon").asInt());
            holder2.txtName.setText(model.get("name").asText());
            // The tag carries the row's id to the click listener, which reads it back as the
            // "category1" extra.
            holder2.layoutContent.setTag(model.get("_id").asText());
            holder2.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String category1 = (String) v.getTag();
                    Intent intent = new Intent(SelectCategory1Activity.this, SelectCategory2Activity.class);
                    intent.putExtra("category1", category1);
                    // Request code 13 is the value onActivityResult checks before forwarding the
                    // result.
                    startActivityForResult(intent, 13);
                }
            });
        }
    }
}
