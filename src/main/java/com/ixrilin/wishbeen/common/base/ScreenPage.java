/*
 * Contract for screen hosts such as BaseFragment: owning activity, fragment manager, pause state,
 * loading view, exception handling and activity launching. Fragment already provides the
 * startActivity methods.
 */
package com.ixrilin.wishbeen.common.base;

import androidx.fragment.app.FragmentManager;

import android.content.Intent;

import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

public interface ScreenPage {
	BaseActivity getBaseActivity();

	FragmentManager getScreenFragmentManager();

	void handleException(Exception e, OnDialogBtnClickListener listener);

	boolean isPaused();

	void showLoadingView();

	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int resultCode);

	public void handleException(Exception e);
}
