package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.text.method.TextKeyListener;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

/**
 * A text block of a post: read as html, or typed in when it is made editable in the editor.
 */
public class PostTextView extends TextView {

    public PostTextView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.font_default));
        setTextSize(15);
    }

    public void setEditable(boolean isEditable) {
        setFocusable(isEditable);
        setFocusableInTouchMode(isEditable);
        setCursorVisible(isEditable);
        setKeyListener(isEditable ? TextKeyListener.getInstance() : null);
        if (isEditable) setText(getText(), BufferType.EDITABLE);
    }
}
