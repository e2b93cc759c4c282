/*
 * Holds the query state for a paged post-list request and turns it into the UUID-keyed map that
 * PostRequester.List takes. State comes from plain setters, from a query string parsed by
 * setQueryString, or from a ParamSetting built from a JSON node and applied through
 * setParamSetting. setParamSetting first resets sort, duration and both type filters to their
 * defaults. toMap sends offset, size, sort and duration every time, and each other filter only
 * when it differs from its empty or -1 default.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostParam extends BaseParam {

    /**
     * Paging window sent on every toMap call; the defaults ask for the first 20 posts.
     */
    private int offset = 0;
    private int size = 20;

    /**
     * -1 means no filter: toMap leaves PARAM_TYPE and PARAM_NOT_TYPE out while the value is -1,
     * and setParamSetting treats -1 in a ParamSetting as not set.
     */
    private int postType = -1;
    private int postNotType = -1;

    /**
     * Defaults that setParamSetting restores before applying a setting, so values from an earlier
     * setting do not carry over.
     */
    private String sortBy = "popular";
    private String duration = "all";

    private ParamSetting paramSetting;
    private String[] tags;

    /**
     * An empty string means no filter, and toMap skips it; spotName is stored and cloned but toMap
     * does not send it.
     */
    private String spotId = "";
    private String spotName = "";
    private String text = "";
    private String authorId = "";
    private String title = "";

    /**
     * Immutable preset of list filters; setParamSetting copies its non-default values into the
     * enclosing PostParam.
     */
    public static class ParamSetting implements Serializable {
        public final boolean displayPostWriteYn;
        public final String name;
        public final int postNotType;
        public final int postType;
        public final String sortBy;
        public final String duration;
        public final String[] tags;

        private ParamSetting(boolean displayPostWriteYn, String name, int postNotType, int postType, String duration,
                String sortBy, String[] tags) {
            this.displayPostWriteYn = displayPostWriteYn;
            this.name = name;
            this.postNotType = postNotType;
            this.postType = postType;
            this.duration = duration;
            this.sortBy = sortBy;
            this.tags = tags;
        }

        /**
         * Copies the tag array so the copy and the original do not share it; the other fields are
         * primitives or strings.
         */
        @Override
        public ParamSetting clone() {
            String[] cloneTags = null;

            if (tags != null) {
                cloneTags = new String[tags.length];
                for (int i = 0; i < tags.length; i++) {
                    cloneTags[i] = tags[i];
                }
            }

            return new ParamSetting(displayPostWriteYn, name, postNotType, postType, duration, sortBy, cloneTags);
        }

        /**
         * Missing keys become empty strings for the text fields and -1 for the two types, which
         * setParamSetting then ignores; duration is read from the searchByDate key.
         */
        public ParamSetting(JsonNode node) {
            sortBy = node.path("sortBy").asText();
            duration = node.path("searchByDate").asText();
            postType = node.path("postType").asInt(-1);
            postNotType = node.path("postNotType").asInt(-1);
            displayPostWriteYn = node.path("displayPostWriteYn").asBoolean();
            name = node.path("name").asText();

            // postTag is comma-separated: "beach,food" becomes {"beach", "food"}, and an absent or
            // empty value leaves tags null so no tag filter is sent.
            String postTag = node.path("postTag").asText();
            if (!StringUtils.isEmpty(postTag)) {
                String[] tag = postTag.split(",");
                tags = new String[tag.length];

                for (int i = 0; i < tag.length; i++) {
                    tags[i] = tag[i];
                }
            } else {
                tags = null;
            }
        }
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getDuration() {
        return duration;
    }

    public int getOffset() {
        return offset;
    }

    public ParamSetting getParamSetting() {
        return paramSetting;
    }

    public int getSize() {
        return size;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSpotId() {
        return spotId;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return postType;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * sortBy, duration and both types are reset and then overwritten only by non-empty or non -1
     * values, while tags are always replaced, becoming null when the setting has none. The setting
     * must not be null. Offset, size, spot, text and author are left as they were.
     */
    public void setParamSetting(ParamSetting paramSetting) {
        sortBy = "popular";
        duration = "all";
        postType = -1;
        postNotType = -1;

        this.paramSetting = paramSetting;

        if (!StringUtils.isEmpty(paramSetting.sortBy)) {
            sortBy = paramSetting.sortBy;
        }

        if (!StringUtils.isEmpty(paramSetting.duration)) {
            duration = paramSetting.duration;
        }

        if (paramSetting.postType != -1) {
            postType = paramSetting.postType;
        }

        if (paramSetting.postNotType != -1) {
            postNotType = paramSetting.postNotType;
        }

        tags = paramSetting.tags;
    }

    public void setPostNotType(int postNotType) {
        this.postNotType = postNotType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    /**
     * Splits on '&' and then on '=', and routes each recognised key to its setter. Keys are
     * matched against the names that PostRequester.List and PlanRequester.List map from each
     * parameter id. Unknown keys are ignored. A value that fails to parse, such as size=abc, is
     * logged and skipped without stopping the loop. Null or empty input changes nothing.
     */
    public void setQueryString(String queryString) {
        if (StringUtils.isEmpty(queryString)) {
            return;
        }

        String[] params = queryString.split("&");

        String param;
        String[] keyAndValue;
        String paramKey;
        String paramValue;

        for (int i = 0; i < params.length; i++) {

            param = params[i];

            // Only the text between the first and second '=' is used, so a=b=c reads as value b.
            keyAndValue = param.split("=");
            // Skip pairs without a value
            if (keyAndValue.length < 2) {
                continue;
            }
            paramKey = keyAndValue[0];
            paramValue = keyAndValue[1];

            try {
                if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_OFFSET))) {
                    setOffset(Integer.parseInt(paramValue));
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_SIZE))) {
                    setSize(Integer.parseInt(paramValue));
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_TYPE))) {
                    setPostType(Integer.parseInt(paramValue));
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_NOT_TYPE))) {
                    setPostNotType(Integer.parseInt(paramValue));
                } else if (paramKey.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_SORT_BY))) {
                    setSortBy(paramValue);
                } else if (paramKey.equals(PlanRequester.List.mapParamKeys.get(PlanRequester.List.PARAM_DURATION))) {
                    setDuration(paramValue);
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_REGION))) {
                    // The single value is passed as both the id and the name for region and spot.
                    setRegion(paramValue, paramValue);
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_SPOT_ID))) {
                    setSpot(paramValue, paramValue);
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_CONTENT))) {
                    setText(paramValue);
                } else if (paramKey.equals(PostRequester.List.mapParamString.get(PostRequester.List.PARAM_AUTHOR_ID))) {
                    setAuthorId(paramValue);
                }
            } catch (Exception e) {
                Log.w(BaseWishBeenApplication.packageName, e);
            }
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSpot(String spotId, String spotName) {
        this.spotId = spotId;
        this.spotName = spotName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Example: postType 3, postNotType -1, tags {"a","b"} and an empty spotId give offset, size,
     * type, sort, duration and tag entries, with no not-type or spot entry.
     */
    public Map<UUID, Object> toMap() {
        Map<UUID, Object> params = new HashMap<UUID, Object>();

        params.put(PostRequester.List.PARAM_OFFSET, offset);
        params.put(PostRequester.List.PARAM_SIZE, size);

        if (postType != -1) {
            params.put(PostRequester.List.PARAM_TYPE, postType);
        }

        if (postNotType != -1) {
            params.put(PostRequester.List.PARAM_NOT_TYPE, postNotType);
        }

        params.put(PostRequester.List.PARAM_SORT_BY, sortBy);
        params.put(PostRequester.List.PARAM_DURATION, duration);

        if (!StringUtils.isEmpty(spotId)) {
            params.put(PostRequester.List.PARAM_SPOT_ID, spotId);
        }

        // Region is only sent when there is no service or the service is not global.
        if (service == null || !service.isGlobal()) {
            if (!StringUtils.isEmpty(region)) {
                params.put(PostRequester.List.PARAM_REGION, region);
            }
        }

        if (!StringUtils.isEmpty(text)) {
            params.put(PostRequester.List.PARAM_CONTENT, text);
        }

        if (!StringUtils.isEmpty(authorId)) {
            params.put(PostRequester.List.PARAM_AUTHOR_ID, authorId);
        }

        if (tags != null && tags.length > 0) {
            // Tags are joined without quotes or spaces: {"a","b"} becomes "[a,b]".
            String tag = "[";

            for (int i = 0; i < tags.length; i++) {
                tag += tags[i];
                if (i != tags.length - 1) {
                    tag += ",";
                }
            }

            tag += "]";
            params.put(PostRequester.List.PARAM_TAG, tag);
        }

        return params;
    }

    /**
     * The tag array and ParamSetting are fresh copies, so changing the clone's filters leaves this
     * instance alone. super.clone(clone) receives the new instance before this class's fields are
     * copied.
     */
    @Override
    public PostParam clone() {
        PostParam clone = new PostParam();
        super.clone(clone);

        clone.offset = offset;
        clone.size = size;
        clone.postType = postType;
        clone.postNotType = postNotType;

        clone.sortBy = sortBy;
        clone.duration = duration;

        if (paramSetting != null) {
            clone.paramSetting = paramSetting.clone();
        }

        clone.spotId = spotId;
        clone.spotName = spotName;
        clone.text = text;
        clone.authorId = authorId;
        clone.title = title;
        clone.tags = tags == null ? null : tags.clone();

        return clone;
    }

}
