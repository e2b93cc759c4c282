/*
 * Displays a progress bar, a percentage label, an info text and a button in a dimmed,
 * non-cancelable Dialog. setProgress updates the bar and label, and setFinished switches the texts
 * to a finished state. Both the on-screen button and the back key report to one cancel listener.
 * The dialog never dismisses itself, so the caller must call dismiss.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class ProgressDialog {
    private Dialog mDialog;

    private TextView mTxtInfo;
    private TextView mTxtButton;

    private ProgressBar mProgress;
    private TextView mTxtProgress;

    private View mProgLoading;

    private OnDialogBtnClickListener mOnCancelClickListener;

    private boolean isDismissed;

    public ProgressDialog(Context context) {
        isDismissed = false;

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_progress, null, false);

        mTxtInfo = (TextView) contentView.findViewById(R.id.txt_info);
        mProgress = (ProgressBar) contentView.findViewById(R.id.progress);
        mTxtProgress = (TextView) contentView.findViewById(R.id.txt_progress);
        mTxtButton = (TextView) contentView.findViewById(R.id.txt_button);
        mProgLoading = contentView.findViewById(R.id.prog_loading);

        // The bar and label start at 0 and 0% until the first setProgress call.
        mProgress.setProgress(0);
        mTxtProgress.setText("0%");
        contentView.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener handles the button both while work is running and after
                // setFinished, when the button's label changes to close.
                mOnCancelClickListener.onClick();
            }
        });

        mDialog = new Dialog(context, R.style.WishBeenDialogTheme_LoadingDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(contentView);
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is always consumed, so it cannot close the dialog. The listener fires only
                // on key release, so one press calls it once rather than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && mOnCancelClickListener != null) {
                        mOnCancelClickListener.onClick();
                    }
                    return true;
                }
                return false;
            }
        });

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // A dimAmount of 0.7 darkens what lies behind the dialog to 70 percent of full dimming.
        lp.dimAmount = 0.7f;
        mDialog.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Only changes the texts and hides the loading indicator; the dialog stays open until dismiss
     * is called.
     */
    public void setFinished() {
        mTxtInfo.setText(R.string.message_058);
        mTxtButton.setText(R.string.close2);

        mProgLoading.setVisibility(View.GONE);
    }

    public void setOnCancelClickListener(OnDialogBtnClickListener onCancel) {
        mOnCancelClickListener = onCancel;
    }

    /**
     * Example: 42 sets the bar to 42 and the label to 42%.
     */
    public void setProgress(int progress) {
        if (mProgress != null) {
            mProgress.setProgress(progress);
        }
        if (mTxtProgress != null) {
            mTxtProgress.setText(progress + "%");
        }
    }

    public void show() {
        mDialog.show();
    }
}
