/*
 * Collects a password for the email in a server JSON reply and sends it, along with the temporary
 * SNS user's provider, uuid and authKey and the access token from the launching intent, as a
 * verify-user request. onCreate parses the "json" extra into mNode, reads the "accessToken" extra
 * and shows the email. The password is checked when its field loses focus and again when OK is
 * pressed. When the request succeeds, the activity returns RESULT_OK with the access token and the
 * SNS uuid, then finishes.
 */
package com.ixrilin.wishbeen.common.sign.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.UUID;

public class AccountRegistActivity extends BaseActivity {
    private EditText mEditPassword;
    private TextView mTxtEmail;
    private View mBtnOK;
    private String mAccessToken;
    private TextView mTxtMsgPassword;
    /**
     * Parsed "json" extra. onCreate reads its "email" field and regist reads its "tempUser"
     * object, so the reply must contain both.
     */
    private JsonNode mNode;

    /**
     * 비밀번호 확인
     * @return 정상이면 true
     */
    private boolean checkPassword() {
        boolean result = true;
        // VerifyUtils.checkPassword returns a message when the password fails its rules and an
        // empty string when it passes.
        String validationText = VerifyUtils.checkPassword(mEditPassword.getText().toString());
        if (!validationText.equals("")) {
            result = false;
            mTxtMsgPassword.setText(validationText);
            mTxtMsgPassword.setVisibility(View.VISIBLE);
        }
        else {
            // Hides any message left over from an earlier failed check.
            mTxtMsgPassword.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * 회원가입 시도
     */
    private void regist() {
        // Checked again here because the focus listener only runs when the field loses focus,
        // which does not happen if OK is tapped while the field is still focused.
        if (!checkPassword()) {
            dialogs.showSimpleDialog(R.string.message_007);
            return;
        }

        String email = mTxtEmail.getText().toString();
        String password = mEditPassword.getText().toString();
        JsonNode tempUserNode = mNode.get("tempUser");
        // Keys are the UUID constants defined by SignRequester.VerifyUser, not field names.
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(SignRequester.VerifyUser.PARAM_SNS_PROVIDER, tempUserNode.get("provider").asText());
        param.put(SignRequester.VerifyUser.PARAM_SNS_UUID, tempUserNode.get("uuid").asText());
        param.put(SignRequester.VerifyUser.PARAM_AUTH_KEY, tempUserNode.get("authKey").asText());
        param.put(SignRequester.VerifyUser.PARAM_EMAIL, email);
        param.put(SignRequester.VerifyUser.PARAM_ACCESS_TOKEN, mAccessToken);
        param.put(SignRequester.VerifyUser.PARAM_PASSWORD, password);
        SignRequester.VerifyUser requester = new SignRequester.VerifyUser(this, param);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The uuid is read back from this request's own parameters, so it is the tempUser
                // uuid sent above, not a value from the response body.
                String uuid = (String) response.httpQuery.getParam().get(SignRequester.VerifyUser.PARAM_SNS_UUID);

                Intent data = new Intent();
                data.putExtra("accessToken", mAccessToken);
                data.putExtra("uuid", uuid);
                // The caller receives the "accessToken" and "uuid" extras. A back press leaves no
                // result, so the caller gets RESULT_CANCELED.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**************************************Initialize & Other***************************************/

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_start_wishbeen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_regist_activity);
        setActionBar();

        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        mAccessToken = intent.getStringExtra("accessToken");
        mNode = JsonUtils.stringToJsonNode(json);
        String email = mNode.get("email").asText();
        mTxtEmail = (TextView) findViewById(R.id.txt_email);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mTxtMsgPassword = (TextView) findViewById(R.id.txt_msg_password);
        // The error label stays hidden until the first failed check.
        mTxtMsgPassword.setVisibility(View.GONE);

        mTxtEmail.setText(email);
        mTxtEmail.setVisibility(View.VISIBLE);
        // Validates as the user leaves the field, so the rule message appears before OK is
        // pressed.
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPassword();
                }
            }
        });

        mBtnOK = findViewById(R.id.btn_ok);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }
}
