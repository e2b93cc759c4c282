/*
 * Lets the user drag out a rectangle on an image file and then overwrites that file with the
 * chosen part. onCreate decodes the file and stacks a CropView above a cancel and an OK button.
 * CropView fits the bitmap into itself and keeps the dragged rectangle in view pixels. OK calls
 * crop, which converts the rectangle to bitmap pixels, writes the cut as JPEG to the same path and
 * finishes with RESULT_OK.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image file of the "imagePath" extra: the user drags out the part to keep, and the file
 * is written over with that part.
 */
public class ImageCropActivity extends BaseActivity {
    /**
     * Both the source of the image and the target of the crop.
     */
    private String mImagePath;
    private CropView mCropView;

    /**
     * The image fitted to the view, and the rectangle the user drags over it.
     */
    static class CropView extends View {
        private final Bitmap mBitmap;
        private final RectF mImageRect = new RectF();
        /**
         * In view pixels and kept inside mImageRect: it starts as an inset of it, and touches are
         * clamped to it.
         */
        final RectF mCropRect = new RectF();
        private final Paint mPaint = new Paint();
        /**
         * The fixed corner of the current drag.
         */
        private float mStartX, mStartY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setColor(0xFFFFFFFF);
            setBackgroundColor(0xFF000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap by the smaller ratio and centres it. For example, a 1080x1920
            // view and a 2000x1000 bitmap give scale 0.54 and an image of 1080x540 with its top at
            // 690, and the first crop is inset by 108 and 54, a tenth of each side.
            float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float width = mBitmap.getWidth() * scale, height = mBitmap.getHeight() * scale;
            mImageRect.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
            mCropRect.set(mImageRect);
            mCropRect.inset(width / 10, height / 10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mImageRect, null);
            canvas.drawRect(mCropRect, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = Math.max(mImageRect.left, Math.min(event.getX(), mImageRect.right));
            float y = Math.max(mImageRect.top, Math.min(event.getY(), mImageRect.bottom));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartX = x;
                mStartY = y;
            } else {
                // Every later event of the drag, the lift included, spans start and finger, sorted
                // whichever way the finger went. A tap with no move leaves an empty rectangle,
                // which getCropInImage turns into the whole image.
                mCropRect.set(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y));
                invalidate();
            }
            return true;
        }

        /**
         * The rectangle in the image's own pixels.
         */
        Rect getCropInImage() {
            // Bitmap pixels per view pixel, the same on both axes because the aspect ratio is
            // kept. A 2000-wide bitmap shown 1000 wide gives 2, so an edge 100 view pixels in
            // becomes column 200. The max with 1 avoids a division by zero before the first
            // layout.
            float scale = mBitmap.getWidth() / Math.max(1f, mImageRect.width());
            Rect rect = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale), Math.round((mCropRect.top - mImageRect.top) * scale),
                    Math.round((mCropRect.right - mImageRect.left) * scale), Math.round((mCropRect.bottom - mImageRect.top) * scale));
            // Rounding can put an edge a pixel outside the bitmap, so the rectangle is cut to the
            // bitmap. If less than a pixel is left, the whole image is used, so createBitmap
            // always gets a valid area.
            if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || rect.width() < 1 || rect.height() < 1) {
                rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
            return rect;
        }

        Bitmap getBitmap() {
            return mBitmap;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagePath = getIntent().getStringExtra("imagePath");
        // A file that cannot be decoded closes the screen at once as cancelled.
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCropView = new CropView(this, bitmap);
        // Height 0 with weight 1 gives the crop view all the height the button row leaves.
        layout.addView(mCropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText(R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    private void crop() {
        Rect rect = mCropView.getCropInImage();
        Bitmap cropped = Bitmap.createBitmap(mCropView.getBitmap(), rect.left, rect.top, rect.width(), rect.height());
        try (FileOutputStream output = new FileOutputStream(mImagePath)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, output);
        } catch (IOException e) {
            // On a failed write the screen stays open and no result is set.
            handleException(e);
            return;
        }
        // Hands back the starting intent, so the caller gets its imagePath extra back.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
