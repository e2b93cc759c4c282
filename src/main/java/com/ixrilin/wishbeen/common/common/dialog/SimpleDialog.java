/*
 * Shows a message in a themed AlertDialog with a single OK button and a padded 18dp TextView body
 * built in code. It calls an optional listener when the dialog is closed with OK or the back key.
 * Touching outside does not close it. Each show call sets both the text and the alignment, which
 * defaults to left.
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

public class SimpleDialog {
    private Context mContext;
    private Dialog mDialog;

    private TextView mTxtMessage;

    private OnDialogBtnClickListener mListener;

    public SimpleDialog(Context context) {
        mContext = context;

        float dpPadding = 10.0F;
        // 10dp is converted to pixels for the screen density and used on all four sides.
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

                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // With a listener set, back dismisses the dialog and counts as OK. Returning false
                // still lets the default back handling run, so without a listener the back key
                // simply cancels.
                if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
                    dialog.dismiss();
                    mListener.onClick();
                }
                return false;
            }
        });
    }

    public void setOnOkClickListener(OnDialogBtnClickListener onOk) {
        mListener = onOk;
    }

    /**
     * Delegates with false, so a plain show always resets the alignment to left.
     */
    public void show(String message) {
        show(message, false);
    }

    public void show(String message, boolean isCenterAlign) {
        mTxtMessage.setText(message);

        if (isCenterAlign) {
            mTxtMessage.setGravity(Gravity.CENTER);
        } else {
            mTxtMessage.setGravity(Gravity.LEFT);
        }

        mDialog.show();
    }
}
