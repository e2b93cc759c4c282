/*
 * Field validators for sign-up that return an empty string for valid input and a localized error
 * message otherwise, reading messages through BaseWishBeenApplication.context. The password and
 * confirm checks are local, while checkEmail also sends a duplicate-email request to the server.
 */
package com.ixrilin.wishbeen.common.sign;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;

import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class VerifyUtils {
	
	/**
	 * Accepts 6 to 20 characters made only of ASCII letters and digits, with at least one of each,
	 * and returns one shared message for every failure. For example, "abc123" passes, "abcdef"
	 * fails for lacking a digit, and "abc12!" fails the allowed-characters rule.
	 */
	public static String checkPassword(String paramPassword) {
		
		String errorMsg1 = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_password_error1);
		
		// 6 글자 이상, 20 글자 이하
		if(paramPassword.length() < 6 || paramPassword.length() > 20) {
			return errorMsg1;
		}
		
		// 영문자 + 숫자 조합
		Pattern pattern = Pattern.compile(".*[a-zA-Z].*");
		boolean includeEng = pattern.matcher(paramPassword).matches();
		pattern = Pattern.compile(".*[0-9].*");
		boolean includeNum = pattern.matcher(paramPassword).matches();
		
		if( ! (includeEng && includeNum) ) {
			return errorMsg1;
		}
		
		// 허용 문자만
		pattern = Pattern.compile("[a-zA-Z0-9]+");
		if( ! pattern.matcher(paramPassword).matches()) {
			return errorMsg1;
		}
		
		// 성공
		return "";
	}
	
	/**
	 * Case-sensitive comparison with equals; any difference returns the confirm error.
	 */
	public static String checkConfirmPassword(String paramPassword, String paramConfirmPassword) {
		
		String errorMsg1 = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_confirm_password_error1);
		
		if( ! paramPassword.equals(paramConfirmPassword)) {
			return errorMsg1;
		}
		
		return "";
	}
	
	public static String checkEmail(String paramEmail) throws Exception {
		String errorMsg1 = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_email_error);
		
		if(paramEmail.equals("")) {
			return errorMsg1;
		}
		
		// check email pattern
		Pattern pattern = Pattern.compile("[a-zA-Z0-9._-]+@[a-z-]+\\.[a-z.]+");
		if( ! pattern.matcher(paramEmail).matches() ) {
			return errorMsg1;
		}
		
		try {
			// check duplicate email
			HashMap<UUID, Object> request = new HashMap<UUID, Object>();
			request.put(SignRequester.CheckDuplEmail.PARAM_EMAIL, paramEmail);
			// Passes a null first argument. On a RequestException, the first error text becomes
			// the returned message, and any other exception propagates to the caller.
			new SignRequester.CheckDuplEmail(null, request).reqSync();
			
			return "";
		}catch(RequestException ex) {
			return ex.getErrors().get(0).asText();
		}
	}
}
