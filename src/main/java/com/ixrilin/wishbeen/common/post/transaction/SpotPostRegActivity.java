/*
 * Post editor that starts from a spot: after the base setup, it parses the "jsonSpot" extra,
 * stores it as the post's "wroteAtSpot" field and switches the layout to spot mode.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class SpotPostRegActivity extends PostRegActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNodeSpot = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonSpot"));
        mNodeOrgPost.put("wroteAtSpot", mNodeSpot);
        setLayoutSpotPost(false);
    }
}
