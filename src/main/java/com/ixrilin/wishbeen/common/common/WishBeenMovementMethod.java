/*
 * Routes touches on linked TextView text. A press on a link selects its text. A release on a
 * URLSpan passes the URL to WishBeenUtils.doActionByUrl instead of the default handling, and a
 * release on any other ClickableSpan calls its onClick. A release outside every link clears the
 * selection and calls the optional click listener. Other actions, such as move or cancel, fall
 * through to return false untouched.
 */
package com.ixrilin.wishbeen.common.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class WishBeenMovementMethod extends LinkMovementMethod {
    private View.OnClickListener mOnClickListener;

    private Context mContext;
    private static WishBeenMovementMethod wishBeenMovementMethod;

    public WishBeenMovementMethod(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; the public constructor can still create
     * separate instances.
     */
    public static WishBeenMovementMethod getInstance(Context context) {
        if (wishBeenMovementMethod == null) {
            wishBeenMovementMethod = new WishBeenMovementMethod(context);
        }
        return wishBeenMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: subtract the padding, then add the
            // scroll. For example, x 50 with left padding 10 and scroll 30 gives x 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The text is taken from the widget rather than from the buffer parameter.
            // Non-spannable text is left to default handling.
            if (!(widget.getText() instanceof Spannable)) {
                return false;
            }

            Spannable text = (Spannable) widget.getText();
            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

            // Only the first span at the offset is used when spans overlap.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (link[0] instanceof URLSpan) {
                        URLSpan urlSpan = (URLSpan) link[0];
                        WishBeenUtils.doActionByUrl(mContext, urlSpan.getURL());
                    } else {

                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(text, text.getSpanStart(link[0]), text.getSpanEnd(link[0]));
                }
                // Returning true for both press and release consumes the events, so the view
                // itself does not react to a link tap.
                return true;
            } else {
                // A tap outside links returns false, so the view still gets the event after the
                // listener runs.
                Selection.removeSelection(text);
                if (action == MotionEvent.ACTION_UP) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(widget);
                    }
                }
            }
        }

        return false;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }
}
