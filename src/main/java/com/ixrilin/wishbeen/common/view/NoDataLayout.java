/*
 * Inflates no_data_layout into an empty-state panel with a title, a message and a homepage view,
 * all hidden until set, plus a slot for added custom views. XML attributes can supply the title
 * (index 2) and show the homepage view (index 0). On the first measure with a nonzero height, it
 * sets the content's top margin to centre it vertically plus 40dp. After that the margin is never
 * recomputed.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class NoDataLayout extends FrameLayout {

    /**
     * Kept so setCustomView can inflate into the custom slot.
     */
    private LayoutInflater inflater;

    private ViewGroup mCustomView;
    /**
     * The content group whose top margin onMeasure sets.
     */
    public ViewGroup mLayoutContent;
    private ImageView mImgNoData;

    private TextView mTxtTitle;
    private TextView mTxtMessage;
    private TextView mTxtHomepage;

    /**
     * Set after the first centring, so later measures keep that margin even if the container
     * height changes.
     */
    private boolean isSetMarginTop = false;

    public NoDataLayout(Context context) {
        super(context);
        init();
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs first so the title and homepage views exist before the attributes are applied.
        init();

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.NoDataLayout);
        String text = typed.getString(2);
        typed.getString(1);

        boolean isShowHomepage = typed.getBoolean(0, false);
        typed.recycle();

        // A null or empty title attribute leaves the title hidden.
        if (!StringUtils.isEmpty(text)) {
            mTxtTitle.setText(text);
            mTxtTitle.setVisibility(View.VISIBLE);
        }

        if (isShowHomepage) {
            mTxtHomepage.setVisibility(View.VISIBLE);
        }
    }

    public NoDataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View contentView = null;
        inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false and then added, so contentView is the inflated root
        // itself rather than this frame.
        contentView = inflater.inflate(R.layout.no_data_layout, this, false);
        addView(contentView);

        mLayoutContent = (ViewGroup) contentView.findViewById(R.id.layout_content);
        mImgNoData = (ImageView) contentView.findViewById(R.id.img_no_data);

        mTxtTitle = (TextView) contentView.findViewById(R.id.txt_title);
        mTxtMessage = (TextView) contentView.findViewById(R.id.txt_message);
        mTxtHomepage = (TextView) contentView.findViewById(R.id.txt_homepage);
        mCustomView = (ViewGroup) contentView.findViewById(R.id.layout_custom_view);

        mTxtTitle.setVisibility(View.GONE);
        mTxtMessage.setVisibility(View.GONE);
        mTxtHomepage.setVisibility(View.GONE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int containerH = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of size 0 is skipped without setting the flag, so centring is tried again
        // on a later pass.
        if (containerH == 0 || isSetMarginTop) {
            return;
        }

        // centre the content vertically, shifted down by 40dp, once
        int contentH = mLayoutContent.getMeasuredHeight();
        int marginTop = Utils.getPixelFormDp(getContext(), 40.0F);
        // Example: density 2, container 800, content 300 gives 80 + (800-300)/2 = 330 px.
        marginTop += (containerH - contentH) / 2;

        LayoutParams params = (LayoutParams) mLayoutContent.getLayoutParams();
        // The params object is changed in place after super.onMeasure, and FrameLayout reads
        // topMargin when it lays out children.
        params.topMargin = marginTop;
        isSetMarginTop = true;
    }

    public void setCustomView(int layoutId, OnClickListener listener) {
        // Each call adds one more view; earlier custom views stay in the slot.
        View view = inflater.inflate(layoutId, mCustomView, false);
        mCustomView.addView(view);
        view.setOnClickListener(listener);
    }

    public void setTitleMarginTop(int topPxSize) {
        MarginLayoutParams params = (MarginLayoutParams) mTxtTitle.getLayoutParams();
        // Changed in place without a layout request, so the margin shows at the next layout pass.
        params.topMargin = topPxSize;
    }

    public void showHomepage() {
        mTxtHomepage.setVisibility(View.VISIBLE);
    }

    public void showTitle(int resId) {
        // resId must be a string resource; the title is made visible along with it.
        mTxtTitle.setText(resId);
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    public void showMessage(int resId) {
        mTxtMessage.setText(resId);
        mTxtMessage.setVisibility(View.VISIBLE);
    }
}
