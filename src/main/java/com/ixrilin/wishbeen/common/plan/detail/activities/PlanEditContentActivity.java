/*
 * Lets the user edit a plan's title (message) and description. The fields are prefilled from the
 * intent. The left action-bar button returns RESULT_CANCELED. The right one returns both texts
 * under the same keys they arrived with.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class PlanEditContentActivity extends BaseActivity {

	private EditText mEdtTitle;
	private EditText mEdtContent;

	/**
	 * Each key serves both as an input extra and as a result extra.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DESCRIPTION = "description";

	private void setActionBar() {

		FrameLayout frameLayout = setTopActionBar(R.layout.action_bar_plan_edit_content, false);

		View imgLeft = (View) frameLayout.findViewById(R.id.img_actionBar_left);
		View imgRight = (View) frameLayout.findViewById(R.id.img_actionBar_right);

		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling returns no data, so the caller keeps its current text.
				setResult(RESULT_CANCELED);
				finish();
			}

		});

		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are always returned, even if unchanged or empty.
				Intent intent = new Intent();
				intent.putExtra(KEY_MESSAGE, mEdtTitle.getText().toString());
				intent.putExtra(KEY_DESCRIPTION, mEdtContent.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String message = intent.getStringExtra(KEY_MESSAGE);
		String description = intent.getStringExtra(KEY_DESCRIPTION);

		setContentView(R.layout.activity_plan_content_edit);

		mEdtTitle = (EditText) findViewById(R.id.edt_plan_small_title);
		// An absent extra gives null here, which leaves the field empty.
		mEdtTitle.setText(message);

		mEdtContent = (EditText) findViewById(R.id.edt_plan_content);
		mEdtContent.setText(description);

		setActionBar();
	}
}
