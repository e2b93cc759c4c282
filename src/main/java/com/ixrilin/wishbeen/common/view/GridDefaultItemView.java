/*
 * Inflates view_grid_default_item into a grid item with a text label and an optional image. The
 * image stays hidden until setImage gives it a resource, either from code or from attribute index
 * 0. The text comes from attribute index 1.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class GridDefaultItemView extends FrameLayout {

    private View mContentView;

    private ImageView mImgImage;
    private TextView mTxtText;

    public GridDefaultItemView(Context context) {
        super(context);
        init();
    }

    public GridDefaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs first because setText and setImage use the views it looks up.
        init();

        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.GridDefaultItemView);
        try {
            String text = typed.getString(1);
            // A default of -1 means no image attribute was given, so the image stays GONE.
            int id = typed.getResourceId(0, -1);
            setText(text);

            if (id != -1) {
                setImage(id);
            }
        } catch (Exception e) {
            // Any exception while applying the attributes is printed and then ignored; the finally
            // block still recycles the array.
            e.printStackTrace();
        } finally {
            typed.recycle();
        }
    }

    private void init() {
        // The layout is inflated with this frame as root, so its views attach directly under it.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.view_grid_default_item, GridDefaultItemView.this);
        mImgImage = (ImageView) findViewById(R.id.img_image);
        mTxtText = (TextView) findViewById(R.id.txt_text);

        // The image is hidden until setImage is called.
        mImgImage.setVisibility(View.GONE);
    }

    /**
     * get text.
     *
     * @return text.
     */
    public String getText() {
        // Returns the label as a String; an empty label gives "".
        return mTxtText.getText().toString();
    }

    /**
     * set image.
     *
     * @param id resource.
     */
    public void setImage(int id) {
        mImgImage.setVisibility(View.VISIBLE);
        mImgImage.setImageResource(id);
    }

    /**
     * set text.
     *
     * @param text text.
     */
    public void setText(String text) {
        mTxtText.setText(text);
    }
}
