/*
 * Loads images into Drawee views through Fresco and fetches decoded bitmaps for listeners. init
 * must run first: it sets up Fresco with an OkHttp client that asks for WebP and a fixed memory
 * cache setup, then creates the one controller builder that every display reuses. A display goes
 * from the static helpers through Builder, which gathers the view, URI and options, into
 * FrescoImageDisplayer. The displayer skips a URI the view already shows, encodes non-file URLs,
 * builds the request and sets a new controller on the view.
 */
package com.ixrilin.wishbeen.common.common.image.fresco;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FrescoHelper {
    /**
     * Created by init and shared by every display. Each call overwrites its URI, image request and
     * controller listener before building a controller. It stays null until init has run.
     */
    private static PipelineDraweeControllerBuilder piplineConfig;

    public static void displayImage(DraweeView view, String imgUri){
        displayImage(view, imgUri, false);
    }

    public static void displayImage(DraweeView view, String imgUri, boolean ignoreCache){
        FrescoHelper.Builder b = new Builder(view, imgUri);
        b.build().displayImage(ignoreCache);
    }

    /**
     * Requests the decoded image with progressive rendering, passing the activity as caller
     * context. The listener gets the bitmap on success and null on failure.
     */
    public static void fetchBitmap(Activity activity, Uri uri, final DefaultEventListener<Bitmap> listener){
        ImageRequestBuilder b = ImageRequestBuilder.newBuilderWithSource(uri);
        b.setProgressiveRenderingEnabled(true);
        ImageRequest req = b.build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(req, activity);

        DataSubscriber sub = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                listener.onEvent(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                listener.onEvent(null);
            }
        };

        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, so the
        // listener is not moved to the main thread.
        dataSource.subscribe(sub, CallerThreadExecutor.getInstance());
    }

    /**
     * Only the view and URI are required. The setters return this for chaining, and options left
     * unset stay null.
     */
    public static class Builder{
        public DraweeView view;
        public String imgUri;
        public BaseControllerListener listener;
        public ResizeOptions sizeOptions;
        public ScalingUtils.ScaleType scaleType;

        public Builder(DraweeView view, String imgUri){
            this.view = view;
            this.imgUri = imgUri;
        }

        public Builder setListener(BaseControllerListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setSizeOptions(ResizeOptions sizeOptions){
            this.sizeOptions = sizeOptions;
            return this;
        }

        public Builder setScaleType(ScalingUtils.ScaleType scaleType){
            this.scaleType = scaleType;
            return this;
        }

        public FrescoImageDisplayer build(){
            return new FrescoImageDisplayer(this);
        }
    }

    public static class FrescoImageDisplayer{
        private DraweeView view;
        private String imgUri;
        private BaseControllerListener listener;
        private ResizeOptions sizeOptions;
        private ScalingUtils.ScaleType scaleType;

        public FrescoImageDisplayer(Builder builder){
            this.view = builder.view;
            this.imgUri = builder.imgUri;
            this.sizeOptions = builder.sizeOptions;
            this.scaleType = builder.scaleType;
            this.listener = builder.listener;
        }

        public void displayImage(){
            displayImage(false);
        }

        public void displayImage(boolean ignoreCache){
            if(!ignoreCache){
                // Without ignoreCache, a view whose R.id.imageView tag already equals this URI is
                // left alone. Binding the same URL again does not restart the load, and no
                // controller listener fires.
                if(view.getTag(R.id.imageView) != null && view.getTag(R.id.imageView).equals(imgUri)){
                    return;
                }
            }

            // The tag holds the URI as passed in, before encoding, because the check above
            // compares it against the raw string.
            view.setTag(R.id.imageView, imgUri);

            if(imgUri.indexOf("file://") == -1) {
                imgUri = Utils.encodeURL(imgUri); // do not encode file url
            }

            Uri uri = Uri.parse(imgUri);
            if(ignoreCache){
                // Eviction makes the reload fetch the image again instead of reusing a cached one.
                Fresco.getImagePipeline().evictFromCache(uri);
            }

            // The shared builder gets the URI, then a full request for it that adds auto-rotation
            // and, if given, resize options.
            piplineConfig.setUri(uri);
            ImageRequestBuilder imgbuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            imgbuilder.setAutoRotateEnabled(true);
            if(sizeOptions != null){
                imgbuilder.setResizeOptions(sizeOptions);
            }
            piplineConfig.setImageRequest(imgbuilder.build());
            // The listener is set on every call, even when null, so one display's listener is not
            // left on the shared builder for the next.
            piplineConfig.setControllerListener(listener);
            GenericDraweeHierarchy h = (GenericDraweeHierarchy)view.getHierarchy();
            // Without a scale type, the hierarchy keeps the one it already has, including one set
            // by an earlier display on this view.
            if(scaleType != null) h.setActualImageScaleType(scaleType);
            view.setHierarchy(h);
            view.setController(piplineConfig.build());
        }
    };

    /**
     * Fresco is initialised before the controller builder is created at the end, because that
     * builder comes from the initialised Fresco.
     */
    public static void init(Context context){

        // One params object serves both the decoded bitmap cache and the encoded image cache. Its
        // first argument is 4 × 1024 × 1024 = 4,194,304 bytes.
        final MemoryCacheParams cacheParam = new MemoryCacheParams(1024 * 1024 * 4, 1, 1, 1, 1);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Interceptor i = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request req = chain.request();
                Request.Builder newReqBuilder = req.newBuilder();
                // header replaces any existing Accept value, so every request this client sends
                // asks for WebP.
                newReqBuilder.header("accept", "image/webp");
                Request newReq = newReqBuilder.build();
                return chain.proceed(newReq);
            }
        };
        builder.addInterceptor(i);

        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());

        ImagePipelineConfig pipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(context, builder.build())
                .setRequestListeners(listeners)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return cacheParam;
                    }
                })
                .setEncodedMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return cacheParam;
                    }
                })
                .build();

        Fresco.initialize(context, pipelineConfig);

        piplineConfig = Fresco.newDraweeControllerBuilder();
        piplineConfig.setAutoPlayAnimations(true);
    }
}
