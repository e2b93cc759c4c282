/*
 * Signs in with email and password, and hosts Facebook and Google sign-in fragments in two layout
 * slots. The password field's done action and the login button both call login(), which sends the
 * credentials behind a loading view. On success the credentials are saved for auto-login and
 * BaseLogin completes the sign-in. The activity closes when the base class reports sign
 * completion. A separate button opens the password reset screen.
 */
package com.ixrilin.wishbeen.common.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.sign.sns.facebook.LoginFacebookFragment;
import com.ixrilin.wishbeen.common.sign.sns.google.LoginGoogleFragment;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

public class LoginActivity extends BaseActivity {

	private TextView mTxtEmail;
	private TextView mTxtPassword;
	private View mBtnLogin;

	private LoginFacebookFragment loginFacebookFragment;
	private LoginGoogleFragment loginGooglePlusFragment;

	private View mBtnForgotPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		setActionBar();

		FragmentManager fragmentManager = getSupportFragmentManager();

		// New fragments and their title arguments are built on every creation but added only on
		// first launch. After a restore, the fields are replaced by the fragments the manager
		// recreated, so these new instances are dropped.
		loginFacebookFragment = new LoginFacebookFragment();
		loginGooglePlusFragment = new LoginGoogleFragment();

		Bundle loginFacebookFragmentBundle = new Bundle();
		loginFacebookFragmentBundle.putInt("resTitle", R.string.login_with_facebook);
		loginFacebookFragment.setArguments(loginFacebookFragmentBundle);

		Bundle loginGooglePlusFragmentBundle = new Bundle();
		loginGooglePlusFragmentBundle.putInt("resTitle", R.string.login_with_google);
		loginGooglePlusFragment.setArguments(loginGooglePlusFragmentBundle);

		// Adding the fragments again after a restore would stack a second copy in each container.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.add(R.id.layout_login_facebook, loginFacebookFragment);
			transaction.add(R.id.layout_login_google_plus, loginGooglePlusFragment);
			transaction.commit();
		} else {
			loginFacebookFragment = (LoginFacebookFragment) fragmentManager.findFragmentById(R.id.layout_login_facebook);
			loginGooglePlusFragment = (LoginGoogleFragment) fragmentManager.findFragmentById(R.id.layout_login_google_plus);
		}

		mTxtEmail = (TextView) findViewById(R.id.txt_email);

		mTxtPassword = (TextView) findViewById(R.id.txt_password);
		mTxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The mask separates the action code from the option flags, so only the done
				// action triggers login; returning false leaves other actions to default handling.
				if((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_DONE) return false;

				login();

				return true;
			}
		});
		
		mBtnLogin = findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		Utils.redrawViewOnLayoutChange(this, findViewById(android.R.id.content));
		
		/* Forgot Password */
		mBtnForgotPwd = findViewById(R.id.btn_forgot_pwd);
		mBtnForgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onSignCompleted(boolean success) {
		finish();
	}
	
	private void setActionBar(){
		WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(false);
		actionbar.showTitle(R.string.title_email_login);
		actionbar.showLeftBackBtn();
	}

	private void login(){
		String email = mTxtEmail.getText().toString();
		String password = mTxtPassword.getText().toString();

		// Nothing is checked locally; an empty email or password goes to the server as entered.
		showLoadingView();
		
		HashMap<UUID, Object> req = new HashMap<UUID, Object>();
		req.put(SignRequester.WishbeenLogin.PARAM_EMAIL, email);
		req.put(SignRequester.WishbeenLogin.PARAM_PASSWORD, password);
		SignRequester.WishbeenLogin requester = new SignRequester.WishbeenLogin(this, req);
		requester.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onError(Exception exception) {
				// This branch hides the loading view itself and shows the first user message; the
				// other branch leaves everything to handleException.
				if(exception instanceof RequestException){
					hideLoadingView();

					dialogs.showSimpleDialog(((RequestException)exception).getUserMessage(0));
				}else{
					handleException(exception);
				}
			}

			@Override
			public void onSuccess(Response response) {
				// The credentials are read back from the sent query's parameters, so the saved
				// pair is exactly what the server accepted, even if the fields changed meanwhile.
				String email = (String) response.httpQuery.getParam().get(SignRequester.WishbeenLogin.PARAM_EMAIL);
				String password = (String) response.httpQuery.getParam().get(SignRequester.WishbeenLogin.PARAM_PASSWORD);
				Initializer.getInstance().account.setEmailAutoLogin(email, password);
				// BaseLogin takes the "user" object from this reply body.
				new BaseLogin(LoginActivity.this).completeLogin(response.nodeData);
			}
		});
	}
}
