package com.ixrilin.wishbeen.common.view.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number have at most digitsBeforeZero characters before its decimal point, digits and the
 * commas that group them, and digitsAfterZero digits after it.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int mDigitsBeforeZero;
    private final int mDigitsAfterZero;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mDigitsBeforeZero = digitsBeforeZero;
        mDigitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String pattern = "[0-9,]{0," + mDigitsBeforeZero + "}(\\.[0-9]{0," + mDigitsAfterZero + "})?";
        return result.matches(pattern) ? null : "";
    }
}
