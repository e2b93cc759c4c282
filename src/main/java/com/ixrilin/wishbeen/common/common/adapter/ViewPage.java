package com.ixrilin.wishbeen.common.common.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrilin.wishbeen.common.base.BaseView;

/**
 * A page of a view pager: it is given what to show, and told when it becomes the selected page.
 */
public abstract class ViewPage<T> extends BaseView {

    public ViewPage(Context context) {
        super(context);
    }

    public ViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setParam(T param);

    public abstract void selected();
}
