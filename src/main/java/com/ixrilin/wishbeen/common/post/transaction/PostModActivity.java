/*
 * Edits an existing post named by the postId extra. After the content editor is laid out, the post
 * is fetched with PostRequester.Detail and loaded into the editor as mNodeOrgPost. On save,
 * uploadImages sends only image items that still hold a local file path, and with none the post is
 * saved at once. saveAfterSavingImages sends a PostRequester.Modification and on success
 * broadcasts an update and closes with RESULT_OK.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PostModActivity extends PostTransactionActivity {

  private String mPostId;

  @Override
  public Class getClazz() {
    return PostModActivity.class;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPostId = getIntent().getStringExtra("postId");

    // Loading waits for the editor's first layout pass; the listener removes itself so the post is
    // fetched once, not on every later layout.
    mLayoutContentEditor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
          Utils.removeOnGlobalLayoutListener(mLayoutContentEditor, this);
          setData();
        }
      });
  }

  @Override
  public void saveAfterSavingImages(final ObjectNode nodePost) {
    HashMap<UUID, Object> params = new HashMap<UUID, Object>();

    params.put(PostRequester.Transaction.PARAM_POST, nodePost);
    params.put(PostRequester.Modification.PARAM_ID, mPostId);

    showLoadingView();
    new PostRequester.Modification(this, params).req(new Requester.OnRequestFinishListener() {

      @Override
      public void onSuccess(Response response) {
        hideLoadingView();

        // Other screens learn of the edit through the UPDATE broadcast carrying the submitted
        // post.
        BroadcastHandler.sendPostUpdated(PostModActivity.this, nodePost, BroadcastHandler.CRUDCommand.UPDATE);

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private void setData() {
    HashMap<UUID, Object> params = new HashMap<UUID, Object>();

    params.put(PostRequester.Detail.PARAM_POST_ID, mPostId);

    showLoadingView();
    new PostRequester.Detail(this, params).req(new Requester.OnRequestFinishListener() {

      @Override
      public void onSuccess(Response response) {
        hideLoadingView();

        // The response replaces the original post node before the editor is filled from it.
        initData(mNodeOrgPost = (ObjectNode) response.nodeData);
      }
    });
  }

  @Override
  public void uploadImages() {
    ArrayNode nodeContent = mLayoutContentEditor.toJson();
    ObjectNode nodeImage;
    JsonNode nodeData;
    String filePath;
    File file;
    ArrayList<ImageUploader.ImageUploadRequester> requesters = new ArrayList<ImageUploader.ImageUploadRequester>();
    HashMap<UUID, Object> params;

    for (int i = 0; i < nodeContent.size(); i++) {
      nodeImage = (ObjectNode) nodeContent.get(i);
      nodeData = nodeImage.get("data");

      // An image whose data is text is taken as a local file path still to be uploaded; items
      // whose data is not text are left as they are.
      if (nodeImage.get("type").asText().equals("image") && nodeData.isTextual()) {
        filePath = nodeImage.get("data").asText();

        file = new File(filePath);

        params = new HashMap<UUID, Object>();

        params.put(PostRequester.PostImages.PARAM_FILE, file);

        requesters.add(new PostRequester.PostImages(this, params));

      }
    }

    // With no new files, the editor JSON is set directly as the post's content and saved.
    if (requesters.size() > 0) {
      mImageUploader.setRequesters(requesters);
      mImageUploader.upload();
    } else {
      ObjectNode nodePost = makeNodePost();
      nodePost.put("content", nodeContent);
      saveAfterSavingImages(nodePost);
    }
  }

}
