/*
 * Builds a search box from view_search_box and reports each finished query to a listener. A key-up
 * of Enter or D-pad center hands the field's text to onInputCompleted. That method posts a task
 * that clears focus, calls the listener, and shows the clear icon only for non-empty text. The
 * clear icon empties the field, refocuses it and opens the soft keyboard. reset fills the field
 * from code with the text watcher detached, so a programmatic change is not seen as typing.
 */
package com.ixrilin.wishbeen.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SearchBoxView extends BaseView {

    public EditText editText;
    public View imgClear;

    public DefaultEventListener<String> onTextChangedListener;
    public PrevEventFilter eventFilter;

    public SearchBoxView(Context context) {

        super(context);

        init();
    }

    public SearchBoxView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public String getText() {

        return editText.getText().toString();
    }

    public void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.view_search_box, this);
        eventFilter = new PrevEventFilter(500);
        editText = (EditText) findViewById(R.id.edt_search_keyword);
        editText.addTextChangedListener(textChangedListener);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the up action counts, so one press reports once rather than on both down
                // and up.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    String text = editText.getText().toString();
                    onInputCompleted(text);
                    // The context is cast to Activity, so this view must be inflated with an
                    // Activity context or a ClassCastException is thrown here.
                    Utils.hideSoftKey((Activity) getContext());
                    // Returning true consumes the key, so the EditText does not handle the Enter
                    // press itself.
                    return true;
                }
                return false;
            }
        });

        imgClear = findViewById(R.id.img_clear);
        // The icon starts hidden and is first shown by a completed, non-empty query.
        imgClear.setVisibility(View.GONE);
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // Clearing here does not go through onInputCompleted, so the listener is not told
                // and the icon stays visible until the next completed input.
                editText.setText("");
                Utils.showSoftKey(getBaseActivity());
            }
        });
    }

    public void onInputCompleted(final String text) {

        // Without a listener, nothing happens at all, including the clear-icon update.
        if (onTextChangedListener == null)
            return;

        // Posting defers the work until after the current key event has finished.
        post(new Runnable() {
            @Override
            public void run() {
                editText.clearFocus();
                onTextChangedListener.onEvent(text);
                // The text always comes from an Editable's toString, so it is never null here.
                if (!text.equals("")) {
                    imgClear.setVisibility(VISIBLE);
                } else {
                    imgClear.setVisibility(GONE);
                }
            }
        });
    }

    public void reset(String value) {

        // The watcher is removed before setText and re-added after, so it never sees this change.
        editText.removeTextChangedListener(textChangedListener);
        editText.setText(value);
        // A null value shows an empty field, and the cursor move is skipped because there is no
        // length. Otherwise the cursor is placed after the last character.
        if (value != null)
            editText.setSelection(value.length());
        editText.addTextChangedListener(textChangedListener);
    }

    public void setOnTextChangedListener(DefaultEventListener<String> onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    // region EditText 에디트 이벤트

    /**
     * EditText 문자열 입력 이벤트에 대한 리스너 클래스
     */
    public TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    // endregion
}
