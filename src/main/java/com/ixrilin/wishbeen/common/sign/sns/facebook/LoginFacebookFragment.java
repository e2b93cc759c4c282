/*
 * Shows a Facebook login button whose caption comes from the "resTitle" int argument. A click
 * calls FacebookLogin.login. Each activity result the fragment receives first hides the loading
 * view and is then passed to FacebookLogin.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;

/**
 * Facebook
 */
public class LoginFacebookFragment extends BaseFragment {

    private FacebookLogin mFacebookLogin;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hidden before forwarding, because forwarding can start a server login that shows the
        // loading view again, and that one must stay visible.
        getBaseActivity().hideLoadingView();

        mFacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments must be set with a "resTitle" string resource id.
        int resTitle = bundle.getInt("resTitle");

        View mainView = inflater.inflate(R.layout.fragment_login_facebook, container, false);
        TextView textView = (TextView) mainView.findViewById(R.id.btn_facebook_login);
        textView.setText(resTitle);

        // Facebook Login
        mFacebookLogin = new FacebookLogin(this);

        View facebookBtn = mainView.findViewById(R.id.layout_facebook_login);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFacebookLogin.login();
            }
        });

        return  mainView;
    }
}
