/*
 * Drives Facebook sign-in for a fragment. login() opens FacebookAccessTokenGetterActivity, the
 * fragment forwards its activity results to onActivityResult, and a RESULT_OK token is sent to the
 * server with SignRequester.FacebookLogin. If the reply holds "tempUser", AccountRegistActivity is
 * opened. Otherwise the token is stored for automatic login and completeLogin gets the reply data.
 * Activities are started through mFragment so their results come back to the fragment.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.BaseLogin;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;

import java.util.HashMap;
import java.util.UUID;

/**
 * Facebook 로그인
 */
public class FacebookLogin extends BaseLogin {
    private BaseActivity mActivity;
    private BaseFragment mFragment;

    /**************************************Initialize & Other***************************************/

    public FacebookLogin(BaseFragment fragment) {
        super(fragment);
        // This activity supplies the loading view, the intent context and the requester context.
        mActivity = fragment.getBaseActivity();
        mFragment = fragment;
    }

    /**********************************************Others********************************************/

    /**
     * Facebook 로그인 정보를 서버에 전송한다.
     */
    private void login(final String accessToken) {
        // LoginFacebookFragment hides this loading view whenever an activity result reaches it.
        mActivity.showLoadingView();

        HashMap<UUID, Object> param = new HashMap<>();
        param.put(SignRequester.FacebookLogin.PARAM_ACCESS_TOKEN, accessToken);
        SignRequester.FacebookLogin requester = new SignRequester.FacebookLogin(mActivity, param);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // An account of the Facebook account's email that is not linked to it yet: its
                // password, asked by AccountRegistActivity, links them, and the login runs again.
                if (response.nodeData.has("tempUser")) {
                    Intent intent = new Intent(mActivity, AccountRegistActivity.class);
                    intent.putExtra("json", response.nodeData.toString());
                    intent.putExtra("accessToken", accessToken);
                    // AccountRegistActivity returns an "accessToken" extra, which onActivityResult
                    // passes to login again.
                    mFragment.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CD_ACCOUNT_REGISTACTIVITY);
                    return;
                }

                // Shadows the parameter. The value is read back from this request's parameter map,
                // so it equals the token this call put there.
                String accessToken = (String) response.httpQuery.getParam().get(SignRequester.FacebookLogin.PARAM_ACCESS_TOKEN);

                // 자동 로그인에 대한 정보 저장
                final Initializer initializer = Initializer.getInstance();
                // Stores the token so later launches can log in automatically.
                initializer.account.setFacebookAutoLogin(accessToken);

                completeLogin(response.nodeData);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 5 is the request code login() uses when it opens the token getter.
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    String accessToken = data.getStringExtra("accessToken");
                    login(accessToken);
                }
                break;
            // Handled the same way: a RESULT_OK result's "accessToken" extra starts the server
            // login. Other request codes and non-OK results are ignored.
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    String accessToken = data.getStringExtra("accessToken");
                    login(accessToken);
                }
                break;
        }
    }

    public void login() {
        Intent intent = new Intent(mActivity, FacebookAccessTokenGetterActivity.class);
        mFragment.startActivityForResult(intent, 5);
    }
}
