package com.welvilin.food.app.http.business.base;

import java.io.Serializable;

/**
 * One home-page banner from banner/get_all_banners. banner_url empty means the banner opens
 * nothing; banner_desc is the title of the page it opens.
 */
public class Banner implements Serializable {
    private static final long serialVersionUID = 1L;

    private String banner_pic;
    private String banner_url;
    private String banner_desc;

    public Banner() {
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getBanner_desc() {
        return banner_desc;
    }
}
