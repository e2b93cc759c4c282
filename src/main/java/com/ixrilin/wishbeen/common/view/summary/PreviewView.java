package com.ixrilin.wishbeen.common.view.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixrilin.wishbeen.common.base.BaseView;

/**
 * Base of the cards that sum up a plan, a spot or a post: a subclass gives its layout to init.
 */
public abstract class PreviewView extends BaseView {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
    }
}
