/*
 * Request parameters for a city curation page. toMap turns them into a map keyed by
 * MainPageRequester.Curation UUID constants. The service and region fields come from BaseParam.
 */
package com.ixrilin.wishbeen.common.main.city;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class CityParam extends BaseParam {
    private String text = "";
    private int perPage = 10;
    private int pageNum = 0;
    private int notePerPage = 10;
    private int planPerPage = 10;
    private int spotPerPage = 10;

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
    public int getPageNum() {
        return pageNum;
    }

    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return text;
    }

    public HashMap<UUID, Object> toMap() {
        HashMap<UUID, Object> map = new HashMap<UUID, Object>();

        // A service that is not managed is identified only by its region. A managed one sends its
        // service type, Y for the city flag, and a banner flag that is Y only for the global
        // service.
        if(!service.isManagedService()) {
            map.put(MainPageRequester.Curation.PARAM_REGION, region);
        } else {
            WishBeenServiceHelper.Service service = getService();
            map.put(MainPageRequester.Curation.PARAM_SERVICETYPE, service.getServiceType());
            map.put(MainPageRequester.Curation.PARAM_CITY_YN, "Y");
            map.put(MainPageRequester.Curation.PARAM_BANNER_YN, service.isGlobal() ? "Y" : "N");
        }

        map.put(MainPageRequester.Curation.PARAM_SPECIAL_TIPS_YN, "Y");

        // An empty or null text adds no text key at all rather than an empty value.
        if(!StringUtils.isEmpty(text)) {
            map.put(MainPageRequester.Curation.PARAM_TEXT, text);
        }

        // Page size is 20 items on tablets and 10 on other devices.
        if(Utils.isTablet(BaseWishBeenApplication.context)) {
            map.put(MainPageRequester.Curation.PARAM_PER_PAGE, new Integer(20));
        } else {
            map.put(MainPageRequester.Curation.PARAM_PER_PAGE, new Integer(10));
        }
        // Note, plan and spot page sizes stay at their initial 10 because nothing here changes
        // them.
        map.put(MainPageRequester.Curation.PARAM_PAGENUM, new Integer(pageNum));
        map.put(MainPageRequester.Curation.PARAM_NOTE_PER_PAGE, new Integer(notePerPage));
        map.put(MainPageRequester.Curation.PARAM_PLAN_PER_PAGE, new Integer(planPerPage));
        map.put(MainPageRequester.Curation.PARAM_SPOT_PER_PAGE, new Integer(spotPerPage));

        return map;
    }
}
