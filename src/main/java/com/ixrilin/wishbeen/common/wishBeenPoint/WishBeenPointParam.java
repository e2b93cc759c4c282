/*
 * Holds the paging and sort settings for the point history list and turns them into the request
 * map for WishBeenPointRequester.List. WishBeenPointsView sets the page number before each
 * request.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;

import java.util.HashMap;
import java.util.UUID;

public class WishBeenPointParam extends BaseParam {

    /**
     * Defaults: "latest" sort, page 0, and 20 rows per page.
     */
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

    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> params = new HashMap<>();
        // A null or empty sort is left out of the map instead of being sent; page number and page
        // size are always included.
        if (sortBy != null && !sortBy.isEmpty()) params.put(WishBeenPointRequester.List.PARAM_SORT_BY, sortBy);
        params.put(WishBeenPointRequester.List.PARAM_PAGE_NUM, pageNum);
        params.put(WishBeenPointRequester.List.PARAM_PER_PAGE, perPage);
        return params;
    }
}
