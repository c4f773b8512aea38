/*
 * Holds one app entry read from the XML feed: a display name, a link URL and an image URL, each
 * left null if the feed omits that tag.
 */
package com.raldeza.dayar.apps.music.player.pro.util;

public class AppInfo {
    private String appName;
    private String appUrl;
    private String imgUrl;

    public String getAppName() {
        return this.appName;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
