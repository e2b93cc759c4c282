/*
 * Shows a Google login button titled from the "resTitle" argument and hands the whole sign-in flow
 * to a GoogleLogin built with this fragment.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;

public class LoginGoogleFragment extends BaseFragment {

    private GoogleLogin mGoogleLogin;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading view is hidden for every activity result, whatever its request code, before
        // GoogleLogin filters by code.
        getBaseActivity().hideLoadingView();
        mGoogleLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Arguments must be set and must carry a string resource ID under "resTitle"; setText(int)
        // resolves it as a resource.
        int resTitle = args.getInt("resTitle");

        View view = inflater.inflate(R.layout.fragment_login_google_plus, container, false);

        TextView tv = (TextView) view.findViewById(R.id.btn_google_plus_login);
        tv.setText(resTitle);

        // Created here, so onActivityResult relies on the view having been created first.
        mGoogleLogin = new GoogleLogin(this);

        view.findViewById(R.id.layout_google_plus_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleLogin.login();
            }
        });

        return view;
    }
}
