/*
 * A plain mutable holder for one stored ad and its campaigns; the setters accept any value without
 * checks. BaseController.onAdShown writes STATUS_SHOWN for the ad's id to the database, not to
 * this object.
 */
package com.mobvista.sdk.core.entity;

import java.util.List;

/**
 * One ad as the ad server sent it for a scenario, with its campaigns.
 */
public class AdEntity {
    /** Stored, its files not cached yet. */
    public static final int STATUS_LOADING = 1;
    /** Its files are cached: it can be shown. */
    public static final int STATUS_LOADED = 2;
    /**
     * Written to the database by BaseController.onAdShown once the ad has been displayed.
     */
    public static final int STATUS_SHOWN = 3;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * The key that AdDao.updateStatus takes when the ad is shown.
     */
    private int id;
    /**
     * Read by BaseAdWidget.addCampaignView to tag each campaign impression.
     */
    private String scenario;
    private String type;
    private String impressionURL;
    private int orientation;
    /**
     * FullScreenLoader caches this URL, and FullScreenController loads the local copy named after
     * it.
     */
    private String htmlURL;
    private int status;
    private long timestamp;
    /**
     * getCampaignList returns this same list, not a copy, so changes made through it show here.
     */
    private List<CampaignEntity> campaignList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public void setImpressionURL(String impressionURL) {
        this.impressionURL = impressionURL;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getHtmlURL() {
        return htmlURL;
    }

    public void setHtmlURL(String htmlURL) {
        this.htmlURL = htmlURL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<CampaignEntity> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<CampaignEntity> campaignList) {
        this.campaignList = campaignList;
    }
}
