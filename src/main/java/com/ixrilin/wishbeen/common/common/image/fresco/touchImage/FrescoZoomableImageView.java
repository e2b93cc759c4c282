/*
 * Shows one image in a zoomable Drawee view, with double-tap zoom and animated rotation, and
 * returns the loaded bitmap turned by the current angle. The view inflates its layout, attaches an
 * animated zoom controller and routes touches to a gesture detector. displayImage loads through
 * FrescoHelper and keeps a bitmap once a static image is final. rotate accumulates currentAngle
 * and animates a rotate-and-fit transform, and fetchBitmap applies the same angle to the kept
 * bitmap.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.touchImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.AnimatedZoomableController;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.DefaultZoomableController;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.ZoomableDraweeView;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.MultiPointerGestureDetector;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.TransformGestureDetector;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;

public class FrescoZoomableImageView extends FrameLayout {
    private Uri orgImageUri;
    private ZoomableDraweeView mImgView;
    private AnimatedZoomableController mController;
    private int currentAngle = 0;
    private Bitmap orgBitmap;
    private PrevEventFilter eventFilter;

    public final GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Matrix m = new Matrix();
                    // Double tap toggles the zoom. A zoomed view animates back to the identity
                    // transform; otherwise it zooms three times around the tap point.
                    if(isZoomed()){
                        m.setScale(1.0f, 1.0f);
                    }else{
                        // Example: a tap at (100, 200) gives a translation of 100 − 3 × 100 = −200
                        // and 200 − 3 × 200 = −400. The image bounds are then mapped through this
                        // matrix to see where the zoomed image would land.
                        m.setScale(3.0f, 3.0f, e.getX(), e.getY());
                        RectF actualImageBounds = new RectF();
                        mImgView.getHierarchy().getActualImageBounds(actualImageBounds);
                        m.mapRect(actualImageBounds);
                        RectF viewBounds = mImgView.getViewBound();

                        float offsetX = DefaultZoomableController.getOffset(
                                actualImageBounds.left,
                                actualImageBounds.right,
                                viewBounds.left,
                                viewBounds.right,
                                viewBounds.centerX());

                        float offsetY = DefaultZoomableController.getOffset(
                                actualImageBounds.top,
                                actualImageBounds.bottom,
                                viewBounds.top,
                                viewBounds.bottom,
                                viewBounds.centerY());

                        float[] matrixVal = new float[9];
                        m.getValues(matrixVal);
                        // Indexes 2 and 5 are the matrix's x and y translation, so the offsets
                        // from getOffset shift the zoomed image against the view bounds.
                        matrixVal[2] += offsetX;
                        matrixVal[5] += offsetY;
                        m.setValues(matrixVal);
                    }
                    mController.setTransformAnimated(m, 500, null);
                    return true;
                }
            });

    public FrescoZoomableImageView(Context context) {
        super(context);
        init();
    }

    public FrescoZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_image_viewer, this);

        mController = new AnimatedZoomableController(new TransformGestureDetector(new MultiPointerGestureDetector()));
        mImgView = (ZoomableDraweeView)v.findViewById(R.id.img_image);
        mImgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mImgView.setZoomableController(mController);

        eventFilter = new PrevEventFilter(500);
    }

    public void resetZoom(){
        Matrix m = new Matrix();
        m.setScale(1.0f, 1.0f);
        mController.setTransform(m, 0, null);
    }

    /**
     * Replaces the touch listener set in init. When disabled, it returns true for every event,
     * which marks the event consumed, so the view's own onTouchEvent is skipped.
     */
    public void setScaleEnabled(final boolean enabled){
        mController.setScaleEnabled(enabled);
        mImgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(enabled){
                    return gestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    public boolean isZoomed(){
        return mImgView.isZoomed();
    }

    public void displayImage(Uri imageUri){
        displayImage(imageUri, false, null);
    }

    public void hideLoadingView(){
        // The loading layout is hidden only if the inflated layout contains it.
        if(findViewById(R.id.layout_loading) != null){
            findViewById(R.id.layout_loading).setVisibility(GONE);
        }
    }

    /**
     * Records the URI and sets the rotation back to 0 so each new image starts unturned. If the
     * view already shows this URI and ignoreCache is false, FrescoHelper returns before loading,
     * so neither onFinalImageSet nor the listener is called.
     */
    public void displayImage(final Uri imgUri, final boolean ignoreCache, final DefaultEventListener<Void> listener){
        mImgView.setVisibility(View.VISIBLE);
        final FrescoHelper.Builder builder = new FrescoHelper.Builder(mImgView, imgUri.toString());
        BaseControllerListener bl = new BaseControllerListener(){
            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable animatable) {
                // Only a static image provides an underlying bitmap to copy.
                if (imageInfo instanceof CloseableStaticBitmap) {
                    Bitmap orgDecodedBitmap = ((CloseableStaticBitmap)imageInfo).getUnderlyingBitmap();
                    // orgBitmap is what fetchBitmap later turns. A non-static final image leaves
                    // its earlier value in place.
                    orgBitmap = Bitmap.createBitmap(orgDecodedBitmap, 0, 0, orgDecodedBitmap.getWidth(), orgDecodedBitmap.getHeight());
                }

                builder.setListener(null);
                // listener may be null. Otherwise it receives null each time a final image is set.
                if(listener != null) listener.onEvent(null);
            }
        };
        builder.setListener(bl);
        builder.build().displayImage(ignoreCache);

        orgImageUri = imgUri;
        currentAngle = 0;
    }

    public Uri getImageUri(){
        return orgImageUri;
    }

    /**
     * Needs orgBitmap from a finished static image load. The bitmap is turned about its centre
     * with filtering, so at 90 degrees a 400 × 300 bitmap comes back as 300 × 400.
     */
    public Bitmap fetchBitmap() {
        Matrix m = new Matrix();
        m.setRotate(currentAngle, orgBitmap.getWidth() / 2, orgBitmap.getHeight() / 2);
        Bitmap img = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), m, true);
        return img;
    }

    /**
     * Builds the transform from the running total rather than the step, so each call recreates the
     * whole rotation. listener is called without a null check after the animation finishes and the
     * event goes through eventFilter.
     */
    public synchronized void rotate(int angle, final DefaultEventListener<Void> listener){
        currentAngle += angle;

        RectF bounds = mImgView.getViewBound();
        float vw = bounds.right - bounds.left;
        float vh = bounds.bottom - bounds.top;

        RectF actualImageBounds = new RectF();

        mImgView.getHierarchy().getActualImageBounds(actualImageBounds);

        Matrix rm = new Matrix();
        rm.setRotate(currentAngle, actualImageBounds.centerX(), actualImageBounds.centerY());
        // mapRect gives the axis-aligned box around the turned image, and the fit below uses that
        // box's size.
        rm.mapRect(actualImageBounds);

        float imgW = actualImageBounds.right - actualImageBounds.left;
        float imgH = actualImageBounds.bottom - actualImageBounds.top;

        // fit the rotated image into the view along the more overflowing side
        float scaleRate;
        // Example: a 1080 × 1920 view and a 1080 × 720 image turned 90 degrees into a 720 × 1080
        // box. Since 720 − 1080 = −360 is greater than 1080 − 1920 = −840, scaleRate = 1080 / 720
        // = 1.5 and the box becomes 1080 × 1620.
        if (imgW - vw > imgH - vh) {
            scaleRate = vw / imgW;
        }else{
            scaleRate = vh / imgH;
        }

        // Rotating about the image centre leaves that centre in place, so scaling about it keeps
        // the image centred where it was.
        rm.postScale(scaleRate, scaleRate, actualImageBounds.centerX(), actualImageBounds.centerY());

        mController.setTransformAnimated(rm, 200, new Runnable() {
            @Override
            public void run() {
                eventFilter.push(new PrevEventFilter.EventListener() {
                    @Override
                    public void onEvent(Object data) {
                        listener.onEvent(null);
                    }
                });
            }
        });
    }
}
