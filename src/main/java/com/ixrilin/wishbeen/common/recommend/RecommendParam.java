/*
 * Holds the query state for one recommend list: tag id, search text, page size and page number,
 * alongside the service and region inherited from BaseParam. clone copies the base fields and
 * these four, so each pager page can carry its own tag. toMap turns the state into the request
 * parameters for CurationRequester.List.
 */
package com.ixrilin.wishbeen.common.recommend;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class RecommendParam extends BaseParam {

    private String curationTagId;
    private String text;
    /**
     * Defaults to 20, but toMap does not read this field.
     */
    private int perPage = 20;
    private int pageNum;

    @Override
    public Object clone() {
        RecommendParam param = new RecommendParam();
        super.clone(param);
        param.curationTagId = curationTagId;
        param.text = text;
        param.perPage = perPage;
        param.pageNum = pageNum;

        return param;
    }

    public String getCurationTagId() {
        return curationTagId;
    }

    /**
     * Looks the id up in the service's tag list and returns that tag's name, or "" when no tag
     * matches (a null id never matches).
     */
    public String getCurationTagName() {
        for (int i = 0; i < service.getNodeCurationTags().size(); i++) {
            JsonNode jsonNode = service.getNodeCurationTags().get(i);
            if (jsonNode.get("_id").asText().equals(curationTagId)) {
                return jsonNode.get("name").asText();
            }
        }
        return "";
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    public String getText() {
        return text;
    }

    public void setCurationTagId(String curationTagId) {
        this.curationTagId = curationTagId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> param = new HashMap<>();

        // Unmanaged services are queried by region alone, while managed services are queried by
        // service type and tag id, so the tag id only filters managed services.
        if (!service.isManagedService()) {
            param.put(CurationRequester.List.PARAM_REGION, region);
        } else {
            param.put(CurationRequester.List.PARAM_SERVICETYPE, service.getServiceType());
            param.put(CurationRequester.List.PARAM_CURATION_TAG, curationTagId);
        }
        // Null or empty text leaves the search parameter out of the request entirely.
        if (!StringUtils.isEmpty(text)) {
            param.put(CurationRequester.List.PARAM_TEXT, text);
        }
        // The page size sent is 20 on tablets and 10 otherwise; SubView later reads this value
        // back from the request.
        if (Utils.isTablet(BaseWishBeenApplication.context)) {
            param.put(CurationRequester.List.PARAM_PER_PAGE, 20);
        } else {
            param.put(CurationRequester.List.PARAM_PER_PAGE, 10);
        }
        param.put(CurationRequester.List.PARAM_PAGENUM, pageNum);
        return param;
    }
}
