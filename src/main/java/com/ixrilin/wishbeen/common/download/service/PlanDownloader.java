/*
 * Fetches a plan's JSON and queues the images it refers to, so that the plan and its images end up
 * stored together in a local directory. prepare() requests the plan; on success init() clears a
 * per-plan temp directory, walks the plan's days and items, writes a localImgPath or staticMap
 * path into each JSON node and queues an ImageInfo for each remote image. savePlanData() then
 * writes the rewritten JSON into that directory and the listener's onStart fires. The caller must
 * then call download(), which runs the ImageDownloader; its callbacks report progress through
 * mCurrCnt and mTotCnt and, on completion, move the temp directory to the final download
 * directory.
 */
package com.ixrilin.wishbeen.common.download.service;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.ImageDownloader;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PlanDownloader {
    private OnPlanDownloadListener mListener;
    private String mPlanId;

    /**
     * Queue of images to fetch, filled by init() and its helpers and handed as a whole to the
     * ImageDownloader; its size at the end of init() becomes mTotCnt, and getAddedLocalImgPath
     * scans it to reuse a spot image already queued.
     */
    public ArrayList<ImageDownloader.ImageInfo> mListImgInfo;

    private ImageDownloader mImageDownloader;
    /**
     * Pixel width requested for every static map; always MAX_SIZE_STATIC_MAP, while the heights
     * below are scaled from the on-screen map heights.
     */
    private int widthStaticMap;

    // 여정 스팟 정적 이미지 높이
    private int heightSpotStaticMap;
    // 이동 스팟 정적 이미지 높이
    private int heightTransitStaticMap;
    // 여정 정적 이미지 높이
    private int heightPlanStaticMap;

    /**
     * Upper bound on the spot images kept per spot; addSpotImages drops any beyond the first three
     * before queuing.
     */
    public static final int MAX_CNT_SPOT_IMAGES = 3;

    /**
     * Plan JSON received in prepare(); init() rewrites it in place with local paths, and
     * savePlanData() and the completion callback read it afterwards.
     */
    private ObjectNode mNodePlan;
    /**
     * Default spot image node built once in init(); the same node instance is placed in the
     * spotImages array of every spot that has none, so it is queued only once.
     */
    private ObjectNode mNodeSpotDefaultImage;
    private int MAX_SIZE_STATIC_MAP = 640;

    /**
     * Total and progress counters; mCurrCnt is raised both on each successful image and on each
     * failed one, so it reaches mTotCnt when every queued image has been attempted.
     */
    private int mTotCnt;
    private int mCurrCnt;

    /**
     * Per-plan temp directory under the temp download path, created by init(); all files are
     * written here first and only moved to the final location when every image is done.
     */
    private File mDirTempPlan;

    /**
     * Derives static map heights so a 640-pixel-wide map keeps the on-screen aspect ratio.
     * Example: a 1080-pixel-wide display and a 600-pixel plan map height give ratio 640/1080 ≈
     * 0.593 and a plan map height of round(355.6) = 356.
     */
    public PlanDownloader(Context context, String planId, OnPlanDownloadListener listener) {
        mPlanId = planId;
        mListener = listener;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int planWidth = ((int)display.getWidth()/1);

        Resources r = context.getResources();
        int planHeight = r.getDimensionPixelSize(R.dimen.map_height_plan);
        int transitHeight = r.getDimensionPixelSize(R.dimen.map_height_transit);
        int spotHeight = r.getDimensionPixelSize(R.dimen.map_height_spot);

        double ratio = MAX_SIZE_STATIC_MAP / (double)planWidth;

        widthStaticMap = MAX_SIZE_STATIC_MAP;
        heightPlanStaticMap = (int)Math.round(planHeight * ratio);
        heightTransitStaticMap = (int)Math.round(transitHeight * ratio);
        heightSpotStaticMap = (int)Math.round(spotHeight * ratio);

        mListImgInfo = new ArrayList<>();
    }

    /**
     * Produces one static map per day in day order, so the staticMaps array is index-aligned with
     * the events array; each day is treated as the list of its items.
     */
    private void addDayStaticMapImages() {
        JsonNode nodeDays = mNodePlan.get("events");

        ArrayNode nodeArrayDayStaticMapImages = JsonUtils.createArrayNode();
        for(int i = 0; i < nodeDays.size(); i++) {
            String dayStaticMapImgPath = addStaticMapImages(nodeDays.get(i), heightPlanStaticMap);
            nodeArrayDayStaticMapImages.add(dayStaticMapImgPath);
        }

        mNodePlan.put("staticMaps", nodeArrayDayStaticMapImages);
    }

    /**
     * Every image queued from spots, posts, static maps and the plan cover, profile and default
     * images passes through here; transit icons are added to the list directly in addTransImages.
     */
    private void addImage(ImageDownloader.ImageInfo imageInfo) {
        if (imageInfo.imgUrl.equals("")) {
            String packageName = BaseWishBeenApplication.packageName;
        }

        mListImgInfo.add(imageInfo);
    }

    /**
     * Queues the picture inside each post content entry: "image" entries use a LARGE thumbnail of
     * their data node, "preview" entries a MEDIUM thumbnail of data.image, and entries without
     * data, or previews without an image, are skipped. Unlike spot images, no URL reuse is
     * attempted, so the same picture in two posts is queued twice.
     */
    private void addPostImages(
            JsonNode nodePosts
    ) {
        if(nodePosts == null) {
            return;
        }

        ObjectNode nodeContent;
        String thumbnailImgPath;
        String localImgPath;
        ImageDownloader.ImageInfo imageInfo;
        String uuidImg;

        for(int i = 0; i < nodePosts.size(); i++) {
            JsonNode nodePost = nodePosts.get(i);
            JsonNode nodePostContents = nodePost.get("content");
            if(nodePostContents == null) {
                continue;
            }

            for (int j = 0; j < nodePostContents.size(); j++) {
                JsonNode nodePostContent = nodePostContents.get(j);
                if (nodePostContent.get("type").asText().equals("image")) {
                    nodeContent = (ObjectNode) nodePostContent.get("data");
                    if (nodeContent == null) {
                        continue;
                    }
                    thumbnailImgPath = WishBeenImagePath.makeThumbnailImagePath(
                            nodeContent,
                            WishBeenImagePath.Size.LARGE
                    );

                    uuidImg = UUID.randomUUID().toString();
                    imageInfo = new ImageDownloader.ImageInfo();
                    imageInfo.imgUrl = thumbnailImgPath;

                    String nodePostId = nodePost.get("_id").asText();
                    // Files live under the plan id and the post id, with a random UUID as name so
                    // two images in one post never collide.
                    localImgPath = mPlanId + "/" + nodePostId + "/" + uuidImg;
                    imageInfo.localImgPath = localImgPath;
                    nodeContent.put("localImgPath", imageInfo.localImgPath);
                    addImage(imageInfo);
                }
                else if (nodePostContent.get("type").asText().equals("preview")) {
                    nodeContent = (ObjectNode) nodePostContent.get("data");
                    if (nodeContent == null || !nodeContent.has("image")) {
                        continue;
                    }
                    thumbnailImgPath = WishBeenImagePath.makeThumbnailImagePath(
                            nodeContent.get("image"),
                            WishBeenImagePath.Size.MEDIUM
                    );

                    uuidImg = UUID.randomUUID().toString();
                    imageInfo = new ImageDownloader.ImageInfo();
                    imageInfo.imgUrl = thumbnailImgPath;

                    String nodePostId = nodePost.get("_id").asText();
                    localImgPath = mPlanId + "/" + nodePostId + "/" + uuidImg;
                    imageInfo.localImgPath = localImgPath;
                    nodeContent.put("localImgPath", imageInfo.localImgPath);
                    addImage(imageInfo);
                }
            }
        }
    }

    /**
     * Replaces the spot's spotImages with at most MAX_CNT_SPOT_IMAGES entries and gives each one a
     * localImgPath; a spot with a missing or empty array gets only the shared default image, which
     * init() already queued. Requires mNodeSpotDefaultImage to be set first.
     */
    private void addSpotImages(ObjectNode nodeSpot) {
        String thumbnailImgPath;
        String uuidImg;
        String localImgPath;
        ImageDownloader.ImageInfo imageInfo;

        // Removing the array first means the put below fully replaces it, whether it is the
        // truncated copy or the default-only array.
        ArrayNode nodeArraySpotImages = (ArrayNode)nodeSpot.remove("spotImages");
        if (nodeArraySpotImages == null || nodeArraySpotImages.size() == 0) {
            ArrayNode nodeOnlyDefaultSpotImage = JsonUtils.createArrayNode();
            nodeOnlyDefaultSpotImage.add(mNodeSpotDefaultImage);
            nodeSpot.put("spotImages", nodeOnlyDefaultSpotImage);
            return;
        }

        // 이미지가 3개 넘어가면 3개만 남기고 나머지는 제거
        ArrayNode nodeArraySpotImagesNew = JsonUtils.createArrayNode();
        for(int i = 0; i < nodeArraySpotImages.size(); i++) {
            if (i >= MAX_CNT_SPOT_IMAGES) {
                break;
            }
            nodeArraySpotImagesNew.add(nodeArraySpotImages.get(i));
        }
        nodeSpot.put("spotImages", nodeArraySpotImagesNew);

        for(int i = 0; i < nodeArraySpotImagesNew.size(); i++) {
            ObjectNode nodeSpotImage = (ObjectNode) nodeArraySpotImagesNew.get(i);

            thumbnailImgPath = WishBeenImagePath.makeThumbnailImagePath(
                    nodeSpotImage,
                    WishBeenImagePath.Size.LARGE
            );

            // When the same thumbnail URL was queued earlier, for this or another spot, its path
            // is reused and no second download is added.
            String addedImgFilePath = getAddedLocalImgPath(thumbnailImgPath);
            if (!StringUtils.isEmpty(addedImgFilePath)) {
                nodeSpotImage.put("localImgPath", addedImgFilePath);
                continue;
            }

            uuidImg = UUID.randomUUID().toString();
            imageInfo = new ImageDownloader.ImageInfo();
            imageInfo.imgUrl = thumbnailImgPath;

            // Items without an _id, such as user-defined my-spot items, go under a shared mySpot
            // folder; others go under their spot id.
            if(nodeSpot.get("_id") == null) {
                localImgPath = mPlanId + "/mySpot/" + uuidImg;
                imageInfo.localImgPath = localImgPath;
            }
            else {
                String mNodeSpotId = nodeSpot.get("_id").asText();
                localImgPath = mPlanId + "/" + mNodeSpotId + "/" + uuidImg;
                imageInfo.localImgPath = localImgPath;
            }

            nodeSpotImage.put("localImgPath", imageInfo.localImgPath);

            addImage(imageInfo);
        }
    }

    /**
     * Queues a single-marker static map for a spot and stores its local path under staticMap.
     * User-defined spots keep the empty spot id and category 99, so their map lands directly under
     * the plan id path with an empty folder segment. Spots lacking location or location.loc get no
     * map.
     */
    private void addSpotStaticMapImages(
            final ObjectNode nodeSpot,
            boolean isUserDefined
    ) {
        String spotId = "";
        int spotCategory = 99;
        if (!isUserDefined) {
            spotId = nodeSpot.get("_id").asText();
            spotCategory = nodeSpot.get("cat1").asInt();
        }

        JsonNode nodeLocation = nodeSpot.get("location");
        if(nodeLocation == null) {
            return;
        }

        JsonNode nodeLocLatLng = nodeLocation.get("loc");
        if(nodeLocLatLng == null) {
            return;
        }

        LatLng latLng = MapHelper.convertLatLng(nodeSpot);

        MapHelper.MarkerInfo markerInfo = new MapHelper.MarkerInfo();
        markerInfo.category = spotCategory;
        markerInfo.latLng = latLng;

        ArrayList<MapHelper.MarkerInfo> listMarkerInfo = new ArrayList<>();
        listMarkerInfo.add(markerInfo);

        String url = new StaticMapUrlGenerator(
                listMarkerInfo,
                null,
                widthStaticMap,
                heightSpotStaticMap
        ).getString();

        String uuidImg = UUID.randomUUID().toString();
        ImageDownloader.ImageInfo imageInfo = new ImageDownloader.ImageInfo();
        imageInfo.imgUrl = url;

        String localImgPath = mPlanId + "/" + spotId + "/" + uuidImg;
        imageInfo.localImgPath = localImgPath;
        nodeSpot.put("staticMap", imageInfo.localImgPath);
        addImage(imageInfo);
    }

    /**
     * Queues a static map for a list of marker items and returns its local path. An empty list
     * queues nothing: the bundled default map drawable is copied straight into the temp directory,
     * so that file is not counted in mTotCnt.
     */
    private String addStaticMapImages(
            JsonNode nodeDayMarkers,
            int staticMapHeight
    ) {
        String uuidImg = UUID.randomUUID().toString();
        String localImgPath;

        if(nodeDayMarkers.size() == 0) {
            localImgPath = mPlanId + "/" + uuidImg;
            Utils.copyImageResourceToFile(
                    BaseWishBeenApplication.context,
                    R.drawable.default_static_map,
                    Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + localImgPath
            );
            return localImgPath;
        }

        List<MapHelper.MarkerInfo> listMarkerInfo = MapHelper.getMarkerInfoList(nodeDayMarkers, 0);

        List<MapHelper.PathInfo> listPathInfo = MapHelper.getPathInfoList(nodeDayMarkers, false);

        // Generate Google Static Map Image Renderer URL
        String url = new StaticMapUrlGenerator(
                listMarkerInfo,
                listPathInfo,
                widthStaticMap,
                staticMapHeight
        ).getString();

        // If the URL with full paths reaches 2048 characters, it is rebuilt with the path list
        // requested with the second argument true, and if still too long, with markers only and no
        // paths, so a map is always queued.
        if (url.length() >= 2048) {
            listPathInfo = MapHelper.getPathInfoList(nodeDayMarkers, true);

            url = new StaticMapUrlGenerator(
                    listMarkerInfo,
                    listPathInfo,
                    widthStaticMap,
                    staticMapHeight
            ).getString();

            if (url.length() >= 2048) {
                url = new StaticMapUrlGenerator(
                        listMarkerInfo,
                        null,
                        widthStaticMap,
                        staticMapHeight
                ).getString();
            }
        }

        ImageDownloader.ImageInfo imageInfo = new ImageDownloader.ImageInfo();
        imageInfo.imgUrl = url;
        imageInfo.localImgPath = mPlanId + "/" + uuidImg;
        addImage(imageInfo);
        return imageInfo.localImgPath;
    }

    /**
     * Collects the stop icons of google-transportation items. Icons are keyed by the name taken
     * from their URL, so every stop whose icon has the same name shares one entry and one file
     * under trans/, and the URL of the first one seen is the one downloaded.
     */
    private void addTransImages() {
        JsonNode nodeDays = mNodePlan.get("events");

        HashMap<String, ImageDownloader.ImageInfo> mapImgInfo = new HashMap<>();
        for(int i = 0; i < nodeDays.size(); i++) {
            JsonNode nodeDay = nodeDays.get(i);
            if (nodeDay == null) {
                continue;
            }

            for(int j = 0; j < nodeDay.size(); j++) {
                JsonNode nodeItem = nodeDay.get(j);
                if (nodeItem == null) {
                    continue;
                }

                // Null slots in a day array are skipped before their type is read.
                if (nodeItem instanceof NullNode) {
                    continue;
                }

                if (!nodeItem.get("type").asText().equals("google-transportation")) {
                    continue;
                }

                JsonNode nodeStops = nodeItem.get("stops");
                if (nodeStops == null) {
                    continue;
                }

                for(int k = 0; k < nodeStops.size(); k++) {
                    JsonNode nodeStop = nodeStops.get(k);
                    if (nodeStop instanceof NullNode) {
                        continue;
                    }

                    ObjectNode nodeStopObject = (ObjectNode)nodeStop;
                    JsonNode nodeStopIconImgUrl = nodeStopObject.get("icon");

                    String iconImgName;
                    ImageDownloader.ImageInfo imageInfo;
                    // Stops without an icon, or with an empty one, get no localImgPath.
                    if (nodeStopIconImgUrl == null ||
                            nodeStopIconImgUrl.asText().equals("")) {
                        continue;
                    } else {
                        String imgUrl = nodeStopIconImgUrl.asText();
                        iconImgName = Utils.getNameOfUrl(imgUrl);
                        imageInfo = mapImgInfo.get(iconImgName);

                        if (imageInfo == null) {
                            imageInfo = new ImageDownloader.ImageInfo();
                            imageInfo.imgUrl = imgUrl;
                            imageInfo.localImgPath = mPlanId + "/trans/" + iconImgName;

                            mapImgInfo.put(iconImgName, imageInfo);
                        }
                    }

                    nodeStopObject.put("localImgPath", imageInfo.localImgPath);
                }
            }
        }

        // Added after all days are scanned so each icon name is queued once.
        mListImgInfo.addAll(mapImgInfo.values());
    }

    /**
     * For each google-transportation item, builds a map of the item with the one before and after
     * it in the same day, using the transit map height, and stores its path on the item.
     */
    private void addTransitStaticMapImages() {
        JsonNode nodeDays = mNodePlan.get("events");
        for(int i = 0; i < nodeDays.size(); i++) {
            JsonNode nodeDay = nodeDays.get(i);

            for(int j = 0; j < nodeDay.size(); j++) {
                JsonNode nodeItem = nodeDay.get(j);
                if(!nodeItem.get("type").asText().equals("google-transportation")) {
                    continue;
                }

                // At the first or last item of a day there is no neighbor on that side, so that
                // slot holds no item.
                ArrayNode nodePrevNextItems = JsonUtils.createArrayNode();

                // Previous
                nodePrevNextItems.add(nodeDay.get(j - 1));

                // Current
                nodePrevNextItems.add(nodeItem);

                // Next
                nodePrevNextItems.add(nodeDay.get(j + 1));

                String dayStaticMapImgPath = addStaticMapImages(nodePrevNextItems, heightTransitStaticMap);
                ((ObjectNode)nodeItem).put("staticMap", dayStaticMapImgPath);
            }
        }
    }

    /**
     * Linear search of the queue by URL; returns the stored local path of the first match, or an
     * empty string when the URL is not queued yet, which addSpotImages checks with isEmpty.
     */
    private String getAddedLocalImgPath(String imgUrl) {
        for(int i = 0; i < mListImgInfo.size(); i++) {
            ImageDownloader.ImageInfo imgInfo = mListImgInfo.get(i);
            if(imgInfo.imgUrl.equals(imgUrl)) {
                return imgInfo.localImgPath;
            }
        }

        return "";
    }

    /**
     * Builds the download queue and rewrites mNodePlan with local paths; returns the number of
     * queued images. Order matters: the default spot image must exist before any spot is
     * processed, and the plan's spot items must be processed before the day and transit maps,
     * which read those items.
     */
    private int init() {
        // Clean own directory
        File dirPlan = mDirTempPlan = new File(Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + mPlanId);
        try {
            // A failed delete is only logged; mkdirs below then reuses whatever directory remains.
            FileUtils.deleteDirectory(dirPlan);
        } catch (IOException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
        mDirTempPlan.mkdirs();

        mImageDownloader = new ImageDownloader();
        mImageDownloader.setImageLoaderListener(imageLoaderListener);

        // Plan Cover Image
        ObjectNode nodePlanCoverImage = (ObjectNode)mNodePlan.get("planImg");
        // Missing cover or profile images are filled from the default images held by Initializer,
        // so the saved JSON always has one to show.
        if(nodePlanCoverImage == null) {
            nodePlanCoverImage = (ObjectNode)JsonUtils.stringToJsonNode(
                    Initializer.getInstance().defaultImages
                            .get().get("plan").toString()
            );
            mNodePlan.put("planImg", nodePlanCoverImage);
        }
        String thumbnailPlanCoverImgPath = WishBeenImagePath.makeThumbnailImagePath(
                nodePlanCoverImage,
                WishBeenImagePath.Size.LARGE
        );
        String uuidPlanCoverImg = UUID.randomUUID().toString();
        String localPlanCoverImgPath = mPlanId + "/" + uuidPlanCoverImg;
        ImageDownloader.ImageInfo imagePlanCoverInfo = new ImageDownloader.ImageInfo();
        imagePlanCoverInfo.imgUrl = thumbnailPlanCoverImgPath;
        imagePlanCoverInfo.localImgPath = localPlanCoverImgPath;
        nodePlanCoverImage.put("localImgPath", imagePlanCoverInfo.localImgPath);
        addImage(imagePlanCoverInfo);

        // Plan Author Profile Image
        ObjectNode nodePlanAuthor = (ObjectNode)mNodePlan.get("user");
        ObjectNode nodeProfileImage = (ObjectNode)nodePlanAuthor.get("profileImg");
        if(nodeProfileImage == null) {
            nodeProfileImage = (ObjectNode)JsonUtils.stringToJsonNode(
                    Initializer.getInstance().defaultImages
                            .get().get("user").toString()
            );
            nodePlanAuthor.put("profileImg", nodeProfileImage);
        }
        String thumbnailProfileImgPath = WishBeenImagePath.makeThumbnailImagePath(
                nodeProfileImage,
                WishBeenImagePath.Size.MEDIUM
        );
        String uuidProfileImg = UUID.randomUUID().toString();
        String localProfileImgPath = mPlanId + "/" + uuidProfileImg;
        ImageDownloader.ImageInfo imagePlanAuthorProfileInfo = new ImageDownloader.ImageInfo();
        imagePlanAuthorProfileInfo.imgUrl = thumbnailProfileImgPath;
        imagePlanAuthorProfileInfo.localImgPath = localProfileImgPath;
        nodeProfileImage.put("localImgPath", imagePlanAuthorProfileInfo.localImgPath);
        addImage(imagePlanAuthorProfileInfo);

        // Spot Default Image, used only for spots without spotImages
        mNodeSpotDefaultImage = (ObjectNode)JsonUtils.stringToJsonNode(
                Initializer.getInstance().defaultImages
                        .get().get("spot").toString()
        );
        String thumbnailSpotDefaultImgPath = WishBeenImagePath.makeThumbnailImagePath(
                mNodeSpotDefaultImage,
                WishBeenImagePath.Size.LARGE
        );
        String uuidSpotDefaultImg = UUID.randomUUID().toString();
        String localSpotDefaultImgPath = mPlanId + "/" + uuidSpotDefaultImg;
        mNodeSpotDefaultImage.put("localImgPath", localSpotDefaultImgPath);
        ImageDownloader.ImageInfo imageSpotDefaultImageInfo = new ImageDownloader.ImageInfo();
        imageSpotDefaultImageInfo.imgUrl = thumbnailSpotDefaultImgPath;
        imageSpotDefaultImageInfo.localImgPath = localSpotDefaultImgPath;
        addImage(imageSpotDefaultImageInfo);

        // examine spotId key, remove duplicate spot ids
        JsonNode nodeDays = mNodePlan.get("events");
        HashMap<String, JsonNode> hmapVisitedSpots = new HashMap<>();
        for(int i = 0; i < nodeDays.size(); i++) {
            JsonNode nodeDay = nodeDays.get(i);

            for (int j = 0; j < nodeDay.size(); j++) {
                ObjectNode nodeItem = (ObjectNode) nodeDay.get(j);

                String nodeItemType = nodeItem.get("type").asText();
                if (nodeItemType.equals("spot")) {
                    ObjectNode nodeSpot = (ObjectNode)nodeItem.get("spot");
                    String spotId = nodeSpot.get("_id").asText();
                    JsonNode nodeVisitedSpot = hmapVisitedSpots.get(spotId);
                    if (nodeVisitedSpot != null) {
                        nodeSpot.put("spotImages", nodeVisitedSpot.get("spotImages"));
                        nodeSpot.put("staticMap", nodeVisitedSpot.get("staticMap"));
                        nodeSpot.put("founderImg", nodeVisitedSpot.get("founderImg"));
                    }
                    else {
                        addSpotImages(nodeSpot);
                        addSpotStaticMapImages(nodeSpot, false);
                        hmapVisitedSpots.put(spotId, nodeSpot);
                    }
                }
                else if (nodeItemType.equals("my-spot")) {
                    // my-spot items carry their images on the item itself rather than in a nested
                    // spot node.
                    addSpotImages(nodeItem);
                    addSpotStaticMapImages(nodeItem, true);
                }

                if (nodeItemType.equals("spot") || nodeItemType.equals("my-spot")) {
                    JsonNode nodePosts = nodeItem.get("notes");
                    addPostImages(nodePosts);
                }
            }
        }

        addDayStaticMapImages();
        addTransitStaticMapImages();
        addTransImages();

        // The ImageDownloader gets the same list instance, so nothing must be added to
        // mListImgInfo after this point.
        mImageDownloader.setListImageInfo(mListImgInfo);
        mTotCnt = mListImgInfo.size();
        return mTotCnt;
    }

    /**
     * Must run after init(), so the saved JSON contains every localImgPath and staticMap path. The
     * file goes into the temp directory under a fixed name, so it moves with the images on
     * completion. A write or close failure is rethrown unchecked.
     */
    private void savePlanData() {
        mNodePlan.put("planVer", Initializer.getInstance().getCurrentPlanVer());

        String dataFilePath = mDirTempPlan.getPath() + "/d3c16a66-ccbd-430c-a22e-fa15f5fdf2af";
        File dataFile = new File(dataFilePath);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(dataFile);
            fileWriter.write(mNodePlan.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Only valid after onStart has fired, since the ImageDownloader is created in init() inside
     * the prepare() callback.
     */
    public void download() {
        mImageDownloader.execute();
    }

    public int getCurrCnt() {
        return mCurrCnt;
    }

    public int getTotCnt() {
        return mTotCnt;
    }

    /**
     * Asynchronous: on success the plan is processed and saved before onStart, so a listener
     * reading getTotCnt() there sees the final count; a request failure reports onPlanError and
     * nothing is created.
     */
    public void prepare() {
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.Detail.PARAM_ID, mPlanId);

        new PlanRequester.Detail(null, params).req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                mNodePlan = (ObjectNode)response.nodeData;

                mTotCnt = init();

                savePlanData();

                mListener.onStart(mPlanId);
            }

            @Override
            public void onError(Exception e) {
                mListener.onPlanError(mPlanId);
            }
        });
    }

    /**
     * Before init() has created the downloader there is nothing to cancel, so the listener is told
     * at once; otherwise onStopped arrives through the downloader callback, which also deletes the
     * temp directory.
     */
    public void stop() {
        if (mImageDownloader == null) {
            mListener.onStopped(mPlanId);
            return;
        }

        mImageDownloader.stop();
    }

    private ImageDownloader.ImageDownloadListener imageLoaderListener = new ImageDownloader.ImageDownloadListener() {
        @Override
        public void onImageDownloaded(ImageDownloader.ImageInfo imageInfo) {
            mListener.onDownloaded(mPlanId, ++mCurrCnt, mTotCnt, imageInfo.imgUrl);
        }

        @Override
        public void onImageDownloadCompleted() {
            // Final location for the plan; an existing download of the same plan is replaced.
            File dirPlan = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + mPlanId);
            try {
                if (dirPlan.exists()) {
                    // keep the previous download's modification time
                    long lastmodified = dirPlan.lastModified();
                    FileUtils.deleteDirectory(dirPlan);
                    mDirTempPlan.setLastModified(lastmodified);
                }
                FileUtils.moveDirectory(mDirTempPlan, dirPlan);
            } catch (IOException e) {
                // A failed delete or move is only logged, and onDownloadCompleted is still
                // reported.
                Log.w(BaseWishBeenApplication.packageName, e);
            }

            String planName = mNodePlan.get("name").asText();
            mListener.onDownloadCompleted(mPlanId, planName);
        }

        @Override
        public void onStopped() {
            try {
                FileUtils.deleteDirectory(mDirTempPlan);
            } catch (IOException e) {
                Log.w(BaseWishBeenApplication.packageName, e);
            }
            mListener.onStopped(mPlanId);
        }

        @Override
        public void onError(ImageDownloader.ImageInfo imageInfo, Exception e) {
            // Failures advance the same counter as successes, so progress still reaches mTotCnt
            // when some images fail.
            mListener.onError(mPlanId, ++mCurrCnt, mTotCnt, imageInfo.imgUrl, e);
        }
    };

    /**
     * Callbacks for one plan's lifecycle: onStart or onPlanError after prepare(), then
     * onDownloaded or onError per image, and finally onDownloadCompleted or onStopped.
     */
    public interface OnPlanDownloadListener {
        void onStart(String planId);
        void onDownloaded(String planId, int currCnt, int totCnt, String imgUrl);
        void onDownloadCompleted(String planId, String planName);
        void onError(String planId, int currCnt, int totCnt, String imgUrl, Exception e);
        void onStopped(String planId);
        void onPlanError(String planId);
    }
}
