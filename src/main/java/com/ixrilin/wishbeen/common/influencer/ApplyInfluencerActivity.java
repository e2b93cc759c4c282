/*
 * Builds the influencer application screen in code: a terms link that opens SimpleWebviewActivity
 * on the terms of service, an agree checkbox and an apply button. Apply sends
 * InfluencerRequester.Apply with the accept-terms parameter only when the box is checked;
 * otherwise a dialog asks the user to accept the terms. On success the server's text message, or
 * the OK string when there is none, is shown. Dismissing that dialog broadcasts a user-info update
 * and closes the screen.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * The application to become an influencer: read and accept the terms, then apply.
 */
public class ApplyInfluencerActivity extends BaseActivity {
    private CheckBox mCheckAcceptTerms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Utils.getPixelFormDp(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The top padding adds the action bar's height, so the content starts below the bar.
        layout.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height) + padding, padding, padding);
        setContentView(layout);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_apply_influencer);
        sendEvent("toApplyInfluencer", "view", "influencer");

        TextView terms = new TextView(this);
        terms.setText(R.string.title_terms_of_service);
        terms.setTextColor(getResources().getColor(R.color.default_enable));
        terms.setPadding(0, padding / 2, 0, padding / 2);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyInfluencerActivity.this, SimpleWebviewActivity.class);
                // The extra picks the terms of service page in the web view screen.
                intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
                startActivity(intent);
            }
        });
        layout.addView(terms);
        mCheckAcceptTerms = new CheckBox(this);
        mCheckAcceptTerms.setText(R.string.agree);
        layout.addView(mCheckAcceptTerms);
        Button apply = new Button(this);
        apply.setText(R.string.title_apply_influencer);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        layout.addView(apply);
    }

    private void apply() {
        // Nothing is sent until the terms are accepted; the user stays on the screen with a
        // prompt.
        if (!mCheckAcceptTerms.isChecked()) {
            dialogs.showSimpleDialog(R.string.message_accept_terms);
            return;
        }
        HashMap<UUID, Object> params = new HashMap<>();
        // The acceptance is sent as the string "on" under the requester's accept-terms key.
        params.put(InfluencerRequester.Apply.PARAM_ACCEPT_TERMS, "on");
        new InfluencerRequester.Apply(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // Falls back to the OK string when the response has no data or its data is not
                // text, for example an object.
                String message = response.nodeData != null && response.nodeData.isTextual() ? response.nodeData.asText() : getString(R.string.ok);
                dialogs.showSimpleDialog(message, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // The user-info broadcast and finish() wait until the user dismisses the
                        // message, so it is read before the screen closes.
                        BroadcastHandler.sendMyInfoUpdated(ApplyInfluencerActivity.this, BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        finish();
                    }
                });
            }
        });
    }
}
