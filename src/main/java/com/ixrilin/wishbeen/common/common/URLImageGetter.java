/*
 * Supplies images for Html.fromHtml. getDrawable returns an empty URLDrawable at once and starts
 * an AsyncTask for it. The task first shows a flat grey loading bitmap, then downloads and crops
 * the image on a background thread, and finally swaps the result into the URLDrawable and
 * invalidates the TextView. One shared instance holds the context, the target TextView and the
 * default size. setTextView and setDefaultSize must therefore be called before any getDrawable:
 * onPreExecute invalidates the container and builds a bitmap of the default size.
 */
package com.ixrilin.wishbeen.common.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLImageGetter implements Html.ImageGetter {
    private Context mContext;
    private TextView container; // 이미지를 업데이트할 TextView 또는 EditText
    /**
     * These stay -1 until setDefaultSize runs, and Bitmap.createBitmap rejects non-positive sizes.
     */
    private int defaultWidth = -1;
    private int defaultHeight = -1;

    private static URLImageGetter urlImageGetter;

    private URLImageGetter(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static URLImageGetter getInstance(Context context) {
        if (urlImageGetter == null) {
            urlImageGetter = new URLImageGetter(context);
        }
        return urlImageGetter;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();

        // Fixing the bounds up front lets the text layout reserve room before the image arrives.
        urlDrawable.setBounds(0, 0, defaultWidth, defaultHeight);

        // Kick off the download of the image
        new ImageGetterAsyncTask(urlDrawable).execute(source);

        return urlDrawable;
    }

    public void setDefaultSize(int width, int height) {
        this.defaultWidth = width;
        this.defaultHeight = height;
    }

    /**
     * Tasks read this field when their callbacks run, so calling it again redirects pending tasks
     * to the new view.
     */
    public void setTextView(TextView textView) {
        container = textView;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        public URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        /**
         * This runs on the background thread. Any exception is logged and turned into null, and a
         * null result leaves the URLDrawable drawing nothing.
         */
        public Drawable fetchDrawable(String urlString) {
            InputStream is = null;
            try {
                is = fetch(urlString);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                Bitmap cropedBitmap = ImageUtils.cropBitmap(bitmap, defaultWidth, defaultHeight);
                Drawable drawable = new BitmapDrawable(mContext.getResources(), cropedBitmap);
                drawable.setBounds(0, 0, defaultWidth, defaultHeight);
                return drawable;
            } catch (Exception e) {
                Log.w(BaseWishBeenApplication.packageName, e);
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.w(BaseWishBeenApplication.packageName, e);
                    }
                }
            }
        }

        public Bitmap getLoadingBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(true);
            // Fills the bitmap with an opaque light grey so the reserved box is visible while
            // loading.
            bitmap.eraseColor(0xffeeeeee);
            return bitmap;
        }

        private InputStream fetch(String urlString) throws IOException {
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            return inputStream;
        }

        @Override
        public void onPreExecute() {
            // This runs on the UI thread before the download starts, so the grey box appears at
            // once.
            Bitmap bitmap = getLoadingBitmap();
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            drawable.setBounds(0, 0, defaultWidth, defaultHeight);
            urlDrawable.drawable = drawable;
            container.invalidate();
        }

        @Override
        public Drawable doInBackground(String... params) {
            // Only the first URL is used; execute is always given a single source here.
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        public void onPostExecute(Drawable result) {
            // A null result replaces the loading bitmap, so a failed download shows an empty box.
            urlDrawable.drawable = result;
            container.invalidate();
        }
    }


    /**
     * Drawing is delegated to the swappable inner drawable, and this object's own bitmap state is
     * never drawn. While the inner drawable is null, draw paints nothing.
     */
    public class URLDrawable extends BitmapDrawable {
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
