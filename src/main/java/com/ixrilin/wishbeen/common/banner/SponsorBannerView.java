/*
 * A full-width image banner built from a sponsor JSON node; a tap on the image opens the node's
 * link. All work happens in the constructor through init(): the image's "original" width and
 * height and the screen width size the image view, a thumbnail path is loaded with Fresco, and a
 * click listener is attached. The node must contain "image.original.width",
 * "image.original.height" and "link".
 */
package com.ixrilin.wishbeen.common.banner;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class SponsorBannerView extends BaseView {

    private SimpleDraweeView    mBannerImage;
    private BaseActivity        mActivity;

    private JsonNode            sponsorBanner;

    /**
     * The context is cast to BaseActivity, so it must be one.
     */
    public SponsorBannerView(Context context, JsonNode sponsorBaner) {
        super(context);
        mActivity = (BaseActivity)context;
        this.sponsorBanner = sponsorBaner;
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_sponson_banner,this);


        // Jackson's get returns null for a missing field, so a node without "image" or "original"
        // fails here with a NullPointerException.
        JsonNode imageNode = sponsorBanner.get("image");
        JsonNode orgnImageNode = imageNode.get("original");
        Point size = Utils.getScreenSize(mActivity);
        int orignalWidth = orgnImageNode.get("width").asInt();
        int orignalHeight = orgnImageNode.get("height").asInt();
        // The height comes from Utils.getRatioSize, given the original width and height and the
        // screen width; the width is always the full screen width.
        int realHeight = Utils.getRatioSize(orignalWidth,orignalHeight,size.x);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x,realHeight);
        params.width = size.x;
        params.height = realHeight;
        mBannerImage = findViewById(R.id.sponsor_banner_image_view);
        mBannerImage.setLayoutParams(params);

        String espImagePath = WishBeenImagePath.makeThumbnailImagePath(imageNode, WishBeenImagePath.SIZE_POST_IMAGE);
        FrescoHelper.displayImage(mBannerImage,espImagePath);

        mBannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // "link" is read at click time, not when the view is built, so it is only required
                // once the banner is tapped.
                String linkUrl = sponsorBanner.get("link").asText();
                WishBeenUtils.doActionByUrl(getContext(), linkUrl);
            }
        });


    }
}
