/*
 * Full-screen viewer that pages through a spot's images and shows, for the current image, who
 * uploaded it and where it came from. onCreate reads the spot JSON and start index from the intent
 * and wires the views; setData then pulls the "spotTmpImages" array into mNodeImages, which the
 * inner pager adapter reads for both the page count and each page's image. Each page change calls
 * setImageInfo, which redraws the info overlay and, when the current user owns the image, shows
 * delete, edit or register links. Zoom state is shared with the swipe-to-close layout, so the
 * activity only closes by swipe while the current image is not zoomed. onSpotUpdated reloads
 * everything from a new spot and starts at the first image.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class SpotImageViewerActivity extends BaseActivity {
    /**
     * Overlay holding the counter and photo info; tapping any page toggles it between GONE and
     * VISIBLE with a fade.
     */
    private ViewGroup mLayoutFunctions;

    private TextView mTxtNickName;
    private TextView mTxtSourceName;
    private TextView mTxtSource;
    private TextView mTxtEdit;
    private TextView mTxtDelete;
    private TextView mTxtRegister;
    /**
     * Shows a 1-based "current/total" counter; setData and setImageInfo both write it.
     */
    private TextView txtPhotoNo;
    private ViewPager pagerSpotDetailImg;
    private ImageViewerPagerAdapter imageViewerPagerAdapter;

    /**
     * Parsed spot JSON; mNodeImages is its "spotTmpImages" array and is read directly by the
     * adapter.
     */
    private JsonNode mNodeSpot;
    private ArrayNode mNodeImages;
    /**
     * Zero-based index of the page to show; it is -1 when the intent has no "position" extra.
     */
    private int mPosition;

    /**
     * Loaded in onCreate before any page exists, because every page's tap listener uses them.
     */
    public Animation mFadeInAnimation;
    public Animation mFadeOutAnimation;

    /**
     * Creates a new zoomable image view for each page and keeps each live page in
     * registeredImgSpots by position. Entries are added in instantiateItem and removed in
     * destroyItem, so lookups only find pages the ViewPager currently holds.
     */
    public class ImageViewerPagerAdapter extends PagerAdapter {
        private Activity mActivity;
        private SparseArray<FrescoZoomableImageView> registeredImgSpots = new SparseArray<>();

        public ImageViewerPagerAdapter(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the registry entry makes later zoom lookups for this position return null.
            registeredImgSpots.remove(position);
        }

        @Override
        public int getCount() {
            // Before setData runs, mNodeImages is still null and the pager sees zero pages.
            if (mNodeImages == null) return 0;
            return mNodeImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JsonNode nodeImage = mNodeImages.get(position);

            final FrescoZoomableImageView frescoZoomableImageView = new FrescoZoomableImageView(mActivity);
            String url = WishBeenImagePath.makeThumbnailImagePath(nodeImage, WishBeenImagePath.SIZE_MAXIUM);
            // When the image reports loaded, its loading view is hidden 500 ms later through a
            // posted Runnable.
            frescoZoomableImageView.displayImage(Uri.parse(url), false, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void aVoid) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frescoZoomableImageView.hideLoadingView();
                        }
                    }, 500);
                }
            });
            frescoZoomableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay toggles on each tap. The animation starts before the visibility
                    // change, so the fade plays as the overlay appears or disappears.
                    if (mLayoutFunctions.getVisibility() == View.GONE) {
                        mLayoutFunctions.startAnimation(mFadeInAnimation);
                        mLayoutFunctions.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutFunctions.startAnimation(mFadeOutAnimation);
                        mLayoutFunctions.setVisibility(View.GONE);
                    }
                }
            });

            // SparseArray.append replaces any existing entry for this position.
            registeredImgSpots.append(position, frescoZoomableImageView);
            container.addView(frescoZoomableImageView);
            return frescoZoomableImageView;
        }

        /**
         * Called by the swipe-close interceptor with the pager's current item.
         */
        public boolean isZoomed(int position) {
            return registeredImgSpots.get(position).isZoomed();
        }

        /**
         * reset 현재 이미지 zoom
         */
        public void resetImageZoom(int position) {
            // The page may already have been destroyed, in which case the lookup gives null and
            // there is nothing to reset.
            FrescoZoomableImageView zoomableImageView = registeredImgSpots.get(position);

            if (zoomableImageView != null) {
                zoomableImageView.resetZoom();
            }
        }
    }

    /**
     * Views and listeners are set up first, and setData runs last, because it needs the pager, the
     * adapter and txtPhotoNo to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spot_image_viewer);
        /*
         * Read params for Intent
         */
        Intent intent = getIntent();
        String strSpot = intent.getStringExtra("jsonSpot");
        mNodeSpot = JsonUtils.stringToJsonNode(strSpot);
        mPosition = intent.getIntExtra("position", -1);

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);

        mLayoutFunctions = (ViewGroup) findViewById(R.id.layout_functions);
        View btnClose = findViewById(R.id.btn_close);

        pagerSpotDetailImg = (ViewPager) findViewById(R.id.pager_spot_detail_img);
        imageViewerPagerAdapter = new ImageViewerPagerAdapter(this);
        txtPhotoNo = (TextView) findViewById(R.id.txt_photo_no);
        mTxtNickName = (TextView) findViewById(R.id.txt_nickname);
        mTxtSourceName = (TextView) findViewById(R.id.txt_source_name);
        mTxtSource = (TextView) findViewById(R.id.txt_source);
        // Underlined so these texts look like tappable links.
        mTxtSource.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtDelete = (TextView) findViewById(R.id.txt_delete);
        mTxtDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtEdit = (TextView) findViewById(R.id.txt_edit);
        mTxtEdit.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtRegister = (TextView) findViewById(R.id.txt_register);
        mTxtRegister.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Resets the zoom of the page just left once scrolling settles. For example, with page 1
        // zoomed and a swipe to page 2: onPageSelected(2) sets the flag and updates the info, then
        // at IDLE page 1 is reset and prevPagePos becomes 2.
        pagerSpotDetailImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set only when a page is actually selected, so a drag that snaps back to the same
            // page resets nothing.
            public boolean isPageSelected = false;
            // Starts from the intent's index, because mPosition holds that value when the listener
            // is created.
            private int prevPagePos = mPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isPageSelected = true;
                setImageInfo(position);
                // Keeps mPosition on the visible page so that later code reads the current index.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (isPageSelected && state == ViewPager.SCROLL_STATE_IDLE) {
                    imageViewerPagerAdapter.resetImageZoom(prevPagePos);
                    prevPagePos = pagerSpotDetailImg.getCurrentItem();
                    isPageSelected = false;
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Enables dimming on the activity's swipe-close container.
        SwipeCloseLayout swipeCloseLayout = getFrameLayout();
        swipeCloseLayout.setDimmEnabled(true);
        swipeCloseLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent ev, MotionEvent event) {
                // The close gesture is taken only while the current image is not zoomed, so a
                // zoomed image keeps its pan gestures.
                return !imageViewerPagerAdapter.isZoomed(pagerSpotDetailImg.getCurrentItem());
            }
        });

        swipeCloseLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object o) {
                finish();
                // Finishes with no transition animation.
                overridePendingTransition(0, 0);
            }
        });

        setData();


    }

    /**
     * Reparses the pushed spot and restarts at the first image; the incoming position is not used.
     */
    @Override
    public void onSpotUpdated(String jsonSpot, int position) {
        mNodeSpot = JsonUtils.stringToJsonNode(jsonSpot);
        mPosition = 0;
        setData();
    }

    /**
     * Rebuilds the pager from mNodeSpot. It reads the images, reattaches the adapter so pages are
     * recreated from the new array, updates the counter, jumps to mPosition and refreshes the info
     * overlay.
     */
    private void setData() {
        mNodeImages = (ArrayNode) mNodeSpot.get("spotTmpImages");
        pagerSpotDetailImg.setAdapter(imageViewerPagerAdapter);

        pagerSpotDetailImg.setAdapter(imageViewerPagerAdapter);

        // For example, mPosition 0 with 4 images gives "1/4".
        txtPhotoNo.setText(String.format("%d/%d", mPosition + 1, mNodeImages.size()));
        pagerSpotDetailImg.setCurrentItem(mPosition);

        setImageInfo(mPosition);
    }

    /**
     * The image index comes from the view tag set by setImageInfo, so it targets the image that
     * was shown when the tag was last set.
     */
    private View.OnClickListener onPhotoDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int imgIdx = (int) v.getTag();
            deletePhoto(imgIdx);
        }
    };

    /**
     * Shared by the register and edit links. It opens the source editor with the whole spot JSON
     * and the image index, then logs an analytics event.
     */
    private View.OnClickListener onSourceEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int imgIdx = (int) v.getTag();
            Intent intent = new Intent(SpotImageViewerActivity.this, InputImageSourceActivity.class);
            intent.putExtra("jsonSpot", mNodeSpot.toString());
            intent.putExtra("imageIdx", imgIdx);
            startActivity(intent);

            // path() yields a missing node whose text is empty, so a spot without an id is logged
            // as "mySpot".
            String spotId = mNodeSpot.path("_id").asText();
            if (spotId == null || spotId.isEmpty()) {
                spotId = "mySpot";
            }
            sendEvent("spot", "photoSource", spotId);
        }
    };

    /**
     * 사진 등록자 세팅
     */
    private void setImageInfo(final int position) {
        // ArrayNode.get returns null for an out-of-range index, such as -1 when no position was
        // passed; the viewer then closes.
        JsonNode targetImgSpot = mNodeImages.get(position);

        if (targetImgSpot == null) {
            finish();
            return;
        }

        JsonNode nodeOwner = targetImgSpot.get("owner");

        // With no owner, the whole info panel is hidden and the rest of the method is skipped.
        if (nodeOwner == null) {
            findViewById(R.id.layout_photo_info).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.layout_photo_info).setVisibility(View.VISIBLE);

        // An owner id equal to the logged-in user's id enables the delete, edit and register links
        // below.
        String ownerId = nodeOwner.path("_id").asText();
        boolean isMyImg = false;

        if (ownerId.equals(User.getInstance().getId())) {
            isMyImg = true;
        }

        txtPhotoNo.setText(String.format("%d/%d", position + 1, mNodeImages.size()));

        // An empty owner id hides the nickname row but still lets the source section below be
        // drawn.
        if (!StringUtils.isEmpty(ownerId)) {
            mTxtNickName.setText(getResources().getString(R.string.uploaded_by) + nodeOwner.get("nickname").asText());

            if (isMyImg) {
                // The tag carries the index that onPhotoDeleteListener reads.
                mTxtDelete.setTag(position);
                mTxtDelete.setOnClickListener(onPhotoDeleteListener);

                findViewById(R.id.layout_delete).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_delete).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_nickname_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_nickname_info).setVisibility(View.GONE);
        }

        // path().asText() gives an empty string for an absent field, so missing and blank values
        // are treated the same.
        String sourceName = targetImgSpot.path("sourceName").asText();
        String source = targetImgSpot.path("source").asText();

        // With no source at all, only the owner is offered a link to register one, and the source
        // info is hidden.
        if (StringUtils.isEmpty(source) && StringUtils.isEmpty(sourceName)) {
            if (isMyImg) {
                mTxtRegister.setTag(position);
                mTxtRegister.setOnClickListener(onSourceEditListener);

                findViewById(R.id.layout_source_registration).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_source_registration).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_source_info).setVisibility(View.GONE);
        } else {

            if (!StringUtils.isEmpty(sourceName)) {
                mTxtSourceName.setText(sourceName);
                mTxtSourceName.setVisibility(View.VISIBLE);
            } else {
                mTxtSourceName.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(source)) {
                mTxtSource.setText(source);
                findViewById(R.id.layout_source).setVisibility(View.VISIBLE);
                // The raw source text is kept in the tag. On click it goes through getUrlForm and
                // is opened with ACTION_VIEW.
                mTxtSource.setTag(source);
                mTxtSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        String url = WishBeenUtils.getUrlForm(tag);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
            } else {
                findViewById(R.id.layout_source).setVisibility(View.GONE);
            }

            // The owner may edit an existing source; others only see it.
            if (isMyImg) {
                mTxtEdit.setTag(position);
                mTxtEdit.setOnClickListener(onSourceEditListener);

                findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_edit).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_source_info).setVisibility(View.VISIBLE);
            // Registration is hidden whenever a source exists, so only one of the two sections
            // shows.
            findViewById(R.id.layout_source_registration).setVisibility(View.GONE);
        }

    }

    /**
     * After confirmation, the list without the image is sent as the new image set. The image
     * leaves mNodeImages and the pager only once the server has taken it.
     */
    private void deletePhoto(final int imgIdx) {
        dialogs.showConfirmDialog(R.string.message_055, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                showLoadingView();
                // Only a copy loses the image, so the shown list stays as it is until the server
                // accepts the change.
                ArrayNode remaining = mNodeImages.deepCopy();
                remaining.remove(imgIdx);
                HashMap<UUID, Object> params = new HashMap<>();
                params.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mNodeSpot.get("_id").asText());
                params.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, remaining);
                new SpotRequester.ImageModification(getBaseActivity(), params).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();
                        // Removes the image at the same index locally and tells the pager its data
                        // changed.
                        mNodeImages.remove(imgIdx);
                        imageViewerPagerAdapter.notifyDataSetChanged();
                        ((ArrayNode) mNodeSpot.get("spotImages")).remove(imgIdx);
                        // Broadcasts the changed spot as an UPDATE with position -1.
                        BroadcastHandler.sendSpotUpdated(SpotImageViewerActivity.this, mNodeSpot, -1, BroadcastHandler.CRUDCommand.UPDATE);
                    }
                });
            }
        });
    }
}
