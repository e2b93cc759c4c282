/*
 * Callback base with two empty onClick methods for dialogs to invoke, plus an optional resource id
 * defaulting to -1.
 */
package com.ixrilin.wishbeen.common.common.dialog;

public class OnDialogBtnClickListener<T> {
    private int mResId = -1;

    public OnDialogBtnClickListener() {

    }

    public int getResId() {
        return mResId;
    }

    public OnDialogBtnClickListener(int resId) {
        mResId = resId;
    }

    public void onClick() {
    }

    public void onClick(T result) {
    }
}
