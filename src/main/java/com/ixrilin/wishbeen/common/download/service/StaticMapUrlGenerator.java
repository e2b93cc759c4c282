/*
 * Builds a Google Static Maps request URL from a list of markers, an optional list of paths and an
 * image size. getString joins the base URL, API key, size, one markers parameter per marker, the
 * app locale's language and, when listPath is not null, one path parameter per path. Markers are
 * coloured by their category's colour resource and labelled with their 1-based position. Paths
 * with an encoded polyline are drawn as blue routes of weight 3. Other paths are black lines of
 * weight 1 through each listed point.
 */
package com.ixrilin.wishbeen.common.download.service;

import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.List;

public class StaticMapUrlGenerator {
    public static final String URL_STATIC_MAP = "https://maps.googleapis.com/maps/api/staticmap?sensor=false";

    private static String COLOR_PATH_SIMPLE = "black";
    private static int WEIGHT_PATH_SIMPLE = 1;

    private static String COLOR_PATH_ROUTE = "blue";
    private static int WEIGHT_PATH_ROUTE = 3;

    public List<MapHelper.MarkerInfo> listMarker;
    public List<MapHelper.PathInfo> listPath;
    public int width;
    public int height;

    public StaticMapUrlGenerator(List<MapHelper.MarkerInfo> listMarker, List<MapHelper.PathInfo> listPath, int width, int height) {
        this.listMarker = listMarker;
        this.listPath = listPath;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns one "&markers=" segment per marker, or an empty string for an empty list; listMarker
     * has no null check, so it must be non-null. A category past the end of RES_SPOT_CATEGORYS is
     * clamped to the last row, and that clamp is written back into the caller's MarkerInfo.
     */
    private String makeMarkerParam() {
        String result = "";
        for (int i = 0; i < this.listMarker.size(); i++) {
            MapHelper.MarkerInfo info = this.listMarker.get(i);

            if(info.category >= Constants.RES_SPOT_CATEGORYS.length) {
                info.category = Constants.RES_SPOT_CATEGORYS.length-1;
            }

            // Column 3 of the category row is used as a colour resource id and resolved against
            // the application context.
            int color = ContextCompat.getColor(BaseWishBeenApplication.context, Constants.RES_SPOT_CATEGORYS[info.category][3]);

            String strColor = "0x";
            strColor  += Utils.decToHexForWebStyle(color);

            result += "&markers=";
            result += "color:" + strColor;
            // Labels count from 1, so three markers get labels 1, 2 and 3.
            result += "|label:" + (i+1);
            result += "|" + info.latLng.latitude + "," + info.latLng.longitude;
        }
        return result;
    }

    private String makePathParam(List<MapHelper.PathInfo> listPath) {
        String sPath = "";
        for(int i = 0; i < listPath.size(); i++) {
            MapHelper.PathInfo path = listPath.get(i);

            // encoded, 실제 경로일 경우
            if(path.encodedLatLng != null) {
                sPath += "&path=";
                sPath += "color:" + COLOR_PATH_ROUTE;
                sPath += "|weight:" + WEIGHT_PATH_ROUTE;
                // The encoded polyline is URI-escaped so its characters stay literal inside the
                // query string.
                sPath += "|enc:" + Uri.encode(path.encodedLatLng);
            } else {
                sPath += "&path=";
                sPath += "color:" + COLOR_PATH_SIMPLE;
                sPath += "|weight:" + WEIGHT_PATH_SIMPLE;
                List<LatLng> listLatLng = path.listLatLng;
                for(int ii = 0; ii < listLatLng.size(); ii++) {
                    LatLng p = listLatLng.get(ii);

                    sPath += "|" + p.latitude + "," + p.longitude;
                }
            }
        }

        return sPath;
    }

    public String getString() {
        String url = URL_STATIC_MAP;
        url += "&key=" + BaseWishBeenApplication.getInstance().getGoogleApiKey();
        url += "&size=" + this.width + "x" + this.height;

        url += this.makeMarkerParam();

        url += "&language=" + Initializer.getInstance().locale.getLanguage();

        // A null listPath yields a URL with markers only.
        if(this.listPath != null) {
            url += this.makePathParam(this.listPath);
        }

        return url;
    }
}
