package com.ixrilin.wishbeen.common.influencer;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Query for one page of a single content's revenue list. The defaults are sort "latest", page 0,
 * 20 per page, and an empty content type and id.
 */
public class SharedContentDetailRevenueParam extends BaseParam {
    private String sortBy = "latest";
    private int pageNum = 0;
    private int perPage = 20;
    private String cId = "";
    private String cType = "";

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    /**
     * Type and id are set together because the request always sends both.
     */
    public void setCTypeAndCId(String cType, String cId) {
        this.cType = cType;
        this.cId = cId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Keys are the UUIDs of SharedContentDetailRevenueList. Page, per-page, type and id are always
     * put, so an unset type or id is sent as "". The sort key is put only when StringUtils.isEmpty returns false
     * for it.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> res = new HashMap<>();
        if (!StringUtils.isEmpty(this.sortBy))
            res.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_SORT_BY, this.sortBy);
        res.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PAGE_NUM, this.pageNum);
        res.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PER_PAGE, this.perPage);
        res.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_C_TYPE, this.cType);
        res.put(InfluencerRequester.SharedContentDetailRevenueList.PARAM_C_ID, this.cId);
        return res;
    }
}
