/*
 * Connects a login button to the server sign-in. login() starts GoogleAccessTokenGetterActivity
 * from the fragment with request code 6, and the fragment forwards its results here. A successful
 * result's "code" extra is posted through SignRequester.GoogleLogin. On success the access token
 * is saved for Google auto-login and the response data is passed to completeLogin.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.app.Activity;
import android.content.Intent;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.BaseLogin;

import java.util.HashMap;
import java.util.UUID;

public class GoogleLogin extends BaseLogin {

    private BaseActivity mActivity;
    private BaseFragment mFragment;

    public GoogleLogin(BaseFragment fragment) {
        super(fragment);

        this.mActivity = fragment.getBaseActivity();
        mFragment = fragment;
    }

    private void login(String code) {
        mActivity.showLoadingView();

        HashMap<UUID, Object> requestParam = new HashMap<>();
        requestParam.put(SignRequester.GoogleLogin.PARAM_CODE, code);

        new SignRequester.GoogleLogin(mActivity, requestParam).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The access token is read from the request's query params, not from the response
                // body, so it depends on the requester having put PARAM_ACCESS_TOKEN there.
                String accessToken = (String) response.httpQuery.getParam().get(SignRequester.GoogleLogin.PARAM_ACCESS_TOKEN);
                Initializer.getInstance().account.setGoogleAutoLogin(accessToken);

                completeLogin(response.nodeData);
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 6 must match the code used in login(). Only RESULT_OK leads to a server call; a
        // cancelled or failed sign-in does nothing here.
        if(requestCode == 6 && Activity.RESULT_OK == resultCode) {
            login(data.getStringExtra("code"));
        }
    }

    public void login() {
        Intent intent = new Intent(mActivity, GoogleAccessTokenGetterActivity.class);
        // Started through the fragment, not the activity, so the result reaches the fragment's
        // onActivityResult, which forwards it here.
        mFragment.startActivityForResult(intent, 6);
    }
}
