package com.dorromex.jzfw.ui.home;

/**
 * One banner of the ad list; ad_img is an HTML-encoded URL or a path under the API host.
 */
public class BannerBean {

    /**
     * Bound by name from the reply's "ad_img" key; renaming breaks reading.
     */
    private String ad_img;

    public String getAd_img() {
        return ad_img;
    }

    public void setAd_img(String ad_img) {
        this.ad_img = ad_img;
    }
}
