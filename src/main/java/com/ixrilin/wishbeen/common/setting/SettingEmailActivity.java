package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * The email login of the account. An account made with Facebook or Google connects an email and
 * password here; an account with one changes its password, or has its verification mail sent
 * again.
 */
public class SettingEmailActivity extends BaseActivity {
    private static final String STATE_NO_EMAIL_ACCOUNT = "noEmailAccount";
    private static final String STATE_CONNECTED = "connected";
    private LinearLayout mLayoutContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutContent = new LinearLayout(this);
        mLayoutContent.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.getPixelFormDp(this, 16);
        mLayoutContent.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height) + padding, padding, padding);
        setContentView(mLayoutContent);
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.setting_email_account);
        showState();
    }

    private void showState() {
        mLayoutContent.removeAllViews();
        String state = User.getInstance().getStateConnectedEmail();
        if (STATE_NO_EMAIL_ACCOUNT.equals(state)) {
            showConnectForm();
            return;
        }
        addText(User.getInstance().getEmailAddress());
        if (!STATE_CONNECTED.equals(state)) {
            addText(getString(R.string.message_you_must_accept_email_verification));
            addButton(R.string.setting_email_resend, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendVerifyEmail();
                }
            });
        }
        final EditText current = addEdit(R.string.setting_email_current_password, true);
        final EditText password = addEdit(R.string.setting_email_new_password, true);
        final EditText confirm = addEdit(R.string.setting_email_confirm_password, true);
        addButton(R.string.setting_email_change_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword(current.getText().toString(), password.getText().toString(), confirm.getText().toString());
            }
        });
    }

    private void showConnectForm() {
        final EditText email = addEdit(R.string.title_email_login, false);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = addEdit(R.string.setting_email_new_password, true);
        final EditText confirm = addEdit(R.string.setting_email_confirm_password, true);
        addButton(R.string.setting_email_connect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectEmail(email.getText().toString().trim(), password.getText().toString(), confirm.getText().toString());
            }
        });
    }

    private void addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.font_default));
        view.setPadding(0, 0, 0, Utils.getPixelFormDp(this, 8));
        mLayoutContent.addView(view);
    }

    private EditText addEdit(int hint, boolean isPassword) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setSingleLine();
        if (isPassword) edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLayoutContent.addView(edit);
        return edit;
    }

    private void addButton(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        mLayoutContent.addView(button);
    }

    /**
     * The first message of the password rules that the new password breaks, or "".
     */
    private String checkNewPassword(String password, String confirm) {
        String error = VerifyUtils.checkPassword(password);
        return error.isEmpty() ? VerifyUtils.checkConfirmPassword(password, confirm) : error;
    }

    private void connectEmail(final String email, String password, String confirm) {
        String error;
        try {
            error = VerifyUtils.checkEmail(email);
        } catch (Exception e) {
            error = e.getMessage();
        }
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
        params.put(SignRequester.ResendVerifyEmail.PARAM_EMAIL, User.getInstance().getEmailAddress());
        new SignRequester.ResendVerifyEmail(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                dialogs.showSimpleDialog(String.format(getString(R.string.setting_email_sent), User.getInstance().getEmailAddress()));
            }
        });
    }

    private void refreshUser() {
        User.getInstance().reset(this, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                BroadcastHandler.sendMyInfoUpdated(SettingEmailActivity.this, BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                showState();
            }
        });
    }
}
