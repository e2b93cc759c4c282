/*
 * A RecyclerView whose setItemAnimation adds a fade-in when the list is laid out and the default
 * add and remove animations; its constructors only pass their arguments on.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class ExtRecyclerView extends RecyclerView {
    private static final long ANIMATION_DURATION_MS = 300;

    public ExtRecyclerView(Context context) {
        super(context);
    }

    public ExtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items fade in when the list is laid out anew, and animate when they are added or removed.
     */
    public void setItemAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION_MS);
        // A delay of 0.1 starts each child's fade 10% of 300 ms, that is 30 ms, after the previous
        // child's.
        setLayoutAnimation(new LayoutAnimationController(fadeIn, 0.1f));
        setItemAnimator(new DefaultItemAnimator());
    }
}
