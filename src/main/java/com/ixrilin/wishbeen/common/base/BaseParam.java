/*
 * Serializable holder for a chosen service plus a region string and region name, with a copy into
 * another instance.
 */
package com.ixrilin.wishbeen.common.base;

import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

public class BaseParam implements Serializable {

	public WishBeenServiceHelper.Service service = null;
	public String region = "";
	public String regionName = "";

	/**
	 * Copies into the argument instead of returning a copy. The service is cloned only when
	 * non-null, so a null service leaves cloned.service unchanged.
	 */
	public void clone(BaseParam cloned) {
		if (service != null) {
			cloned.service = service.clone();
		}
		cloned.region = region;
		cloned.regionName = regionName;
	}

	public WishBeenServiceHelper.Service getService() {
		return service;
	}

	public void setRegion(String region, String regionName) {
		this.region = region;
		this.regionName = regionName;
	}

	public void setService(WishBeenServiceHelper.Service service) {
		this.service = service;
		// service must not be null. Region takes the region name when StringUtils.isEmpty(searchStr) is true,
		// otherwise the search string.
		this.region = StringUtils.isEmpty(service.getSearchStr()) ? service.getRegionName() : service
				.getSearchStr();
		this.regionName = service.getRegionName();
	}
}
