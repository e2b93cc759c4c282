/*
 * Builds a themed OK/Cancel AlertDialog whose body is a padded 18dp TextView created in code, and
 * routes each button to its own optional listener. The dialog dismisses itself before calling a
 * listener and cannot be closed by touching outside. When a cancel listener is set, the back key
 * acts as Cancel. Callers register listeners, then call one of the show methods with the message
 * text.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class ConfirmDialog {
    private Context mContext;
    private Dialog mDialog;

    private TextView mTxtMessage;

    private OnDialogBtnClickListener mOnOkClickListener;
    private OnDialogBtnClickListener mOnCancelClickListener;

    public ConfirmDialog(Context context) {
        mContext = context;

        float dpPadding = 10.0F;
        // The 10dp padding is converted to pixels for the current screen density and applied to
        // all four sides.
        int pxPadding = Utils.getPixelFormDp(mContext, dpPadding);
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.roboto_regular));

        mTxtMessage = new TextView(mContext);
        mTxtMessage.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
        mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTxtMessage.setTypeface(typeface);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(mTxtMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();

                if (mOnOkClickListener != null) {
                    mOnOkClickListener.onClick();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();

                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick();
                }
            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the dialog's default back handling still run; with no
                // cancel listener the key is handled only that way.
                if (keyCode == KeyEvent.KEYCODE_BACK && mOnCancelClickListener != null) {
                    dialog.dismiss();
                    mOnCancelClickListener.onClick();
                }
                return false;
            }
        });
    }

    public void setOnCancelClickListener(OnDialogBtnClickListener onCancel) {
        mOnCancelClickListener = onCancel;
    }

    public void setOnOkClickListener(OnDialogBtnClickListener onOk) {
        mOnOkClickListener = onOk;
    }

    /**
     * Keeps the alignment set by an earlier show(String, boolean) call, or the TextView default if
     * there was none.
     */
    public void show(String message) {
        mTxtMessage.setText(message);
        mDialog.show();
    }

    /**
     * Gravity is set before the text and stays in effect for later show(String) calls; false means
     * left alignment.
     */
    public void show(String message, boolean isCenterAlign) {
        mTxtMessage.setGravity(isCenterAlign ? Gravity.CENTER : Gravity.LEFT);
        mTxtMessage.setText(message);
        mDialog.show();
    }
}
