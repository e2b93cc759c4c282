/*
 * Holds the paging and sort settings of a campaign list request and turns them into the UUID-keyed
 * map that the campaign list requester takes. Values come from the setters or from a URL-style
 * query string. The defaults are sort "latest", page 0 and 20 per page. clone copies these three
 * fields after the base class copies its own state.
 */
package com.ixrilin.wishbeen.common.campaign;

import android.util.Log;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.requester.CampaignRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CampaignParam extends BaseParam {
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

    /**
     * Splits on & and then on =, and compares each key with the names that
     * CampaignRequester.List.mapParamKeys gives for page number, page size and sort. Unknown keys
     * are ignored, and a null or empty string changes nothing. Example: if the page-number key
     * maps to "page", then "page=2&x=1" sets pageNum to 2 and leaves the rest as they were.
     */
    public void setQueryString(String queryString) {
        if (StringUtils.isEmpty(queryString))
            return;

        String[] segs = queryString.split("&");
        for (int i = 0; i < segs.length; i++) {
            String[] kv = segs[i].split("=");
            String k = kv[0];
            // A segment with no value after "=" makes kv[1] out of range, and a non-numeric page
            // value makes parseInt throw. Either way the segment is logged and skipped, and later
            // segments are still parsed. For "a=b=c" only "b" is used.
            try {
                String v = kv[1];
                if (k.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_PAGE_NUM))) {
                    setPageNum(Integer.parseInt(v));
                } else if (k.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_PER_PAGE))) {
                    setPerPage(Integer.parseInt(v));
                } else if (k.equals(CampaignRequester.List.mapParamKeys.get(CampaignRequester.List.PARAM_SORT_BY))) {
                    setSortBy(v);
                }
            } catch (Exception e) {
                Log.w(BaseWishBeenApplication.packageName, e);
            }
        }
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Keyed by the CampaignRequester.List UUID ids. Page number and page size are always sent.
     * sortBy is added only when the StringUtils.isEmpty check is false.
     */
    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<>();

        // Sort is left out when it is null or empty, so the request then carries only the two
        // paging values.
        if (!StringUtils.isEmpty(sortBy)) {
            map.put(CampaignRequester.List.PARAM_SORT_BY, sortBy);
        }

        map.put(CampaignRequester.List.PARAM_PAGE_NUM, pageNum);
        map.put(CampaignRequester.List.PARAM_PER_PAGE, perPage);

        return map;
    }

    @Override
    public CampaignParam clone() {
        CampaignParam cloned = new CampaignParam();
        // The base class copies its own state into the new instance before the fields of this
        // class are set.
        super.clone(cloned);
        cloned.sortBy = sortBy;
        cloned.pageNum = pageNum;
        cloned.perPage = perPage;
        return cloned;
    }
}
