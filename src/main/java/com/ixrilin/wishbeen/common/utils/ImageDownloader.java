/*
 * Downloads a list of images one after another on a background thread, saves each one under the
 * temp download directory, and reports progress to a listener through Handler messages. The caller
 * sets the listener and the ImageInfo list before calling execute(), because the thread reads
 * mListImgInfo and handleMessage calls mListener with no null checks. For each entry the thread
 * checks the volatile stop flag, downloads the image and writes the stream to disk. It then posts
 * an IMAGE_LOADED message carrying a map with "imgInfo" and "result", where the result is the
 * stream or an Exception. After the loop it posts COMPLETED, or it posts STOPPED and returns early
 * once the flag is set; handleMessage turns these messages into listener callbacks.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Multi images downloader */
public class ImageDownloader implements HandlerProvider.HandleMessageListener {
    /**
     * Values of msg.what: IMAGE_LOADED carries the imgInfo/result map, STOPPED carries a map with
     * only imgInfo, and COMPLETED carries no obj.
     */
    private static final int MSG_TYPE_STOPPED = 2;
    private static final int MSG_TYPE_COMPLETED = 3;
    private static final int MSG_TYPE_IMAGE_LOADED = 1;

    private Handler mHandler;
    /**
     * Set once the thread has started; stop() uses it to decide whether it must report onStopped
     * itself, since no thread exists yet to post STOPPED.
     */
    private boolean mIsExecuted = false;

    private ImageDownloadListener mListener;
    private ArrayList<ImageInfo> mListImgInfo;

    /**
     * Volatile because stop() writes it on the caller's thread while run() reads it on the
     * download thread.
     */
    private volatile boolean mIsStopped = false;

    public ImageDownloader() {
        mHandler = HandlerProvider.newHandler(this);
    }

    /** Starts downloading images as a background thread. This method does not block current thread(non-blocking). */
    public void execute() {
        // Each call starts a new thread over the same list.
        Thread downloadThread = new ImageDownloadThread();
        downloadThread.start();
        mIsExecuted = true;
    }

    public int getImageCnt() {
        return mListImgInfo.size();
    }

    public void handleMessage(Message msg) {
        // For COMPLETED msg.obj is null; the cast of null succeeds and the map is only read in the
        // IMAGE_LOADED case.
        Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
        ImageInfo imgInfo;
        Object result;
        int what = msg.what;
        switch (what) {
            case MSG_TYPE_IMAGE_LOADED:
                imgInfo = (ImageInfo) resultMap.get("imgInfo");
                result = resultMap.get("result");
                // The result is an Exception from downloading or writing, or else the InputStream
                // that has already been written and closed.
                if (result instanceof Exception) {
                    mListener.onError(imgInfo, (Exception) result);
                } else {
                    mListener.onImageDownloaded(imgInfo);
                }
                break;
            case MSG_TYPE_STOPPED:
                mListener.onStopped();
                break;
            case MSG_TYPE_COMPLETED:
                mListener.onImageDownloadCompleted();
                break;
        }
    }

    @SuppressWarnings("unused")
    public void setImageLoaderListener(ImageDownloadListener listener) {
        mListener = listener;
    }

    /** Sets the list of ImageInfo to download */
    public void setListImageInfo(ArrayList<ImageInfo> listImgInfo) {
        mListImgInfo = listImgInfo;
    }

    /** Stops current downloading. This method does not block current thread(non-blocking). */
    @SuppressWarnings("unused")
    public void stop() {
        // The flag is only checked before each image, so an image already in progress still
        // finishes and is reported before STOPPED. The flag is never reset, so a later execute()
        // on a non-empty list stops before its first image.
        mIsStopped = true;
        if (!mIsExecuted) {
            mListener.onStopped();
        }
    }

    public static class ImageInfo {
        /**
         * localImgPath is relative: writeImage prefixes it with
         * Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD.
         */
        public String imgUrl; /* Url of Original Image. user defined */
        public String localImgPath; /* Path to Save Image at the local device. user defined */
    }

