/*
 * Shows a YouTube video's still image in a 16:9 box: the no-argument init inflates the layout and
 * finds the image view, and init(key, width) sizes that view and starts the image load.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

public class PostYoutubeThumbnailView extends PreviewView {
    public SimpleDraweeView imgThumbnail;

    public PostYoutubeThumbnailView(Context context) {
        super(context);
        init();
    }

    public PostYoutubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        super.init(R.layout.layout_post_youtube_thumbnail);
        imgThumbnail = (SimpleDraweeView) findViewById(R.id.img_thumbnail);
    }

    /**
     * Must run after the constructor, because imgThumbnail is only found in the no-argument init.
     * Only the height is set, and the width is left to the layout. The key goes into the URL path
     * as given.
     */
    public void init(String key, int width) {
        int height = Utils.getRatioSize(16f, 9f, width);
        imgThumbnail.getLayoutParams().height = height;
        String thumbnailUrl = "http://img.youtube.com/vi/" + key + "/sddefault.jpg";

        FrescoHelper.displayImage(imgThumbnail, thumbnailUrl);
    }
}
