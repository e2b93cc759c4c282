/*
 * Shows an exception's message in a single-button AlertDialog. When OK is pressed, it runs
 * recovery steps chosen by the error code stored from the last RequestException, then calls the OK
 * listener. show picks the message by exception type: the first error text of a RequestException,
 * a fixed string resource for HttpErrorException, or else the exception's own message.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class ErrorDialogFragment {
    private Context mContext;
    private OnDialogBtnClickListener mOnOkClickListener;
    private AlertDialog mDialog;
    /**
     * Set only by show for a RequestException; other exception types leave the value from an
     * earlier call in place.
     */
    private int mErrorCode;

    public ErrorDialogFragment(final Context context) {
        mContext = context;

        mDialog = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An on-construction code sends the request-finish broadcast. A missing member
                    // session clears the stored login and then runs the login check.
                    if (mErrorCode == Constants.ERROR_CODE_ON_CONSTRUCTION) {
                        BroadcastHandler.sendRequestFinish(mContext);
                    }
                    else if (mErrorCode == Constants.ERROR_CODE_NO_MEMBER_SESSION) {
                        Initializer.getInstance().account.clearLogin();
                        WishBeenUtils.checkLogin(mContext);
                    }
                    dialog.dismiss();
                    mOnOkClickListener.onClick();
                }
            })
            .create();
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void setOnOkClickListener(OnDialogBtnClickListener onOk) {
        mOnOkClickListener = onOk;
    }

    public void show(Exception e) {
        String message;
        if (e instanceof RequestException) {
            Log.w(BaseWishBeenApplication.packageName, e.getMessage(), e);
            RequestException requestException = (RequestException) e;
            // Only the first entry of the error list becomes the message.
            message = requestException.getErrors().path(0).asText();
            mErrorCode = requestException.getResultCode();
        }
        else if (e instanceof HttpErrorException) {
            Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
            message = mContext.getResources().getString(R.string.message_050);
        } else {
            message = e.getMessage();
            Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
        }
        mDialog.setMessage(message);

        // show throws BadTokenException when the context's window can no longer host a dialog, for
        // example after its activity has finished; the exception is logged instead of crashing the
        // app.
        try {
            mDialog.show();
        }
        catch (WindowManager.BadTokenException e1) {
            Log.w(BaseWishBeenApplication.packageName, e1);
        }
    }
}