    public class ImageDownloadThread extends Thread {

        /** Download an image from a given url. */
        private Object downloadImage(String imgUrl) {
            // Returns the InputStream on HTTP 200 with the connection left open for the caller to
            // read. Any other code gives an HttpErrorException. An IOException gives the
            // IOException itself, or a NetworkException if the connectivity check then finds no
            // active network.
            URL url = null;
            Object result = null;
            try {
                String strURL = Utils.encodeURL(imgUrl);
                url = new URL(strURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                int resCode = conn.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    result = conn.getInputStream();
                } else {
                    result =
                            new HttpErrorException(resCode, "Communication Error, Response Code : "
                                    + resCode);
                    Log.w(BaseWishBeenApplication.packageName, ((Exception) result).getMessage());
                    conn.disconnect();
                }
            } catch (IOException e) {
                result = e;
                Log.e(BaseWishBeenApplication.packageName, "imgUrl : #" + imgUrl + "#");
                Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                try {
                    // Replacing the IO error with NetworkException lets the listener tell a
                    // missing connection apart from other failures.
                    new NetworkStatusChecker(BaseWishBeenApplication.context).check();
                } catch (NetworkException e1) {
                    result = e1;
                }
            }
            if (url != null) url.toString();
            return result;
        }

        private void writeImage(InputStream is, String localImgPath) throws IOException {
            InputStream reqstStream = null;
            FileOutputStream output = null;
            try {
                reqstStream = is;
                // This is plain string concatenation, so the separator between the directory and
                // the relative path must come from one of the two strings.
                String filePath = Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + localImgPath;

                File imgDir = new File(filePath).getParentFile();
                // The mkdirs result is ignored; if the directory can't be created,
                // FileOutputStream throws an IOException, which run() reports for this image.
                imgDir.mkdirs();

                output = new FileOutputStream(filePath);
                Utils.sendStream(reqstStream, output);
            } finally {
                // The nested finally closes the output even when closing the input fails. A close
                // failure is rethrown as a RuntimeException, which run() does not catch.
                try {
                    try {
                        if (reqstStream != null) reqstStream.close();
                    } finally {
                        if (output != null) output.close();
                    }
                } catch (IOException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }

        public void run() {
            // The list size is read again on every iteration.
            for (int i = 0; i < mListImgInfo.size(); i++) {
                ImageInfo imgInfo = mListImgInfo.get(i);

                Map<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("imgInfo", imgInfo);
                // The stop flag is checked before each download, so the STOPPED message carries
                // the ImageInfo that was not started.
                if (mIsStopped) {
                    Message msg = Message.obtain();
                    msg.what = MSG_TYPE_STOPPED;
                    msg.obj = resultMap;
                    mHandler.sendMessage(msg);
                    return;
                }

                Object result = downloadImage(imgInfo.imgUrl);
                // Only a successful stream is written to disk; exceptions pass straight into the
                // map.
                if (result instanceof InputStream) {
                    try {
                        writeImage((InputStream) result, imgInfo.localImgPath);
                    } catch (IOException e) {
                        result = e;
                    }
                }
                resultMap.put("result", result);

                Message msg = Message.obtain();
                msg.what = MSG_TYPE_IMAGE_LOADED;
                msg.obj = resultMap;
                mHandler.sendMessage(msg);
            }

            // Also posted for an empty list; it is not reached after a stop, because the loop
            // returns early.
            Message msg = Message.obtain();
            msg.what = MSG_TYPE_COMPLETED;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The listener gets onError or onImageDownloaded for each processed image, then either
     * onImageDownloadCompleted or onStopped, all delivered through handleMessage.
     */
    public static interface ImageDownloadListener {
        public void onError(ImageInfo image, Exception exception);

        public void onImageDownloadCompleted();

        public void onImageDownloaded(ImageInfo image);

        public void onStopped();
    }
}
