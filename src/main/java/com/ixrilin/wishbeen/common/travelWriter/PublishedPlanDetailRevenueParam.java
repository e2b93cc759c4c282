/*
 * Holds the query for a published plan's revenue list and turns it into the request's parameter
 * map. Defaults are sort "latest", page 0, 20 per page and an empty plan id.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class PublishedPlanDetailRevenueParam extends BaseParam {

    private String sortBy = "latest";
    private int pageNum = 0;
    private int perPage = 20;
    private String planId = "";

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

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setSortBy(String _sortBy) { sortBy = _sortBy; }

    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> paramMap = new HashMap<>();

        // sortBy is left out when null or empty, so setSortBy("") drops that key; page number,
        // page size and plan id are always sent, and each call builds a new map.
        if (!StringUtils.isEmpty(sortBy))
            paramMap.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_SORT_BY, sortBy);
        paramMap.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PAGE_NUM, pageNum);
        paramMap.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PER_PAGE, perPage);
        paramMap.put(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PLAN_ID, planId);
        return paramMap;
    }
}
