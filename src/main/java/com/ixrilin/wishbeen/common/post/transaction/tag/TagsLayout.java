/*
 * Tag entry view that lays tags out as text chips in rows, with one shared edit field at the end
 * of the last row. A trailing comma or space, or Enter, turns the field's text into a tag.
 * Deleting at the start of the empty field removes the last tag and drops rows left empty. After
 * each chip is laid out, its row is checked against this view's width and an overflowing chip
 * moves to a new row; the field also moves down when its text no longer fits. toJson reads the
 * chips back in row order, and setJson loads a list one tag per layout pass.
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class TagsLayout extends LinearLayout {
    /**
     * A single input that is moved from row to row. A view can have only one parent, so every move
     * removes it from its old row first.
     */
    private RobotoEditText mEditInputTag;
    /**
     * Receives the field's text on each change, or an empty string once a tag is committed.
     */
    private DefaultEventListener<String> mOnTextChangedListener;

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Appends a new row and moves the edit field into it. On the first call the field is taken
     * from the new row's own layout and given its filter and listeners. Later calls drop the new
     * row's last child and put the existing field there, keeping its text, with the cursor at the
     * end and focus on it.
     */
    private ViewGroup addRow() {
        if (getLastRow() != null) {
            String strText = mEditInputTag.getText().toString();
            getLastRow().removeView(mEditInputTag);
        }
        ViewGroup layoutRow = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_item, this, false);
        ViewGroup layoutFixedTags = (ViewGroup) layoutRow.findViewById(R.id.layout_fixed_tags);

        // isInEditMode is true only in the layout preview, where the layout's placeholder chips
        // are kept.
        if (!layoutRow.isInEditMode()) {
            layoutFixedTags.removeAllViewsInLayout();
        }

        addView(layoutRow);

        if (mEditInputTag == null) {
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {

                    // start, end 사이의 char에 “,”, “ ”가 없는지 검사한다.
                    if (dest.length() != dend) {
                        // Reached only when the edit ends before the end of the current text.
                        // Separators typed at the end pass through, so onTextChanged can split off
                        // the tag there. For "ab" with the cursor after "a", typing "," is
                        // dropped.
                        for (int i = start; i < end; i++) {
                            if (source.charAt(i) == ',' || source.charAt(i) == ' ') {
                                return ""; // reject the new char
                            }
                        }
                    }

                    // 결과적으로 특정 char를 reject하므로 그렇지 않은 경우에는 null을 리턴한다.
                    return null;
                }
            };

            mEditInputTag = (RobotoEditText) layoutRow.findViewById(R.id.edit_input_tag);
            mEditInputTag.setFilters(new InputFilter[]{filter});
            mEditInputTag.addTextChangedListener(new TextWatcher() {
                // Flips on every non-empty change, so the line-overflow check runs on every other
                // keystroke.
                public boolean mToggle = true;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String strText = s.toString();
                    // The empty text from setText("") below also lands here, re-entering this
                    // method before the outer call continues.
                    if (strText.length() == 0) {
                        if (mOnTextChangedListener != null)
                            mOnTextChangedListener.onEvent("");
                        return;
                    }
                    char cLastCharacter = strText.charAt(s.length() - 1);
                    // A trailing separator ends the tag, so "tea," gives the tag "tea". A lone ","
                    // is cleared without adding anything, because length 1 fails the check below.
                    if (cLastCharacter == ',' || cLastCharacter == ' ') {
                        String strTag = strText.substring(0, s.length() - 1);
                        mEditInputTag.setText("");

                        if (strText.length() >= 2) {
                            TagsLayout.this.addTag(strTag);
                            if(mOnTextChangedListener != null)
                                mOnTextChangedListener.onEvent("");
                        }
                    } else {
                        if(mOnTextChangedListener != null)
                            mOnTextChangedListener.onEvent(s.toString());

                        if (mToggle)
                            checkEditTextToNextLine();
                    }
                    mToggle = !mToggle;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mEditInputTag.setOnKeyListener(new OnKeyListener() {
                private int prevPosition = -1;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Only key-up events are handled. Enter commits the text as a tag and is
                        // consumed, and all other keys fall through.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            String tag = mEditInputTag.getText().toString();
                            mEditInputTag.setText("");
                            if (tag.length() >= 1) {
                                addTag(tag);
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Removal needs the cursor at 0 on two delete releases in a row. The
                            // delete that empties "a" only records 0, and the next one removes the
                            // last tag.
                            int position = mEditInputTag.getSelectionStart();
                            if (position == 0 && prevPosition == 0) {
                                removeTag(getLastRow());
                                prevPosition = -1;
                            } else {
                                prevPosition = position;
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            layoutRow.removeViewAt(layoutRow.getChildCount() - 1);
            layoutRow.addView(mEditInputTag);
            mEditInputTag.setSelection(mEditInputTag.getText().length());
            mEditInputTag.requestFocus();
        }
        return layoutRow;
    }

    /**
     * If the field can scroll in either direction, its text is wider than the field. A row with no
     * chips keeps the field, since a new row would give it no more room.
     */
    private void checkEditTextToNextLine() {
        boolean b = mEditInputTag.canScrollHorizontally(-1) | mEditInputTag.canScrollHorizontally(1);
        ViewGroup layoutRow = getLastRow();
        ViewGroup layoutFixedTags = (ViewGroup) layoutRow.findViewById(R.id.layout_fixed_tags);

        if (b && layoutFixedTags.getChildCount() > 0) {
            addRow();
        }
    }

    /**
     * Returns null when there are no rows.
     */
    private ViewGroup getLastRow() {
        if (getChildCount() > 0) {
            return (ViewGroup) getChildAt(getChildCount() - 1);
        }
        return null;
    }

    private void init() {
        addRow();
    }

    /**
     * Needs at least two rows, or getLastRow is null after the removal; removeTag checks this
     * before calling.
     */
    private void removeLastRow() {
        getLastRow().removeView(mEditInputTag);
        removeViewAt(getChildCount() - 1);
        getLastRow().addView(mEditInputTag);
        mEditInputTag.requestFocus();
    }

    /**
     * Removes the last chip of the given row. An empty row is dropped and the search continues in
     * the row above, so deleting across a line break removes the previous line's last tag. When
     * only one row remains, it is kept.
     */
    private void removeTag(ViewGroup layoutRow) {
        ViewGroup layoutFixedTags = (ViewGroup) layoutRow.findViewById(R.id.layout_fixed_tags);
        if (layoutFixedTags.getChildCount() < 1) {
            if (getChildCount() > 1) {
                removeLastRow();
                removeTag(getLastRow());
            }
            return;
        }
        layoutFixedTags.removeViewAt(layoutFixedTags.getChildCount() - 1);
    }

    /**
     * Adds tags one at a time, each after the previous one is laid out, so wrapping sees real
     * widths. The chain stops when index passes the end. An empty or duplicate tag adds nothing,
     * and the chain moves on to the next one.
     */
    private void addTag(final ArrayNode nodeTags, final int index) {
        if(nodeTags.get(index) == null)
            return;

        addTag(nodeTags.get(index).asText(), new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void object) {
                addTag(nodeTags, index + 1);
            }

        });
    }

    public void addTag(String tag) {
        addTag(tag, null);
    }

    /**
     * The duplicate check walks the child groups of every row up to the edit field. A match
     * shows a dialog and adds nothing. The context must be a BaseActivity.
     */
    private void addTag(String tag, final DefaultEventListener<Void> onLayoutListener) {
        if (tag.equals("")) {
            if (onLayoutListener != null)
                onLayoutListener.onEvent(null);
            return;
        }

        ViewGroup layout;
        RobotoTextView txtTag;
        // The casts expect every row child before the field to be a group of RobotoTextView chips.
        // The field sits in the last row, so earlier rows are walked in full.
        for (int r = 0; r < getChildCount(); r++) {
            ViewGroup layoutInner = (ViewGroup) getChildAt(r);
            for (int i = 0; i < layoutInner.getChildCount(); i++) {
                View childView = layoutInner.getChildAt(i);
                if(childView instanceof RobotoEditText)
                    break;

                layout = (ViewGroup) childView;
                for (int j = 0; j < layout.getChildCount(); j++) {
                    txtTag = (RobotoTextView) layout.getChildAt(j);
                    // Matching is exact and case-sensitive.
                    if (tag.equals(txtTag.getText().toString())) {
                        ((BaseActivity) getContext()).dialogs.showSimpleDialog(R.string.message_125);
                        if (onLayoutListener != null)
                            onLayoutListener.onEvent(null);
                        return;
                    }
                }
            }
        }

        // Chips are single-line and ellipsized at the end, so a tag wider than a row is cut off
        // rather than wrapped.
        RobotoTextView textTag = new RobotoTextView(getContext());
        textTag.setText(tag);
        textTag.setTextColor(ContextCompat.getColor(getContext(), R.color.font_default_03));
        textTag.setBackgroundColor(0xFFFFF2E5);
        textTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_button));
        textTag.setSingleLine();
        textTag.setEllipsize(TextUtils.TruncateAt.END);

        // Registered before the chip is added, so wrapping runs once the chip has a measured
        // width. The callback unregisters itself first.
        textTag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(TagsLayout.this, this);

                // layoutFixedTags의 길이가 나의길이보다 길어질 경우 새로운 layoutRow를 추가.
                ViewGroup layoutRow = getLastRow();
                ViewGroup layoutFixedTags = (ViewGroup) layoutRow.findViewById(R.id.layout_fixed_tags);
                // Triggers when the chips reach this view's width. A lone chip stays and the field
                // gets a new row. Otherwise the last chip is taken out, a new row is started and
                // the tag is added again there, which passes the duplicate check because it was
                // just removed. In a 300 px view, a second chip that pushes the row to 300 moves
                // down alone.
                if (layoutFixedTags.getWidth() >= TagsLayout.this.getWidth()) {
                    if (layoutFixedTags.getChildCount() == 1) {
                        addRow();
                    } else {
                        TextView textLastTag = (TextView) layoutFixedTags.getChildAt(layoutFixedTags.getChildCount() - 1);
                        String strLastTag = textLastTag.getText().toString();
                        layoutFixedTags.removeView(textLastTag);
                        addRow();
                        addTag(strLastTag);
                    }
                }
                // Runs after any move, so the field also goes to a new line when its own text
                // overflows. After that, any setJson chain continues.
                checkEditTextToNextLine();

                if(onLayoutListener != null) {
                    onLayoutListener.onEvent(null);
                }
            }
        });

        ((ViewGroup) getLastRow().findViewById(R.id.layout_fixed_tags)).addView(textTag);

        // The params exist only after addView, and the layout pass that addView requests applies
        // these values. The cast expects the chip group to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textTag.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // A 5 dp right margin separates neighbouring chips.
        layoutParams.rightMargin = Utils.getPixelFormDp(getContext(), 5);
    }

    public EditText getEditInputTag() {
        return mEditInputTag;
    }

    public boolean requestEditFocus() {
        return mEditInputTag.requestFocus();
    }

    /**
     * Detaches the shared field, clears all rows, and lets addRow build one fresh row that holds
     * the field with its text kept.
     */
    public void reset() {
        getLastRow().removeView(mEditInputTag);
        removeAllViewsInLayout();
        addRow();
    }

    /**
     * Tags are appended after any existing ones; nothing is cleared first.
     */
    public void setJson(final ArrayNode node) {
        addTag(node, 0);
    }

    public void setOnTextChangedListener(DefaultEventListener<String> onTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener;
    }

    /**
     * Puts the cursor at the end. This also fires onTextChanged, so the text listener runs as if
     * the text had been typed.
     */
    public void setText(String text) {
        mEditInputTag.setText(text);
        mEditInputTag.setSelection(mEditInputTag.getText().length());
    }

    /**
     * Only chips are read, in row order. Text still in the field is not included.
     */
    public ArrayNode toJson() {
        ArrayNode node = JsonUtils.createArrayNode();
        ViewGroup layoutInner;
        ViewGroup layoutFixedTags;
        TextView txtTag;
        String strTag;
        for (int i = 0; i < getChildCount(); i++) {
            layoutInner = (ViewGroup) getChildAt(i);
            layoutFixedTags = (ViewGroup) layoutInner.findViewById(R.id.layout_fixed_tags);
            for (int j = 0; j < layoutFixedTags.getChildCount(); j++) {
                txtTag = (TextView) layoutFixedTags.getChildAt(j);
                strTag = txtTag.getText().toString();
                node.add(strTag);
            }
        }
        return node;
    }

    public TagsLayout(Context context) {
        super(context);
        init();
    }
}
