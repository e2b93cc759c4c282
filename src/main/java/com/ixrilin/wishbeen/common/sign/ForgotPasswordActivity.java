/*
 * Lets a user ask for a password reset email. The send button checks that the entered address is
 * not empty, then sends it through the forgot-password request behind a loading view. The outcome
 * is written into a result text view, in a warning colour or a success colour. Server-reported
 * rejections are shown inline, while other failures go to the shared exception handler.
 */
package com.ixrilin.wishbeen.common.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.Utils;

public class ForgotPasswordActivity extends BaseActivity {
	
	private EditText mEtMail;
	private View mBtnForgotPwd;
	private TextView mTvResultView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_forgot_password);
		setActionBar();
		
		/* Get a reference to controls */
		mEtMail = (EditText) findViewById(R.id.edt_forgot_email);
		mBtnForgotPwd = (View) findViewById(R.id.btn_send_email);
		
		/* Set listener */
		mBtnForgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String email = mEtMail.getText().toString();
				
				// An empty field is reported through the shared exception handler and nothing is
				// sent; whitespace-only input still passes this check.
				if(email == null || email.equals("")) {
					String errMessage = getResources().getString(R.string.sign_up_email_error);
					Exception e = new Exception(errMessage);
					handleException(e);
					
					return;
				}
				
				// mTvResultView is assigned only at the end of onCreate; these callbacks read it
				// only after a reply arrives, and by then it is set.
				showLoadingView();
				SignRequester.ForgotPassword request = new SignRequester.ForgotPassword(getBaseActivity(), email);
				
				request.req(new Requester.OnErrorRequestFinishListener() {
					@Override
					public void onError(Exception exception) {
						hideLoadingView();
						// Only RequestExceptions, which carry the server's error list, are shown
						// inline; other exceptions go to the generic handler.
						if(exception instanceof RequestException){
							int errMsgColor = ContextCompat.getColor(ForgotPasswordActivity.this, R.color.font_warn);
							mTvResultView.setTextColor(errMsgColor);
							// path(0) takes the first server error; with an empty list it yields a
							// missing node, so the shown message becomes an empty string.
							String errMessage = ((RequestException)exception).getErrors().path(0).asText();
							setMessage(errMessage);
							Utils.hideSoftKey(ForgotPasswordActivity.this);
						}else{
							handleException(exception);
						}
					}
					
					@Override
					public void onSuccess(Response response) {
						hideLoadingView();
						int successMsgColor = ContextCompat.getColor(ForgotPasswordActivity.this, R.color.font_success);
						mTvResultView.setTextColor(successMsgColor);
						setMessage(R.string.forgot_pwd_success);
						Utils.hideSoftKey(ForgotPasswordActivity.this);
					}
				});
			}
		});
		
		/* Result message view */
		mTvResultView = (TextView) findViewById(R.id.tv_forgot_pwd_msg);
	}
	
	
	/* Set top Action bar */
	private void setActionBar(){
		WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(false);
		actionbar.showTitle(R.string.title_forgot_password);
		actionbar.showLeftBackBtn();
	}
	
	/* Result message setter */
	private void setMessage(int resMessage){
		// This overload takes a string resource id rather than literal text.
		mTvResultView.setText(resMessage);
	}
	private void setMessage(String resMessage){
		mTvResultView.setText(resMessage);
	}
	
}
