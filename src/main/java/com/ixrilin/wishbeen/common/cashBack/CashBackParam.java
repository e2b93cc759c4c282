/*
 * Holds the sort order and paging for the cash-back list request. toMap turns them into the
 * UUID-keyed map the cash-back list requester takes. Defaults are the "latest" sort, page 0 and 20
 * rows per page.
 */
package com.ixrilin.wishbeen.common.cashBack;

import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CashBackParam extends BaseParam {
    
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
     * The sort key is left out when sortBy is null or empty. Page number and page size are always
     * put, boxed as Integer, so a caller can cast them back to Integer.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> m = new HashMap<>();

        if (!StringUtils.isEmpty(sortBy)) {
            m.put(CashBackRequester.CashBackList.PARAM_SORT_BY, sortBy);
        }
        m.put(CashBackRequester.CashBackList.PARAM_PAGE_NUM, pageNum);
        m.put(CashBackRequester.CashBackList.PARAM_PER_PAGE, perPage);
        return m;
    }
}
