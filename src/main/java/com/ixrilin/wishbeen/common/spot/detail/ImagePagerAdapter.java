/*
 * Pages through a JSON array of spot images in a ViewPager, inflating one view per page that shows
 * a thumbnail path built from each image node. A null or empty array is replaced by a single
 * default spot image from Initializer, and in that case taps never open the image viewer. When the
 * on/off type is 1 and real images exist, tapping a page passes that page's index to the
 * activity's listener.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import androidx.viewpager.widget.PagerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class ImagePagerAdapter extends PagerAdapter{
    
    private Context mContext;
    private ArrayNode mNodeImages;
    private int mOnOffType;
    private SpotDetailActivity.OnImageClickListener mOnImageClickListener;
    
    private boolean canOpenImageViewer = true;


    public ImagePagerAdapter(Context context, ArrayNode nodeImages, int onOffType, SpotDetailActivity.OnImageClickListener onImageClickListener) {
        this.mContext = context;
        this.mNodeImages = nodeImages;
        
        // A non-empty caller array is kept as is, not copied; when it is empty, the default image
        // is added to the caller's own node.
        if(this.mNodeImages == null)this.mNodeImages = JsonUtils.createArrayNode();
        if(this.mNodeImages.size() == 0){
            this.mNodeImages.add(Initializer.getInstance().defaultImages.get().get("spot"));
            canOpenImageViewer = false;
        }
        
        this.mOnOffType = onOffType;
        mOnImageClickListener = onImageClickListener;
    }

    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem returns the page view itself, the same object
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        
        if(this.mNodeImages == null)return 0;
        return this.mNodeImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        JsonNode nodeImage = mNodeImages.get(position);
        
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_spot_detail_image_viewer, container, false);

        SimpleDraweeView imageImg = (SimpleDraweeView)convertView.findViewById(R.id.img_spot);
        // fresco
        
        String sImgUrl = WishBeenImagePath.makeThumbnailImagePath(nodeImage, WishBeenImagePath.SIZE_SPOT_MAIN);
        FrescoHelper.displayImage(imageImg, sImgUrl);
        
        if(mOnOffType == 1){
            View layoutImageSpot = convertView.findViewById(R.id.layout_img_spot);
            // The page index travels on the view's tag so the click handler can pass it to
            // onBigImage.
            layoutImageSpot.setTag(position);
            if (canOpenImageViewer) {
                layoutImageSpot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnImageClickListener.onBigImage((int) view.getTag());
                    }
                });
            }
        }

        // The page must be attached to the container before it is returned as the key object.
        container.addView(convertView);

        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
