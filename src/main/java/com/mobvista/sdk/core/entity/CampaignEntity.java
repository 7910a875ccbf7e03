/*
 * A mutable bean: each field is read and written through its own accessor, with no checks, so any
 * field may be null, false or zero until it is set. TrackCampaignLoader reads getId to update the
 * stored row and getImpressionURL to report a show. SDKUtil reads getIconUrl or getImageUrl to
 * cache the campaign's file.
 */
package com.mobvista.sdk.core.entity;

/**
 * One app promoted by an ad; json holds the server's row it was read from.
 */
public class CampaignEntity {
    /**
     * Key of the stored campaign row; TrackCampaignLoader passes it to the campaign and frequency
     * DAOs when a show is reported.
     */
    private long id;
    private int adID;
    /**
     * Read through isImpression() and written through setIsImpression; the getter takes the
     * boolean bean form, so its name differs from the setter's.
     */
    private boolean isImpression;
    private String json;
    /**
     * Requested with GET to report that the campaign was shown; TrackCampaignLoader copies it into
     * its request URL when start is called.
     */
    private String impressionURL;
    private String clickUrl;
    private String noticeUrl;
    private String packageName;
    /**
     * SDKUtil caches this file, or imageUrl's file, in the image cache folder under the URL's text
     * after its last '/'. Two URLs that end alike therefore share one cache file.
     */
    private String iconUrl;
    private String appName;
    private String appDesc;
    private double appScore;
    private String imageUrl;
    private String imageSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public boolean isImpression() {
        return isImpression;
    }

    public void setIsImpression(boolean isImpression) {
        this.isImpression = isImpression;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public void setImpressionURL(String impressionURL) {
        this.impressionURL = impressionURL;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setAppScore(double appScore) {
        this.appScore = appScore;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }
}
