/*
 * Screen listing regions as an expandable tree. onCreate creates the adapter, attaches it to a
 * vertical list, then requests the sitemap. A successful response hides the loading view and hands
 * its JSON to the adapter's setData. The close button finishes the activity.
 */
package com.ixrilin.wishbeen.common.main.region;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.CommonRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

public class SelectRegionActivity extends BaseActivity {

    private SelectRegionListAdapter mySelectRegionListAdapter;
    private RecyclerView listContent;

    private void setList() {
        showLoadingView();
        // Only a success listener is registered here. The adapter must already be assigned, which
        // onCreate does before calling setList.
        CommonRequester.Sitemap requester = new CommonRequester.Sitemap(this);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                JsonNode result = response.nodeData;
                // nodeData is passed as-is; setData reads it as an array of continent objects.
                mySelectRegionListAdapter.setData(result);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        // The list is looked up after setContentView, since findViewById searches the layout set
        // there.
        listContent = findViewById(R.id.list_content);

        mySelectRegionListAdapter = new SelectRegionListAdapter();
        listContent.setAdapter(mySelectRegionListAdapter);
        listContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, after the adapter is attached to the list.
        setList();
    }

}
