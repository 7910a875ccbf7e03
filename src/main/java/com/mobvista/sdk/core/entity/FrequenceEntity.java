/*
 * A bean for one campaign's frequency row in one scenario, with plain accessors and no checks, so
 * counts and caps are zero until set. The frequency DAO's addImpressionCount takes the same pair
 * of campaign id and scenario.
 */
package com.mobvista.sdk.core.entity;

/**
 * How often a campaign was shown and clicked in a scenario, and its caps: fca impressions at most.
 */
public class FrequenceEntity {
    /**
     * Matches CampaignEntity.getId, the value that TrackCampaignLoader passes along with the
     * scenario when it counts an impression.
     */
    private long campaignID;
    private String scenario;
    private int fca;
    private int fcb;
    private int impressionCount;
    private int clickCount;
    private long timestamp;

    public long getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(long campaignID) {
        this.campaignID = campaignID;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public int getFca() {
        return fca;
    }

    public void setFca(int fca) {
        this.fca = fca;
    }

    public int getFcb() {
        return fcb;
    }

    public void setFcb(int fcb) {
        this.fcb = fcb;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public void setImpressionCount(int impressionCount) {
        this.impressionCount = impressionCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
