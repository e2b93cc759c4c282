package com.ixrilin.wishbeen.common.sign;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * The welcome after signing up: the new account's session is taken up as a login, and the user
 * is told where the verification mail went.
 */
public class SignUpSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nickName = getIntent().getStringExtra("nickName");
        String email = getIntent().getStringExtra("email");

        int padding = Utils.getPixelFormDp(this, 24);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        setContentView(layout);

        TextView title = new TextView(this);
        title.setText(String.format(getString(R.string.sign_up_success_title), nickName));
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.font_default));
        layout.addView(title);
        TextView message = new TextView(this);
        message.setText(String.format(getString(R.string.sign_up_success_message), email));
        message.setTextColor(getResources().getColor(R.color.font_default_02));
        message.setPadding(0, padding / 2, 0, padding);
        layout.addView(message);
        Button start = new Button(this);
        start.setText(R.string.title_start_wishbeen);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(start);

        Initializer.getInstance().setInitData(this, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                if (!User.getInstance().isLogined()) return;
                ObjectNode result = JsonUtils.createObjectNode();
                result.set("user", User.getInstance().get().deepCopy());
                new BaseLogin(SignUpSuccessActivity.this).completeLogin(result);
            }
        });
    }
}
