/*
 * Turns the JSON content items of a post into Android views and fills them from the item's fields.
 * PostContentViewRecycler keeps a pool of views for each kind of item. Between reset calls it
 * hands out pooled views in the order they were created before it builds new ones. Unless height
 * limiting is on, it also wires click handlers that open plan, spot, post, video, image or link
 * screens. The static setters read the JSON and push it into a view, and make builds an unpooled
 * preview view from a bare preview object.
 */
package com.ixrilin.wishbeen.common.post.common;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.URLImageGetter;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.activity.SimpleImageViewerActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.YoutubePlayerActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostImageView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostTextView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;
import com.ixrilin.wishbeen.common.view.summary.PreviewType1View;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostHelper {

    /**
     * Reuses views across repeated renders of the same content. Within one pass, the n-th item of
     * a kind gets the n-th pooled view of that kind, and a new view is created only when the pool
     * runs out.
     */
    public static class PostContentViewRecycler {
        /**
         * Each pool holds every view of its kind that this recycler has created. Views are added
         * and never removed, so the pools only grow.
         */
        private List<View> listImageView = new ArrayList<>();
        private List<View> listTextView = new ArrayList<>();
        private List<View> listPlanView = new ArrayList<>();
        private List<View> listSpotView = new ArrayList<>();
        private List<View> listPostView = new ArrayList<>();
        private List<View> listYoutubeView = new ArrayList<>();
        private List<View> listWebsiteView = new ArrayList<>();


        /**
         * Each iterator marks how far the current pass has consumed a pool. Each one is null until
         * reset() first runs, so calling getView before that throws.
         */
        private Iterator<View> itImageView;
        private Iterator<View> itTextView;
        private Iterator<View> itPlanView;
        private Iterator<View> itSpotView;
        private Iterator<View> itPostView;
        private Iterator<View> itYoutubeView;
        private Iterator<View> itWebsiteView;

        /**
         * Only ever switched on. While it is on, getView and the setters skip click wiring, and
         * the image setter makes images non-clickable.
         */
        private boolean mIsLimitContentHeight = false;
        private Context mActivity;
        private int mContentWidth;
        private URLImageGetter mURLImageGetter;
        private int mOnOffType;

        /**
         * mContentWidth is the full screen width. The shared URLImageGetter gets a default image
         * size with that width and a height derived at a 5 : 3.5 ratio, for images inside HTML
         * text.
         */
        public PostContentViewRecycler(Activity activity, int onOffType) {
            mActivity = activity;
            mOnOffType = onOffType;
            mContentWidth = Utils.getScreenSize(activity).x;
            mURLImageGetter = URLImageGetter.getInstance(mActivity);
            mURLImageGetter.setDefaultSize(mContentWidth, Utils.getRatioSize(5.0F, 3.5F, mContentWidth));
        }

        public boolean isLimitContentHeight() {
            return mIsLimitContentHeight;
        }

        /**
         * Call before each pass of getView calls. The iterators are null until the first reset.
         * They walk copies of the pools, as getView adds new views to the pools while they walk.
         */
        public void reset() {
            itImageView = new ArrayList<>(listImageView).iterator();
            itTextView = new ArrayList<>(listTextView).iterator();
            itPlanView = new ArrayList<>(listPlanView).iterator();
            itSpotView = new ArrayList<>(listSpotView).iterator();
            itPostView = new ArrayList<>(listPostView).iterator();
            itYoutubeView = new ArrayList<>(listYoutubeView).iterator();
            itWebsiteView = new ArrayList<>(listWebsiteView).iterator();
        }

        public void setLimitContentHeight() {
            mIsLimitContentHeight = true;
        }

        /**
         * Expects content to hold "type", which is "image", "html" or "preview". A "preview" item
         * also holds a "data" object with its own "type": plan, spot, post, youtube or website.
         * Any other value at either level returns null, and the caller skips it.
         */
        public View getView(ScreenPage screenPage, View callOnClickTargetForHtmlType, JsonNode content) {
            String type = content.get("type").asText();
            View view = null;

            if (type.equals("image")) {
                if (itImageView.hasNext()) {
                    view = itImageView.next();
                    // A reused view may still sit in a frame from an earlier pass. Android's
                    // addView throws if a child already has a parent, so the view is detached
                    // first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                } else {
                    view = new PostImageView(mActivity);
                    // The new view joins the pool for later passes. The current pass walks a copy
                    // of the pool, so its iterator is unaffected.
                    listImageView.add(view);
                }
                PostHelper.setImage(view, screenPage, content, mOnOffType, mContentWidth, mIsLimitContentHeight);
            } else if (type.equals("html")) {
                if (itTextView.hasNext()) {
                    view = itTextView.next();
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                } else {
                    view = new PostTextView(mActivity);
                    listTextView.add(view);
                }
                // Gives HTML text 10 dp of padding on its left and right sides.
                int size = Utils.getPixelFormDp(mActivity, 10);
                view.setPadding(size, 0, size, 0);
                // Clicks on the text are forwarded to callOnClickTargetForHtmlType through
                // setHtml.
                PostHelper.setHtml((TextView) view, content, callOnClickTargetForHtmlType, mIsLimitContentHeight, mURLImageGetter);
            } else if (type.equals("preview")) {
                // The preview's "data" object is what every preview setter reads. It holds its own
                // "type", "id", "title", "image" and, for most kinds, a nested "data" object.
                JsonNode object = content.get("data");
                String previewType = content.get("data").get("type").asText();
                if (previewType.equals("plan")) {
                    if (itPlanView.hasNext()) {
                        view = itPlanView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PreviewPlanView(mActivity);
                        listPlanView.add(view);
                    }
                    PostHelper.setPlanPreview((PreviewPlanView) view, object);
                    if (mIsLimitContentHeight == false) {
                        // The plan id is stored as the tag and read back when clicked, so a reused
                        // view opens its current plan, not one from an earlier pass.
                        view.setTag(object.get("id").asText());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mActivity, PlanDetailActivity.class);
                                // The extra is always 1 here, whatever onOffType the recycler was
                                // built with.
                                intent.putExtra("onOffType", 1);
                                intent.putExtra("planId", (String) view.getTag());
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("spot")) {
                    if (itSpotView.hasNext()) {
                        view = itSpotView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new SpotListItemView(mActivity);
                        listSpotView.add(view);
                    }
                    PostHelper.setSpotPreview((SpotListItemView) view, object);
                    if (mIsLimitContentHeight == false) {
                        ((SpotListItemView) view).setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                            @Override
                            public void onEvent(SpotListItemView item) {
                                Intent intent = new Intent(mActivity, SpotDetailActivity.class);
                                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                                intent.putExtra("onOffType", 1);
                                intent.putExtra("spotId", item.getSpotId());
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("post")) {
                    if (itPostView.hasNext()) {
                        view = itPostView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostListItemView(mActivity);
                        listPostView.add(view);
                    }
                    PostHelper.setPostPreview((PostListItemView) view, object);

                    if (mIsLimitContentHeight == false) {
                        ((PostListItemView) view).setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                            @Override
                            public void onEvent(PostListItemView item) {
                                Intent intent = new Intent(mActivity, PostDetailActivity.class);
                                intent.putExtra("postId", item.getPostId());
                                mActivity.startActivity(intent);
                            }
                        });
                    }

                } else if (previewType.equals("youtube")) {
                    if (itYoutubeView.hasNext()) {
                        view = itYoutubeView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PostYoutubeThumbnailView(mActivity);
                        listYoutubeView.add(view);
                    }

                    PostHelper.setYoutubePreview((PostYoutubeThumbnailView) view, mContentWidth, object);
                    if (mIsLimitContentHeight == false) {
                        // The video id is kept in the tag and passed to the player screen when the
                        // view is clicked.
                        view.setTag(object.get("id").asText());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String videoId = (String) view.getTag();
                                Intent intent = new Intent(mActivity, YoutubePlayerActivity.class);
                                intent.putExtra("videoId", videoId);
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else if (previewType.equals("website")) {
                    if (itWebsiteView.hasNext()) {
                        view = itWebsiteView.next();
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    } else {
                        view = new PreviewType1View(mActivity);
                        listWebsiteView.add(view);
                    }
                    PostHelper.setWebsitePreview((PreviewType1View) view, object);

                    if (mIsLimitContentHeight == false) {
                        // The tag holds the page URL, and WishBeenUtils.doActionByUrl decides what
                        // to do with it when the view is clicked.
                        view.setTag(object.get("url").asText());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = (String) view.getTag();
                                WishBeenUtils.doActionByUrl(mActivity, url);
                            }
                        });
                    }
                }

                // unknown preview types leave view null
                if (view != null && previewType.equals("youtube") == false) {
                    int s = Utils.getPixelFormDp(mActivity, 10);
                    view.setPadding(s, 0, s, 0);
                }
            }
            // Null when a type or preview type is not recognised.
            return view;
        }
    }


    /**
     * If the item has no "data", it returns early, leaving the view visible with whatever it
     * showed before. Otherwise data.original must hold width and height, or the chained get calls
     * throw.
     */
    public static void setImage(View view, final ScreenPage screenPage, JsonNode content, int onOffType, int width, boolean limitHeight) {
        view.setVisibility(View.VISIBLE);
        JsonNode data = content.get("data");

        if (data == null) {
            return;
        }

        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.img_photo);

        // Utils.getRatioSize derives the height from the original width and height and the target
        // width, so the image keeps its aspect ratio at the given width.
        int height = Utils.getRatioSize(
                content.get("data").get("original").get("width").asInt(),
                content.get("data").get("original").get("height").asInt(),
                width
        );

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);

        // The displayed URI is a thumbnail path built from the data node at the post-image size,
        // not the original file.
        String uri = WishBeenImagePath.makeThumbnailImagePath(data, WishBeenImagePath.SIZE_POST_IMAGE);
        FrescoHelper.displayImage(imageView, uri);

        // Clicks are wired only when onOffType is 1. Under height limiting, the view is made
        // non-clickable instead.
        if (onOffType == 1) {
            if (limitHeight) {
                view.setClickable(false);
            } else {
                // The data node is kept as the tag and sent as a JSON string to the image viewer,
                // together with the calling screen's class.
                view.setTag(data);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final JsonNode tag = (JsonNode) view.getTag();

                        Intent intent = new Intent(screenPage.getBaseActivity(), SimpleImageViewerActivity.class);
                        intent.putExtra("type", SimpleImageViewerActivity.Type.POST);
                        intent.putExtra("screen_type", screenPage.getClass());
                        intent.putExtra("jsonImage", tag.toString());
                        screenPage.startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * data must be an HTML string. viewFrame may be null, and then clicks on the text do nothing.
     */
    public static void setHtml(TextView view, JsonNode content, final View viewFrame, boolean limitHeight, URLImageGetter imageGetter) {
        view.setVisibility(View.VISIBLE);
        String html = content.get("data").asText();
        // The shared getter is pointed at this text view before parsing, so the inline images it
        // loads go to the view being filled.
        if (imageGetter != null) {
            imageGetter.setTextView(view);
        }
        view.setText(Html.fromHtml(html, imageGetter, null));

        // The custom movement method is installed only without height limiting. It handles touches
        // on the text and passes plain clicks on to viewFrame.
        if (limitHeight == false) {
            WishBeenMovementMethod wishBeenMovementMethod = new WishBeenMovementMethod(view.getContext());
            wishBeenMovementMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View html) {
                    if (viewFrame != null) {
                        viewFrame.callOnClick();
                    }
                }
            });
            view.setMovementMethod(wishBeenMovementMethod);
        }
    }


    /**
     * get() returns null for a missing field, so the chained calls throw, while path() yields a
     * missing node whose text is empty. Here title may be absent, but data.country, data.maxDay
     * and data.tourState must exist.
     */
    public static PreviewPlanView setPlanPreview(PreviewPlanView view, JsonNode object) {
        view.showImage(object.get("image"));
        view.showTitle(object.path("title").asText());
        // The description joins three parts with "·": the country, the plan_days string formatted
        // with maxDay, and tourState.
        view.showDescription(object.get("data").get("country").asText()
                + "·" + String.format(view.getResources().getString(R.string.plan_days), object.get("data").get("maxDay").asInt())
                + "·" + object.get("data").get("tourState").asText());
        return view;
    }


    /**
     * Rebuilds the preview in the shape that PostListItemView expects: _id, title, a numeric type,
     * mainContent with image and description text, and author with nickname. It is shown in
     * SUMMARY mode.
     */
    public static PostListItemView setPostPreview(PostListItemView view, JsonNode object) {
        ObjectNode mainContent = JsonUtils.createObjectNode();
        mainContent.put("image", object.get("image"));
        mainContent.put("text", object.get("description").asText());

        ObjectNode author = new ObjectMapper().createObjectNode();
        author.put("nickname", object.get("data").get("nickname").asText());

        ObjectNode postObject = new ObjectMapper().createObjectNode();
        postObject.put("_id", object.get("id").asText());
        postObject.put("title", object.path("title").asText());
        postObject.put("type", object.get("data").get("type").asInt());
        postObject.put("mainContent", mainContent);
        postObject.put("author", author);

        view.setData(postObject, PostListItemView.Type.SUMMARY);
        return view;
    }


    /**
     * Maps the preview onto a spot record. Its single image is wrapped in a one-element spotImages
     * array. title becomes name and description becomes shortDesc. city, popularity and noteCount
     * are read with path(), so they become "" or 0 when absent, while data.cat1 must exist.
     */
    public static void setSpotPreview(SpotListItemView view, JsonNode object) {
        ArrayNode spotImages = JsonUtils.createArrayNode();
        spotImages.add(object.get("image"));
        ObjectNode spotObject = new ObjectMapper().createObjectNode();
        spotObject.put("_id", object.get("id").asText());
        spotObject.put("spotImages", spotImages);
        spotObject.put("name", object.path("title").asText());
        spotObject.put("shortDesc", object.path("description").asText());
        spotObject.put("cat1", object.get("data").get("cat1").asInt());
        spotObject.put("city", object.get("data").path("city").asText());
        spotObject.put("popularity", object.get("data").path("popularity").asInt());
        spotObject.put("noteCount", object.get("data").path("noteCount").asInt());

        view.setData(spotObject, true, false);
    }


    /**
     * Only the video id and the target width are passed on. The thumbnail view loads everything
     * else itself.
     */
    public static void setYoutubePreview(PostYoutubeThumbnailView view, int width, JsonNode object) {
        view.init(object.get("id").asText(), width);
    }


    /**
     * Every field is read with path(), so a missing title, description or url shows as an empty
     * string.
     */
    public static void setWebsitePreview(PreviewType1View view, JsonNode object) {
        String title = object.path("title").asText();
        String description = object.path("description").asText();
        String url = object.path("url").asText();

        view.showBorder();
        view.showImage(object.get("image"));
        view.showTitle(title);
        view.showDescription(description);
        view.showSource(url);
    }

    /**
     * content here is the bare preview object with its own "type". The view is created fresh, with
     * no pooling, padding or click handlers. Unknown types return null.
     */
    public static PreviewView make(Context activity, int width, JsonNode content) {

        String type = content.get("type").asText();
        PreviewView view = null;
        if (type.equals("plan")) {
            view = new PreviewPlanView(activity);
            PostHelper.setPlanPreview((PreviewPlanView) view, content);
        } else if (type.equals("spot")) {
            view = new SpotListItemView(activity);
            PostHelper.setSpotPreview((SpotListItemView) view, content);
        } else if (type.equals("post")) {
            view = new PostListItemView(activity);
            PostHelper.setPostPreview((PostListItemView) view, content);
        } else if (type.equals("youtube")) {
            view = new PostYoutubeThumbnailView(activity);
            PostHelper.setYoutubePreview((PostYoutubeThumbnailView) view, width, content);
        } else if (type.equals("website")) {
            view = new PreviewType1View(activity);
            PostHelper.setWebsitePreview((PreviewType1View) view, content);
        }

        return view;
    }


}
