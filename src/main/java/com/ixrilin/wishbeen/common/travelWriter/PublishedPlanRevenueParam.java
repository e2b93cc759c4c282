/*
 * Holds the sort key, page number and page size for the published-plan revenue list request, and
 * turns them into the UUID-keyed map that the requester takes. A new instance sorts by
 * firstPublishDateForPVR, starts at page 0 and asks for 20 rows per page.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class PublishedPlanRevenueParam extends BaseParam {

    private String sortBy;
    private int pageNum;
    private int perPage;

    public PublishedPlanRevenueParam(){
        super();

        sortBy = "firstPublishDateForPVR";
        pageNum = 0;
        perPage = 20;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPerPage() {
        return perPage;
    }

    /**
     * The views overwrite this before each request from their own page counter, so a value set by
     * a caller is not what gets sent.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public HashMap<UUID, Object> toMap(){

        // A fresh map is built on every call, so later setter calls do not change a map that was
        // already returned. The int fields are stored as boxed Integer values.
        HashMap<UUID, Object> map = new HashMap<>();

        // The sort key is left out when StringUtils.isEmpty(sortBy) is true. Page number and page size are
        // always sent.
        if (!StringUtils.isEmpty(sortBy))
            map.put(TravelWriterRequester.List.PARAM_SORT_BY, sortBy);
        map.put(TravelWriterRequester.List.PARAM_PAGE_NUM, pageNum);
        map.put(TravelWriterRequester.List.PARAM_PER_PAGE, perPage);

        return map;
    }

}
