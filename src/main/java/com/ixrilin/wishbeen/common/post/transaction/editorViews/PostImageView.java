package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;

/**
 * An image block of a post. PostHelper sizes and fills its picture from the block's data.
 */
public class PostImageView extends LinearLayout {
    private final SimpleDraweeView mImgPhoto;

    public PostImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mImgPhoto = new SimpleDraweeView(context);
        mImgPhoto.setId(R.id.img_photo);
        addView(mImgPhoto, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SimpleDraweeView getImageView() {
        return mImgPhoto;
    }
}
