/*
 * Tab content view inflated from a layout with a text and a "new" badge image. The badge starts
 * hidden and setNew toggles it, and measuring widens the offered width by a fixed extra amount.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class WishBeenTabView extends FrameLayout {
	
	/**
	 * Extra width in pixels, taken from Utils.getPixelFormDp(context, 10) and added in onMeasure.
	 */
	private int mExtraSize;
	
	public WishBeenTabView(Context context) {
        super(context);
        init();
    }

    public WishBeenTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    	mExtraSize = Utils.getPixelFormDp(getContext(), 10);
    	LayoutInflater.from(getContext()).inflate(R.layout.view_default_tab, this);
        findViewById(R.id.img_new).setVisibility(View.GONE);
    }

    public String getText() {
        return ((TextView)findViewById(R.id.txt_text)).getText().toString();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Keeps the parent's mode but adds mExtraSize to the size; for example, an AT_MOST 200 px
    	// spec with mExtraSize 20 becomes AT_MOST 220 px.
    	super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) + mExtraSize, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
    }
    
    public void setNew(boolean isNew) {
        if ( isNew ) 
            findViewById(R.id.img_new).setVisibility(View.VISIBLE);
        else 
            findViewById(R.id.img_new).setVisibility(View.GONE);
    }
    
    public void setText(String text) {
        ((TextView)findViewById(R.id.txt_text)).setText(text);
    }
}
