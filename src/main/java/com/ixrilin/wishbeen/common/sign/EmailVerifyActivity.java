/*
 * Checks an email verification link. On creation it sends the "email" and "authKey" intent extras
 * through the verify-email request, then shows either the server's text or the error in a dialog.
 * The activity closes when that dialog's button is pressed, whichever way the request ended.
 */
package com.ixrilin.wishbeen.common.sign;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.UUID;

public class EmailVerifyActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		authorize();
	}	
	
	/* Request email authorization status */
	private void authorize(){
		Intent intent = getIntent();
		
		// Request parameters are keyed by the UUID constants that VerifyEmail defines.
		HashMap<UUID, Object> req = new HashMap<UUID, Object>();
		req.put(SignRequester.VerifyEmail.PARAM_EMAIL, intent.getStringExtra("email"));
		req.put(SignRequester.VerifyEmail.PARAM_AUTH_KEY, intent.getStringExtra("authKey"));
		SignRequester.VerifyEmail request = new SignRequester.VerifyEmail(this, req);
		
		request.req(new Requester.OnErrorRequestFinishListener() {
			@Override
			public void onError(Exception exception) {
				dialogs.showErrorDialog(exception, new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
			}
			
			@Override
			public void onSuccess(Response response) {
				// The success payload is read as plain text and used directly as the dialog
				// message.
				String res = response.nodeData.asText();
				dialogs.showSimpleDialog(res, new OnDialogBtnClickListener() {
					
					@Override
					public void onClick() {
						finish();
					}
				});
			}
		});
	}
}
