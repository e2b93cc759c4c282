/*
 * Shows the sign-up welcome with the nickname and email passed in the intent, and the start button
 * closes the screen. Meanwhile it asks Initializer for the init data. Once that arrives and a user
 * is logged in, it hands that user to BaseLogin as a login result.
 */
package com.ixrilin.wishbeen.common.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

/**
 * The welcome after signing up: the new account's session is taken up as a login, and the user
 * is told where the verification mail went.
 */
public class SignUpSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra comes back null, and String.format then prints it as "null".
        String nickName = getIntent().getStringExtra("nickName");
        String email = getIntent().getStringExtra("email");

        // This must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_sign_up_success);
        ((TextView) findViewById(R.id.txt_title)).setText(String.format(getString(R.string.sign_up_success_title), nickName));
        ((TextView) findViewById(R.id.txt_message)).setText(String.format(getString(R.string.sign_up_success_message), email));
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Initializer.getInstance().setInitData(this, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                // If no user is logged in once init is done, no login is completed and the screen
                // only shows the welcome.
                if (!User.getInstance().isLogined()) return;
                // Builds the same shape as a login answer, with the user under "user". deepCopy
                // keeps completeLogin from sharing the node that User holds.
                ObjectNode result = JsonUtils.createObjectNode();
                result.set("user", User.getInstance().get().deepCopy());
                new BaseLogin(SignUpSuccessActivity.this).completeLogin(result);
            }
        });
    }
}
