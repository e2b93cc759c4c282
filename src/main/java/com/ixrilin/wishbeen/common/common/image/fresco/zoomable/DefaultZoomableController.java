package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

/**
 * The rules that keep a zoomed image inside its view.
 */
public class DefaultZoomableController {

    /**
     * How far to move an image that spans imageStart..imageEnd along one axis so that it fits the
     * limits: centred on limitCenter when it is smaller than them, else with no gap at either edge.
     */
    public static float getOffset(float imageStart, float imageEnd, float limitStart, float limitEnd, float limitCenter) {
        float imageWidth = imageEnd - imageStart;
        float limitWidth = limitEnd - limitStart;
        if (imageWidth < limitWidth) {
            return limitCenter - (imageStart + imageEnd) / 2;
        }
        if (imageStart > limitStart) {
            return limitStart - imageStart;
        }
        if (imageEnd < limitEnd) {
            return limitEnd - imageEnd;
        }
        return 0;
    }
}
