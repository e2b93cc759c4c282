/*
 * Creates a new post. onCreate presets type, tags, not-type and location from a PostParam in the
 * param extra, or without one from a postType extra. makeNodePost wraps text items in paragraph
 * tags. saveAfterSavingImages adds a region location when the post has no spot and registers it
 * with PostRequester.Registration. On success it opens the new post's detail screen and broadcasts
 * the insert.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.UUID;

public class PostRegActivity extends PostTransactionActivity {
  /**
   * Taken from the PostParam in onCreate; stays null when the activity was opened with a plain
   * postType.
   */
  private WishBeenServiceHelper.Service service;

  @Override
  public Class getClazz() {
    return PostRegActivity.class;
  }

  @Override
  public ObjectNode makeNodePost() {
    ObjectNode post = super.makeNodePost();

    JsonNode content = post.get("content");

    ObjectNode contentItem;

    for (int i = 0; i < content.size(); i++) {
      contentItem = (ObjectNode) content.get(i);

      if (contentItem.get("type").asText().equals("html")) {
        contentItem.put("data", "<p>" + contentItem.get("data").asText().replaceAll("\n", "</p>\n<p>") + "</p>");
      }
    }

    return post;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PostParam param = (PostParam) getIntent().getSerializableExtra("param");

    // Without a PostParam the type comes from the postType extra, 0 when absent.
    if (param == null) {
        int postType = getIntent().getIntExtra("postType", 0);
        setPostType(postType);
        mNodeOrgPost.put("type", postType);
    } else {
        // The PostParam's ParamSetting and service must both be set here, since both are read
        // without null checks.
        PostParam.ParamSetting paramSetting = param.getParamSetting();
        service = param.getService();
        mNodeOrgPost.put("location", JsonUtils.stringToJsonNode(service.getJsonLocation()));

        setPostType(paramSetting.postType);
        mNodeOrgPost.put("type", paramSetting.postType);

        // Tags from the setting are preset on the post and shown in the tag layout.
        if (paramSetting.tags != null) {
            ArrayNode node = JsonUtils.createArrayNode();
            for (int i = 0; i < paramSetting.tags.length; i++) {
                node.add(paramSetting.tags[i]);
            }

            setLayoutTagPost(node);

            mNodeOrgPost.put("tags", node);
        }

        initPostType(paramSetting.postNotType);
    }
  }

  @Override
  public void saveAfterSavingImages(final ObjectNode nodePost) {
    // A post written at a spot keeps its own location; otherwise the service's location is used,
    // with the region name as both address and city.
    if (!nodePost.has("wroteAtSpot")) {
        if (service != null && !StringUtils.isEmpty(service.getJsonLocation())) {
            ObjectNode location = (ObjectNode) JsonUtils.stringToJsonNode(service.getJsonLocation());
            location.put("address", service.getRegionName());
            location.put("city", service.getRegionName());
            nodePost.put("location", location);
        }
    }
    HashMap<UUID, Object> params = new HashMap<UUID, Object>();

    params.put(PostRequester.Transaction.PARAM_POST, nodePost);

    showLoadingView();
    new PostRequester.Registration(this, params).req(new Requester.OnRequestFinishListener() {

      @Override
      public void onSuccess(Response response) {
        hideLoadingView();
        // The new post's id from the response opens its detail screen before this activity
        // finishes.
        String postId = response.nodeData.get("_id").asText();
        Intent intent = new Intent(PostRegActivity.this, PostDetailActivity.class);
        intent.putExtra("postId", postId);
        startActivity(intent);
        BroadcastHandler.sendPostUpdated(PostRegActivity.this, nodePost, BroadcastHandler.CRUDCommand.INSERT);
        BroadcastHandler.sendMyInfoUpdated(PostRegActivity.this, BroadcastHandler.MyInfoUpdateCommand.POST_COUNT);
        finish();

      }
    });
  }
}
