package com.arcsoft.closeli.model;

/**
 * A cloud-service banner shown on the timeline. redirectUrl is the page it opens: "default" for
 * the service page, empty for none.
 */
public class TimelineBannerBean {
    public String imageUrl;
    public String redirectUrl;
    public String title;
}
