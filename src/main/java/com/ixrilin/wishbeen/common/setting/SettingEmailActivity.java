/*
 * Shows the account's email-login settings from a single layout, choosing which views are visible
 * from User's connected-email state. The screen runs one of three requests: connect an email,
 * change the password, or resend the verification mail. Connect and change first check the input
 * through VerifyUtils and show only the first error in a dialog. After a connect succeeds, User is
 * reloaded, an update is broadcast and the views are redrawn; after a password change succeeds, a
 * message is shown and the views are redrawn. A resend shows a sent message.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * The email login of the account. An account made with Facebook or Google connects an email and
 * password here; an account with one changes its password, or has its verification mail sent
 * again.
 */
public class SettingEmailActivity extends BaseActivity {
    /**
     * Compared with User.getStateConnectedEmail(): only the first means no email login, only the
     * second counts as verified, and any other value is treated as an email that is still
     * unverified.
     */
    private static final String STATE_NO_EMAIL_ACCOUNT = "noEmailAccount";
    private static final String STATE_CONNECTED = "connected";
    private EditText mEditEmail;
    private EditText mEditCurrentPassword;
    /**
     * The new and confirm password fields are shared by the connect form and the password-change
     * form.
     */
    private EditText mEditNewPassword;
    private EditText mEditConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_email);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.setting_email_account);

        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mEditCurrentPassword = (EditText) findViewById(R.id.edit_current_password);
        mEditNewPassword = (EditText) findViewById(R.id.edit_new_password);
        mEditConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
        findViewById(R.id.btn_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendVerifyEmail();
            }
        });
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword(mEditCurrentPassword.getText().toString(), mEditNewPassword.getText().toString(), mEditConfirmPassword.getText().toString());
            }
        });
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the passwords are sent exactly as typed.
                connectEmail(mEditEmail.getText().toString().trim(), mEditNewPassword.getText().toString(), mEditConfirmPassword.getText().toString());
            }
        });
        showState();
    }

    /**
     * An account without an email login gets the form that connects one; an account with one sees
     * its address, the verification mail while it is not verified, and the password change. The
     * fields start empty each time.
     */
    private void showState() {
        String state = User.getInstance().getStateConnectedEmail();
        boolean hasEmail = !STATE_NO_EMAIL_ACCOUNT.equals(state);
        boolean isVerified = STATE_CONNECTED.equals(state);
        ((TextView) findViewById(R.id.txt_email)).setText(User.getInstance().getEmailAddress());
        show(R.id.txt_email, hasEmail);
        show(R.id.txt_verify_message, hasEmail && !isVerified);
        show(R.id.btn_resend, hasEmail && !isVerified);
        show(R.id.edit_email, !hasEmail);
        show(R.id.edit_current_password, hasEmail);
        show(R.id.btn_change_password, hasEmail);
        show(R.id.btn_connect, !hasEmail);
        // Every redraw, including the ones after a request succeeds, empties all four fields.
        mEditEmail.setText("");
        mEditCurrentPassword.setText("");
        mEditNewPassword.setText("");
        mEditConfirmPassword.setText("");
    }

    private void show(int id, boolean isShown) {
        findViewById(id).setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * The first message of the password rules that the new password breaks, or "".
     */
    private String checkNewPassword(String password, String confirm) {
        String error = VerifyUtils.checkPassword(password);
        // The confirmation is checked only if the password itself passes, so "" means both checks
        // passed. For example, a password that breaks a rule and also mismatches its confirmation
        // reports only the rule message.
        return error.isEmpty() ? VerifyUtils.checkConfirmPassword(password, confirm) : error;
    }

    private void connectEmail(final String email, String password, String confirm) {
        String error;
        try {
            error = VerifyUtils.checkEmail(email);
        } catch (Exception e) {
            // A thrown check is shown like a returned one, using the exception's message as the
            // dialog text.
            error = e.getMessage();
        }
        // The password is checked only once the email is valid, so one dialog shows one error.
        if (error.isEmpty()) error = checkNewPassword(password, confirm);
        if (!error.isEmpty()) {
            dialogs.showSimpleDialog(error);
            return;
        }
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SignRequester.ConnectEmail.PARAM_EMAIL, email);
        params.put(SignRequester.ConnectEmail.PARAM_PASSWORD, password);
        new SignRequester.ConnectEmail(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                refreshUser();
            }
        });
    }

    /**
     * The current password is sent as typed and is not checked here.
     */
    private void changePassword(String current, String password, String confirm) {
        String error = checkNewPassword(password, confirm);
        if (!error.isEmpty()) {
            dialogs.showSimpleDialog(error);
            return;
        }
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SignRequester.ChangePassword.PARAM_CURRENT_PASSWORD, current);
        params.put(SignRequester.ChangePassword.PARAM_NEW_PASSWORD, password);
        new SignRequester.ChangePassword(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                dialogs.showSimpleDialog(R.string.setting_email_password_changed);
                showState();
            }
        });
    }

    private void resendVerifyEmail() {
        HashMap<UUID, Object> params = new HashMap<>();
        // The resend goes to the address stored in User, not to the text in the email field.
        params.put(SignRequester.ResendVerifyEmail.PARAM_EMAIL, User.getInstance().getEmailAddress());
        new SignRequester.ResendVerifyEmail(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                dialogs.showSimpleDialog(String.format(getString(R.string.setting_email_sent), User.getInstance().getEmailAddress()));
            }
        });
    }

    private void refreshUser() {
        // The user is reloaded before the redraw, so showState reads the new connected-email
        // state, and the broadcast lets other screens refresh their account info.
        User.getInstance().reset(this, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                BroadcastHandler.sendMyInfoUpdated(SettingEmailActivity.this, BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                showState();
            }
        });
    }
}
