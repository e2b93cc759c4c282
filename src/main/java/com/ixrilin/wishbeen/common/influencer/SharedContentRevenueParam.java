/*
 * Holds the paging and sort settings for the influencer list request and turns them into the
 * UUID-keyed map that the request takes. The defaults are sort "latest", page 0 and 20 per page,
 * and the setters change them. toMap reads the current values on each call, so a change made after
 * a call shows up only in the next map.
 */
package com.ixrilin.wishbeen.common.influencer;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class SharedContentRevenueParam extends BaseParam {
    private String sortBy = "latest";
    private int pageNum = 0;
    private int perPage = 20;

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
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
     * Keys are the UUIDs of InfluencerRequester.List. Page and per-page are always put. The sort
     * key is put only when StringUtils.isEmpty returns false for it.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> res = new HashMap<>();
        if (!StringUtils.isEmpty(this.sortBy))
            res.put(InfluencerRequester.List.PARAM_SORT_BY, this.sortBy);
        res.put(InfluencerRequester.List.PARAM_PAGE_NUM, this.pageNum);
        res.put(InfluencerRequester.List.PARAM_PER_PAGE, this.perPage);
        return res;
    }
}
