/*
 * Variant of post registration used from a plan. It opens with a plan name, a day, time and
 * duration slot and optionally a spot. Instead of registering the post on the server, it hands the
 * finished post JSON back to the caller with the same slot values. checkValidation adds a
 * confirmation when no spot is attached.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class PlanPostRegActivity extends PostRegActivity {

  public static int RESULT_SELECT_POST_REG_METHOD = 999;

  private int mDay;
  private int mTime;
  private int mDuration;

  @Override
  public void checkValidation(final DefaultEventListener<Void> listener) {
    super.checkValidation(new DefaultEventListener<Void>() {

      @Override
      public void onEvent(Void e) {
        if (mNodeSpot == null) {
          dialogs.showConfirmDialog(R.string.message_123, new OnDialogBtnClickListener() {

            @Override
            public void onClick() {
                listener.onEvent(null);
            }
          });
        } else {
            listener.onEvent(null);
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String name = intent.getStringExtra("planName");
    mDay = intent.getIntExtra("day", -1);
    mTime = intent.getIntExtra("time", -1);
    mDuration = intent.getIntExtra("duration", -1);
    String strduration = intent.getStringExtra("strDuration");
    String jsonSpot = intent.getStringExtra("jsonSpot");

    mTxtActionBarTitle.setText(name);

    if (strduration != null) {
      mTxtActionBarDuration.setText(strduration);
      mTxtActionBarDuration.setVisibility(View.VISIBLE);
    }

    // A spot passed in is parsed, recorded on the original post as wroteAtSpot and shown in the
    // spot layout.
    if (jsonSpot != null) {
        mNodeSpot =  JsonUtils.stringToJsonNode(jsonSpot);
        mNodeOrgPost.put("wroteAtSpot", mNodeSpot);
        setLayoutSpotPost(false);
    }
  }

  /**
   * Replaces server registration: the slot values from onCreate are echoed back unchanged, as -1
   * when the caller sent none, so the caller can place the post.
   */
  @Override
  public void saveAfterSavingImages(ObjectNode nodePost) {
    Intent intent = new Intent();
    intent.putExtra("jsonPost", nodePost.toString());

    if (mNodeSpot != null) {
        intent.putExtra("jsonSpot", mNodeSpot.toString());
    }

    intent.putExtra("day", mDay);
    intent.putExtra("time", mTime);
    intent.putExtra("duration", mDuration);

    setResult(RESULT_OK, intent);
    finish();
  }

}
