/*
 * Presents a NumberPicker bounded by the given minimum and maximum inside a themed AlertDialog and
 * passes the chosen value to an Integer listener when OK is pressed. Callers set a listener and
 * optionally a start value, then call show. Both buttons dismiss the dialog, and touching outside
 * cancels it.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.ixrilin.wishbeen.R;

public class NumberPickerDialog {
    private Context mContext;
    private Dialog mDialog;
    private NumberPicker mNumberPicker;
    private OnDialogBtnClickListener<Integer> listener;

    /**
     * A title of -1 leaves the dialog without a title.
     */
    public NumberPickerDialog(Context context, int title, int minValue, int maxValue) {
        mContext = context;

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_number_picker, null);

        mNumberPicker = (NumberPicker) contentView.findViewById(R.id.number_picker);
        mNumberPicker.setMinValue(minValue);
        mNumberPicker.setMaxValue(maxValue);
        // A failure to enable wrapping is printed and ignored, so the dialog is still built.
        try {
            mNumberPicker.setWrapSelectorWheel(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is chosen by scrolling rather than typing.
        mNumberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        if (title != -1) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is read after dismissing and boxed to Integer for the listener. Cancel
                // has no callback.
                dismiss();

                int value = mNumberPicker.getValue();
                listener.onClick(value);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public int getValue() {
        return mNumberPicker.getValue();
    }

    public void setOnOkClickListener(OnDialogBtnClickListener<Integer> listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        mNumberPicker.setValue(value);
    }

    public void show() {
        mDialog.show();
    }
}
