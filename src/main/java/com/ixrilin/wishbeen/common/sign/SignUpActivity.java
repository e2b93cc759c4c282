/*
 * Runs the email sign-up screen. Three text fields are validated when they lose focus and again
 * when the sign-up button is pressed. Each field check shows or hides its own message view, and
 * typing in a field hides that message again. Only when the nickname, email, password and
 * agreement checks all pass does a confirmation dialog appear. Confirming it sends an asynchronous
 * sign-up request, and a successful reply opens SignUpSuccessActivity and finishes this screen.
 * Email and nickname checks make synchronous duplicate-check requests, while password and
 * agreement checks run locally.
 */
package com.ixrilin.wishbeen.common.sign;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;
import com.ixrilin.wishbeen.common.sign.sns.facebook.LoginFacebookFragment;
import com.ixrilin.wishbeen.common.sign.sns.google.LoginGoogleFragment;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity {

	/**
	 * Input fields for the three account values. signUp and signUpSuccess read their current text
	 * directly, so onCreate must assign them before any listener can fire.
	 */
	private EditText mEditEmail;
	private EditText mEditPassword;
	private EditText mEditNickName;
	
	/**
	 * Error message views, one per field. They start hidden (GONE), the matching check shows one
	 * with a message, and a text change in its field hides it again.
	 */
	private TextView mTxtMsgEmail;
	private TextView mTxtMsgPassword;
	private TextView mTxtMsgNickName;
	
	/**
	 * Consent boxes. The third is bound to R.id.check_optional, and its checked state is also sent
	 * as the optional privacy flag in the sign-up request.
	 */
	private CheckBox mCheckTermsOfService;
	private CheckBox mCheckPrivacyPolicy;
	private CheckBox mCheckAgeAgree;
	
	/**
	 * Returns true only when all three boxes are checked. Every label is first reset to not
	 * activated, then each unchecked box activates its own label, so only the labels of missing
	 * agreements stay activated. For example, with only the privacy policy box unchecked, only
	 * txt_privacy_policy ends up activated and the result is false.
	 */
	private boolean checkAggrements() {
		boolean result;
		boolean checkTermsOfService = true;
		
		findViewById(R.id.txt_terms_of_service).setActivated(false);
		findViewById(R.id.txt_privacy_policy).setActivated(false);
		findViewById(R.id.txt_show_age_agree).setActivated(false);

		if(!mCheckTermsOfService.isChecked()) {
			checkTermsOfService = false;
			findViewById(R.id.txt_terms_of_service).setActivated(true);
		}
		
		if(!mCheckPrivacyPolicy.isChecked()) {
			checkTermsOfService = false;
			findViewById(R.id.txt_privacy_policy).setActivated(true);
		}
		
		if(!mCheckAgeAgree.isChecked()) {
			checkTermsOfService = false;
			findViewById(R.id.txt_show_age_agree).setActivated(true);
		}
		
		if(checkTermsOfService) {
			result = true;
		}else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * An empty string from VerifyUtils.checkEmail means valid, and any other string is shown as
	 * the email message. That check may contact the server, so a non-request exception it throws
	 * goes to handleException and counts as invalid.
	 */
	private boolean checkEmail() {
		
		String paramEmail = mEditEmail.getText().toString();
		
		try {
			String msg = VerifyUtils.checkEmail(paramEmail);
			if( ! msg.equals("")) {
				mTxtMsgEmail.setText(msg);
				mTxtMsgEmail.setVisibility(View.VISIBLE);
				return false;
			}else {
				mTxtMsgEmail.setVisibility(View.GONE);
				return true;
			}
			
		}catch(Exception e) {
			handleException(e);
			return false;
		}
	}
	
	/**
	 * Local-only password check with the same empty-string convention as checkEmail. It needs no
	 * exception handling because VerifyUtils.checkPassword declares no checked exceptions.
	 */
	private boolean checkPassword() {
		
		String paramPassword = mEditPassword.getText().toString();
		
		String msg = VerifyUtils.checkPassword(paramPassword); 
		if( ! msg.equals("")) {
			mTxtMsgPassword.setText(msg);
			mTxtMsgPassword.setVisibility(View.VISIBLE);
			return false;
		}else {
			mTxtMsgPassword.setVisibility(View.GONE);
			return true;
		}
	}
	
	/**
	 * Checks the nickname in stages and stops at the first failure: empty, disallowed characters,
	 * length outside 4 to 30, then a synchronous duplicate lookup. For example, "ab*1" passes the
	 * pattern and the length of 4 and goes on to the server, while "abc" fails the length rule
	 * with errorMsg3.
	 */
	private boolean checkUserName() {
		String errorMsg1 = getResources().getString(R.string.sign_up_username_error1);
		String errorMsg2 = getResources().getString(R.string.sign_up_username_error2);
		String errorMsg3 = getResources().getString(R.string.sign_up_username_error3);
		
		String paramNickName = mEditNickName.getText().toString();
		if(paramNickName.equals("")) {
			mTxtMsgNickName.setText(errorMsg1);
			mTxtMsgNickName.setVisibility(View.VISIBLE);
			return false;
		}
		
		// 닉네임은 한글, 영어소문자, 영어대문자,  숫자, '*'만 입력 가능함.
		Pattern pattern = Pattern.compile("^[ㄱ-ㅎ가-힣a-zA-Z0-9\\*]+$");
		if(!pattern.matcher(paramNickName).matches()) {
			mTxtMsgNickName.setText(errorMsg1);
			mTxtMsgNickName.setVisibility(View.VISIBLE);
			return false;
		}
		
		// 닉네임 최소 4글자, 30글자 이하 허용
		if(paramNickName.length() < 4 || paramNickName.length() > 30) {
			mTxtMsgNickName.setText(errorMsg3);
			mTxtMsgNickName.setVisibility(View.VISIBLE);
			return false;
		}
		
		try {
			HashMap<UUID, Object> request = new HashMap<UUID, Object>();
			request.put(SignRequester.CheckDuplNickName.PARAM_NICKNAME, paramNickName);
			Response response = new SignRequester.CheckDuplNickName(this, request).reqSync();
			
			// A non-empty nodeData array means the nickname is already taken; a null or empty
			// result counts as available.
			JsonNode array = response.nodeData;
			if(array != null && array.size() > 0) {
				mTxtMsgNickName.setText(errorMsg2);
				mTxtMsgNickName.setVisibility(View.VISIBLE);
				return false;
			}
			
			mTxtMsgNickName.setVisibility(View.GONE);
			return true;
			
		}catch(RequestException e){
			
			// A request error shows the first error text carried by the exception instead of a
			// resource message, so errors must hold at least one entry.
			ArrayNode errors = e.getErrors();
			mTxtMsgNickName.setText(errors.get(0).asText());
			mTxtMsgNickName.setVisibility(View.VISIBLE);
			return false;
		}catch(Exception e) {
			// Any other failure is reported through handleException and the nickname is treated as
			// invalid.
			handleException(e);
			return false;
		}
	}
	
	/**
	 * Must run after setContentView because it looks views up by id. Each whole row toggles its
	 * box, so tapping the row area acts like tapping the box itself. The two link texts open
	 * SimpleWebviewActivity with a "screen_type" extra that selects the page.
	 */
	private void initChoiceBox() {
		
		mCheckTermsOfService = (CheckBox)findViewById(R.id.check_terms_of_service);
		mCheckPrivacyPolicy = (CheckBox)findViewById(R.id.check_privacy_policy);
		mCheckAgeAgree = (CheckBox)findViewById(R.id.check_optional);
		
		findViewById(R.id.layout_terms_of_service).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckTermsOfService.setChecked(!mCheckTermsOfService.isChecked());
			}
		});
		
		findViewById(R.id.layout_privacy_policy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckPrivacyPolicy.setChecked(!mCheckPrivacyPolicy.isChecked());
			}
		});
		
		findViewById(R.id.layout_age_agree).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckAgeAgree.setChecked(!mCheckAgeAgree.isChecked());
			}
		});
		
		findViewById(R.id.txt_show_terms_of_servicy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, SimpleWebviewActivity.class);
				intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE2);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.txt_show_privacy_policy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this, SimpleWebviewActivity.class);
				intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_PRIVACY_POLICY2);
				startActivity(intent);
			}
		});
	}

	private void setActionBar() {
		// Default top bar with a back button and the email sign-up title.
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_sign_up_with_email);
	}
	
	/**
	 * Last step before submitting: the entered email is formatted into the R.string.message_127
	 * text. Confirming starts the request with no profile image and then shows the loading view,
	 * which signUpSuccess hides.
	 */
	private void showAlertDialog() {
		
		String msg = String.format(getString(R.string.message_127), mEditEmail.getText().toString());
		
		dialogs.showConfirmDialog(msg, new OnDialogBtnClickListener() {
			
			@Override
			public void onClick() {
				signUp(null);
				showLoadingView();
			}
		}, true);
	}
	
	/**
	 * Builds the request from the current field text and the third checkbox state. The profile
	 * image entry is added only when imageNode is not null, and the one call in this class passes
	 * null.
	 */
	private void signUp(JsonNode imageNode) {
		HashMap<UUID, Object> request = new HashMap<UUID, Object>();
		request.put(SignRequester.SignUp.PARAM_PASSWORD, mEditPassword.getText().toString());
		request.put(SignRequester.SignUp.PARAM_NICKNAME, mEditNickName.getText().toString());
		request.put(SignRequester.SignUp.PARAM_EMAIL, mEditEmail.getText().toString());
		request.put(SignRequester.SignUp.PARAM_OPTIONAL_PRIVACY, mCheckAgeAgree.isChecked());
		
		if(imageNode != null) {
			request.put(SignRequester.SignUp.PARAM_PROFILE_IMG, imageNode);
		}
		
		// Asynchronous request; only the success path is handled here.
		new SignRequester.SignUp(this, request).req(new Requester.OnRequestFinishListener() {
			
			@Override
			public void onSuccess(Response response) {
				signUpSuccess();
			}
		});
	}
	
	/**
	 * Passes the nickname and email as "nickName" and "email" extras, hides the loading view shown
	 * at confirmation, then finishes so back navigation cannot return to the filled form.
	 */
	private void signUpSuccess() {
		Intent intent = new Intent(SignUpActivity.this, SignUpSuccessActivity.class);
		intent.putExtra("nickName", mEditNickName.getText().toString());
		intent.putExtra("email", mEditEmail.getText().toString());
		hideLoadingView();
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		
		setActionBar();
		
		// Each login fragment gets its button title through the "resTitle" argument. A fresh
		// Bundle is made for the second fragment so the two fragments do not share one arguments
		// object.
		FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentFaceBook = new LoginFacebookFragment();
        Fragment fragmentGoogle = new LoginGoogleFragment();
        
        Bundle args = new Bundle();
        args.putInt("resTitle", R.string.start_with_facebook);
        fragmentFaceBook.setArguments(args);
        
        args = new Bundle();
        args.putInt("resTitle", R.string.start_with_google);
        fragmentGoogle.setArguments(args);
        
        // replace both login fragments in a single transaction and commit it
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_login_facebook, fragmentFaceBook);
        transaction.replace(R.id.layout_login_google_plus, fragmentGoogle);
        transaction.commit();
		
		mEditEmail = (EditText)findViewById(R.id.edit_email);
		mEditPassword = (EditText)findViewById(R.id.edit_password);
		mEditNickName = (EditText)findViewById(R.id.edit_nick_name);
		
		mTxtMsgEmail = (TextView)findViewById(R.id.txt_msg_email);
		mTxtMsgPassword = (TextView)findViewById(R.id.txt_msg_password);
		mTxtMsgNickName = (TextView)findViewById(R.id.txt_msg_nick_name);
		
		// All messages start hidden; only a failed check reveals one.
		mTxtMsgNickName.setVisibility(View.GONE);
		mTxtMsgEmail.setVisibility(View.GONE);
		mTxtMsgPassword.setVisibility(View.GONE);
		
		// Each row button focuses its field and raises the soft keyboard.
		findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditEmail.requestFocus();
				Utils.showSoftKey(SignUpActivity.this);
			}
		});
		
		findViewById(R.id.btn_password).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditPassword.requestFocus();
				Utils.showSoftKey(SignUpActivity.this);
			}
		});
		
		findViewById(R.id.btn_user_name).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditNickName.requestFocus();
				Utils.showSoftKey(SignUpActivity.this);
			}
		});
		
		// Validation runs when a field loses focus. For email and nickname this includes a
		// synchronous server request.
		mEditEmail.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					checkEmail();
				}
			}
		});
		
		// Any edit hides the stale message until the field is checked again.
		mEditEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTxtMsgEmail.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mEditPassword.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					checkPassword();
				}
			}
		});
		
		mEditPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTxtMsgPassword.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mEditNickName.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					checkUserName();
				}
			}
		});
		
		mEditNickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTxtMsgNickName.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Enter, acted on at key release, moves focus from email to password to nickname, and on
		// the nickname field hides the keyboard instead. Returning true consumes the event.
		mEditEmail.setOnKeyListener(new android.view.View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					mEditPassword.requestFocus();
					return true;
				}
				
				return false;
			}
		});
		
		mEditPassword.setOnKeyListener(new android.view.View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					mEditNickName.requestFocus();
					return true;
				}
				
				return false;
			}
		});
		
		mEditNickName.setOnKeyListener(new android.view.View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditNickName.getWindowToken(), 0);
					return true;
				}
				
				return false;
			}
		});

		initChoiceBox();
		
		findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every check runs without short-circuiting, so each failing field shows its
				// message in a single press. isOk can only change from true to false. For example,
				// a bad nickname and an unchecked privacy box are both flagged, then the
				// message_007 dialog is shown.
				boolean isOk = true;
				
				isOk = ( checkUserName() ? isOk : false );
				isOk = ( checkEmail() ? isOk : false );
				isOk = ( checkPassword() ? isOk : false );
				isOk = ( checkAggrements() ? isOk : false );
				
				if(isOk) {
					showAlertDialog();
				}else {
					dialogs.showSimpleDialog(R.string.message_007);
				}
			}
		});
		
		Utils.redrawViewOnLayoutChange(this, findViewById(android.R.id.content));
	}
	
	/**
	 * isSuccess is ignored; any sign completion closes this screen.
	 */
	@Override
	public void onSignCompleted(boolean isSuccess) {
		finish();
	}
}
