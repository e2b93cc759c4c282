/*
 * Thin layer over the app's dialog classes for one BaseActivity. Overloads that take a string
 * resource id resolve it through the activity's resources. Every simple-message overload ends in
 * showSimpleDialog(String, boolean, listener), and every confirm overload ends in
 * showConfirmDialog(String, listener, listener, boolean). Any default that is not passed becomes a
 * null cancel listener and a non-cancelable dialog. Simple, confirm and error dialogs are created
 * anew on each call, while one LoadingDialog is reused for the life of the instance.
 */
package com.ixrilin.wishbeen.common.base;

import com.ixrilin.wishbeen.common.common.dialog.ConfirmDialog;
import com.ixrilin.wishbeen.common.common.dialog.ErrorDialogFragment;
import com.ixrilin.wishbeen.common.common.dialog.LoadingDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SimpleDialog;

public class Dialogs {
	public static String TAG_DIALOG = "dialog";
	private BaseActivity mActivity;
	/**
	 * Built once in the constructor, shown only when not already showing, and dismissed by
	 * hideLoadingDialog.
	 */
	private LoadingDialog mLoadingDialog;

	public Dialogs(BaseActivity activity) {
		mActivity = activity;
		mLoadingDialog = new LoadingDialog(mActivity);
	}

	public void hideLoadingDialog() {
		mLoadingDialog.dismiss();
	}

	public void showConfirmDialog(int resValMsg,
			OnDialogBtnClickListener onClickOkListener) {
		showConfirmDialog(resValMsg, onClickOkListener, null, false);
	}

	/**
	 * Builds a new error dialog on each call and attaches the OK listener before showing it.
	 */
	public void showErrorDialog(Exception e,
			OnDialogBtnClickListener onClickOkListener) {
		ErrorDialogFragment dlg = new ErrorDialogFragment(mActivity);
		dlg.setOnOkClickListener(onClickOkListener);
		dlg.show(e);
	}

	/**
	 * A second call while the dialog is visible is ignored, even if it asks for other settings.
	 * For example, showLoadingDialog(true) followed by showLoadingDialog() leaves the first,
	 * cancelable dialog in place.
	 */
	public void showLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			return;
		}
		mLoadingDialog.show(false);
	}

	public void showSimpleDialog(String strValMsg) {
		showSimpleDialog(strValMsg, false, null);
	}

	public void showConfirmDialog(int resValMsg,
			OnDialogBtnClickListener onClickOkListener, boolean isCancelable) {
		showConfirmDialog(resValMsg, onClickOkListener, null, isCancelable);
	}

	public void showSimpleDialog(int resValMsg) {
		showSimpleDialog(mActivity.getResources().getString(resValMsg));
	}

	public void showConfirmDialog(int resValMsg,
			OnDialogBtnClickListener onClickOkListener,
			OnDialogBtnClickListener onCancelOkListener) {
		showConfirmDialog(mActivity.getResources().getString(resValMsg),
				onClickOkListener, onCancelOkListener, false);
	}

	public void showLoadingDialog(boolean isCancelable) {
		if (mLoadingDialog.isShowing()) {
			return;
		}
		mLoadingDialog.show(isCancelable);
	}

	public void showSimpleDialog(int resValMsg, boolean isCancelable) {
		showSimpleDialog(mActivity.getResources().getString(resValMsg),
				isCancelable, null);
	}

	public void showSimpleDialog(int resValMsg,
			OnDialogBtnClickListener onClickOkListener) {
		showSimpleDialog(mActivity.getResources().getString(resValMsg), false,
				onClickOkListener);
	}

	public void showConfirmDialog(int resValMsg,
			OnDialogBtnClickListener onClickOkListener,
			OnDialogBtnClickListener onCancelOkListener, boolean isCancelable) {
		showConfirmDialog(mActivity.getResources().getString(resValMsg),
				onClickOkListener, onCancelOkListener, isCancelable);
	}

	public void showSimpleDialog(int resValMsg, boolean isCancelable,
			OnDialogBtnClickListener onClickOkListener) {
		showSimpleDialog(mActivity.getResources().getString(resValMsg),
				isCancelable, onClickOkListener);
	}

	public void showSimpleDialog(String strValMsg,
			OnDialogBtnClickListener onClickOkListener) {
		showSimpleDialog(strValMsg, false, onClickOkListener);
	}

	public void showConfirmDialog(String strValMsg,
			OnDialogBtnClickListener onClickOkListener) {
		showConfirmDialog(strValMsg, onClickOkListener, null, false);
	}

	/**
	 * All simple-message overloads end here. The OK listener is set before show and may be null.
	 */
	public void showSimpleDialog(String strValMsg, boolean isCancelable,
			OnDialogBtnClickListener onClickOkListener) {
		SimpleDialog dlg = new SimpleDialog(mActivity);
		dlg.setOnOkClickListener(onClickOkListener);
		dlg.show(strValMsg, isCancelable);
	}

	public void showConfirmDialog(String strValMsg,
			OnDialogBtnClickListener onClickOkListener, boolean isCancelable) {
		showConfirmDialog(strValMsg, onClickOkListener, null, isCancelable);
	}

	public void showConfirmDialog(String strValMsg,
			OnDialogBtnClickListener onClickOkListener,
			OnDialogBtnClickListener onCancelListener) {
		showConfirmDialog(strValMsg, onClickOkListener, onCancelListener, false);
	}

	/**
	 * All confirm overloads end here. Both listeners are set before show, and a null cancel
	 * listener is passed through unchanged.
	 */
	public void showConfirmDialog(String strValMsg,
			OnDialogBtnClickListener onClickOkListener,
			OnDialogBtnClickListener onCancelListener, boolean isCancelable) {
		ConfirmDialog dialog = new ConfirmDialog(mActivity);
		dialog.setOnOkClickListener(onClickOkListener);
		dialog.setOnCancelClickListener(onCancelListener);
		dialog.show(strValMsg, isCancelable);
	}
}
