/*
 * Wraps a WishBeenLoadingView in a centered, themed Dialog that the back key can cancel but
 * outside touches cannot. show() logs and swallows any failure to display, while show(boolean)
 * changes cancelability before showing.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

public class LoadingDialog {
    private Dialog mDialog;
    private Context mContext;

    public LoadingDialog(Context context) {
        mContext = context;

        WishBeenLoadingView view = new WishBeenLoadingView(mContext);
        mDialog = new Dialog(mContext, R.style.WishBeenDialogTheme_LoadingDialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        configDialogWindow();
    }

    /**
     * The changed attributes must be written back with setAttributes to take effect.
     */
    private void configDialogWindow() {
        Window window = mDialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * BadTokenException is caught separately but handled the same way as every other exception.
     */
    public void show() {
        try {
            mDialog.show();
        }
        catch (WindowManager.BadTokenException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
        catch (Exception e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
    }

    /**
     * The cancelable flag persists, so later show() calls keep it; unlike show(), failures here
     * are not caught.
     */
    public void show(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }
}
