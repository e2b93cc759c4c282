/*
 * Static bitmap helpers that decode local files with orientation correction, scale and center-crop
 * bitmaps, look up MediaStore ids and thumbnails, list gallery images after a storage permission
 * request, and save bitmaps as JPEG or PNG. resizeBitmap is the shared scaling step used by
 * cropBitmap and SimpleImageLoader, while getBitmap and getThumbnailBitmap share the orientation
 * lookup in getRatation. SimpleImageLoader decodes and scales a file off the main thread and tags
 * its ImageView, so that only the newest loader for a view sets the image.
 */
package com.ixrilin.wishbeen.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imageutils.JfifUtil;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ImageUtils {
    /**
     * First scales the bitmap so it covers width x height, then cuts a centered window of exactly
     * that size. For example, 400x200 to 100x100 scales to 200x100, then crops from
     * x=(200-100)/2=50, y=0.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        bitmap = resizeBitmap(bitmap, width, height);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int cropX = 0;
        // Integer division rounds down, so an odd surplus leaves the extra pixel on the right or
        // bottom side.
        if (bitmapWidth > width) cropX = (bitmapWidth - width) / 2;

        int cropY = 0;
        if (bitmapHeight > height) cropY = (bitmapHeight - height) / 2;

        return Bitmap.createBitmap(bitmap, cropX, cropY, width, height);
    }

    /**
     * Returns whatever BitmapFactory.decodeFile gives, which is null for a file it can't decode.
     * With modifyRotation set, the angle from getRatation is applied through a matrix.
     */
    public static Bitmap getBitmap(String imgPath, boolean modifyRotation) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

        if (modifyRotation == false) return bitmap;

        int rotation = getRatation(imgPath);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            // Bitmap.createBitmap with a matrix sizes the result to the rotated bounds, so 90 and
            // 270 degrees swap the width and height.
            matrix.preRotate(rotation);
            bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            true);
        }

        return bitmap;
    }

    /**
     * Takes the largest centered square: for example 300x200 gives x=150-100=50 and a 200x200
     * square.
     */
    public static Bitmap getBitmapCroppedCenter(Bitmap bmOrg) {

        Bitmap resizedBitmap = null;

        if (bmOrg.getWidth() >= bmOrg.getHeight()) {
            resizedBitmap =
                    Bitmap.createBitmap(bmOrg, bmOrg.getWidth() / 2 - bmOrg.getHeight() / 2, 0, bmOrg
                            .getHeight(), bmOrg.getHeight());

        } else {

            resizedBitmap =
                    Bitmap.createBitmap(bmOrg, 0, bmOrg.getHeight() / 2 - bmOrg.getWidth() / 2, bmOrg
                            .getWidth(), bmOrg.getWidth());
        }
        return resizedBitmap;

    }

    /**
     * Runs the download in an AsyncTask and blocks on get() until it finishes. It returns null
     * when the connection or decoding fails, because IOException is logged and swallowed inside
     * the task; InterruptedException and ExecutionException come from get().
     */
    public static Bitmap getBitmapFromURL(String src) throws IOException, InterruptedException,
            ExecutionException {

        return new AsyncTask<String, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(String... imgPath) {
                try {

                    URL url = new URL(imgPath[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    try {
                        // decodeStream returns null for undecodable data; the finally block closes
                        // the stream and disconnects in either case.
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                        connection.disconnect();
                    }

                } catch (IOException e) {
                    Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                    return null;
                }
            }
        }.execute(src).get();
    }

    /**
     * Returns the _ID of the last MediaStore row whose DATA equals imgPath, or -1 when no row
     * matches.
     */
    public static int getImageFileId(Context context, String imgPath) {
        int fileId = -1;

        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA};
        String[] args = {imgPath};
        Cursor imageCursor =
                context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, MediaStore.Images.Media.DATA + "=?", args, null);

        int photoIDIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        int photoPathIndex = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

        while (imageCursor.moveToNext()) {
            fileId = imageCursor.getInt(photoIDIndex);
            imageCursor.getString(photoPathIndex);
        }

        imageCursor.close();
        return fileId;
    }

    /**
     * Uses the EXIF orientation tag (default 1) when ExifInterface opens and reports a thumbnail,
     * and otherwise reads the orientation from the file with JfifUtil. The orientation is then
     * mapped to a rotation angle. It returns 0 when the file is not found.
     */
    private static int getRatation(String imgPath) {
        ExifInterface ei = null;
        int orientation;

        try {
            ei = new ExifInterface(imgPath);
        } catch (IOException e1) {
        }

        if (ei == null || ei.hasThumbnail() == false) {
            InputStream is = null;
            try {
                is = new FileInputStream(imgPath);
                orientation = JfifUtil.getOrientation(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }
        } else {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }

        int rotate = JfifUtil.getAutoRotateAngleFromOrientation(orientation);

        return rotate;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth) {
        // A height of -1 tells the three-argument overload to derive the height from the aspect
        // ratio.
        return getResizedBitmap(bitmap, newWidth, -1);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A negative newHeight is replaced by Utils.getRatioSize of the original size and
        // newWidth. Filtering is off, so the scaling is nearest-neighbour.
        newHeight = newHeight < 0 ? Utils.getRatioSize(width, height, newWidth) : newHeight;
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Fetches the MINI_KIND thumbnail for the file's MediaStore id; a path not in MediaStore
     * passes id -1. The result is rotated like getBitmap, and the method returns null when there
     * is no thumbnail.
     */
    public static Bitmap getThumbnailBitmap(Context applicationContext, String imgPath) {
        ContentResolver cr = applicationContext.getContentResolver();
        // Get the file ID
        int imgId = ImageUtils.getImageFileId(applicationContext, imgPath);
        Bitmap bitmap =
                MediaStore.Images.Thumbnails.getThumbnail(cr, imgId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);

        if (bitmap == null) return null;

        int rotation = ImageUtils.getRatation(imgPath);
        Matrix matrix = new Matrix();

        if (rotation != 0) {
            matrix.preRotate(rotation);
            bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            true);
        }

        return bitmap;
    }

    /**
     * load images from Local Storage
     */
    public static void loadImages(final BaseActivity activity,
            final DefaultEventListener<ArrayList<File>> callback) {
        // The callback receives null when permission is denied, and otherwise a list, which may be
        // empty.
        activity.permissionRequester.getStoragePermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean event) {
                if (event) {
                    ArrayList<File> files = new ArrayList<>();

                    String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA};

                    Cursor imageCursor =
                            activity.getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                                    MediaStore.Images.Media.DATE_ADDED + " DESC");

                    int imageCount = imageCursor.getCount();

                    int photoIDIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int photoPathIndex =
                            imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                    for (int i = 0; i < imageCount; i++) {

                        imageCursor.moveToPosition(i);

                        // Get the field values
                        int thumbID = imageCursor.getInt(photoIDIndex);

                        String extractFilePath = imageCursor.getString(photoPathIndex);

                        // This is a case-insensitive suffix match on the path with no dot, so any
                        // path ending in these letters matches. Entries whose file no longer
                        // exists on disk are skipped below.
                        if (extractFilePath.toLowerCase().endsWith("jpg")
                                || extractFilePath.toLowerCase().endsWith("jpeg")
                                || extractFilePath.toLowerCase().endsWith("png")) {

                            File file = new File(extractFilePath);
                            if (file.exists()) {
                                files.add(file);
                            }

                        }

                    }
                    imageCursor.close();

                    callback.onEvent(files);
                    return;
                }
                callback.onEvent(null);
            }
        });
    }

    /**
     * Scales uniformly by the larger of the two ratios, so the result covers the target on both
     * sides and one side may be larger. It returns the same instance when the size already
     * matches, and null for null input.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) return null;
        if (bitmap.getWidth() == dstWidth && bitmap.getHeight() == dstHeight) return bitmap;
        float scale =
                Math.max((float) dstWidth / bitmap.getWidth(), (float) dstHeight
                        / bitmap.getHeight());
        // ceil keeps a scaled side from dropping below the target through float truncation; for
        // example 400x200 to 100x100 gives scale 0.5 and 200x100.
        return Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                (int) Math.ceil(bitmap.getHeight() * scale), false);
    }

    /**
     * The difference with getThumbnailBitmap is that it creates a new file.
     */
    public static File resizeImage(File srcFile, File dstFile, int intLength) {
        Bitmap bm = ImageUtils.getBitmap(srcFile.getAbsolutePath(), true);

        if (bm == null) return null;

        if (bm.getWidth() <= intLength) return srcFile;

        Bitmap output =
                ImageUtils.getResizedBitmap(bm, intLength, Utils.getRatioSize(bm.getWidth(),
                        bm.getHeight(), intLength));

        writeJpeg(output, dstFile, 100);
        return dstFile;
    }

    /**
     * Compresses the whole image into memory, creates the parent directories, then writes the
     * bytes to the file. A write IOException is rethrown as a RuntimeException, while errors on
     * close are ignored.
     */
    public static void writeJpeg(Bitmap bmQr, File imgFile, int quality) {
        OutputStream fos = null;
        OutputStream tempOs = null;
        try {
            tempOs = new ByteArrayOutputStream();

            bmQr.compress(Bitmap.CompressFormat.JPEG, quality, tempOs);
            byte[] bytQrCode = ((ByteArrayOutputStream) tempOs).toByteArray();

            // Save jpeg file
            String strFileName = imgFile.getName();
            File outputDir = imgFile.getParentFile();
            outputDir.mkdirs();

            fos = new FileOutputStream(imgFile);
            fos.write(bytQrCode);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                // Do nothing for this.
            }
            try {
                if (tempOs != null) tempOs.close();
            } catch (IOException e) {
                // Do nothing for this.
            }
        }
    }

    /**
     * Same steps as writeJpeg, but encodes as PNG at quality 100.
     */
    public static void writePng(Bitmap bmQr, File imgFile) {
        OutputStream fos = null;
        OutputStream tempOs = null;
        try {
            tempOs = new ByteArrayOutputStream();

            bmQr.compress(Bitmap.CompressFormat.PNG, 100, tempOs);
            byte[] bytQrCode = ((ByteArrayOutputStream) tempOs).toByteArray();

            // Save png file
            String strFileName = imgFile.getName();
            File outputDir = imgFile.getParentFile();
            outputDir.mkdirs();

            fos = new FileOutputStream(imgFile);
            fos.write(bytQrCode);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                // Do nothing for this.
            }
            try {
                if (tempOs != null) tempOs.close();
            } catch (IOException e) {
                // Do nothing for this.
            }
        }
    }

    /**
     * The constructor clears the view and stamps it with this task's hashCode under R.id.tv_tag. A
     * newer loader for the same view overwrites the tag, so checkView fails for older loaders and
     * they skip their work and their result. The view is held weakly, so a pending task does not
     * keep it alive.
     */
    public static class SimpleImageLoader extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        public  int                            imageWidth;
        public  int                            imageHeight;
        private String         path = "";

        public SimpleImageLoader(ImageView imageView, int imageWidth, int imageHeight) {

            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;

            imageView.setImageBitmap(null);
            imageView.setTag(R.id.tv_tag, hashCode());
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        private boolean checkView() {
            ImageView imageView = imageViewReference.get();
            // The tag is unboxed and compared with this task's hashCode; it matches only while no
            // newer loader has tagged the view.
            return imageView != null && ((Integer) imageView.getTag(R.id.tv_tag)) == hashCode();
        }

        @Override
        public Bitmap doInBackground(String... params) {
            path = params[0];

            Bitmap bitmap = null;

            // Checked before decoding and again before scaling, so a task that has been replaced
            // stops early. A failed first check leaves bitmap null, and resizeBitmap returns null
            // for it.
            if (checkView()) {
                bitmap = ImageUtils.getBitmap(path, true);
            }

            if (checkView()) {
                bitmap = ImageUtils.resizeBitmap(bitmap, imageWidth, imageHeight);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (imageViewReference != null && bitmap != null) {
                try {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        // Checked again on the main thread, because a newer loader may have tagged
                        // the view while this one ran in the background.
                        if (checkView()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                } catch (Exception e) {
                    Log.w(BaseWishBeenApplication.packageName, e);
                }
            }
        }

    }

}
