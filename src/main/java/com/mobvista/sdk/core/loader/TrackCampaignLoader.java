/*
 * Reports a campaign's show and, on success, records it in the SDK database. The scenario and
 * campaign are kept in fields between start and onParseResponse, so a second start before the
 * answer arrives replaces them.
 */
package com.mobvista.sdk.core.loader;

import android.content.Context;

import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.data.db.SDKDBHelper;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.framework.data.http.OnHttpLoaderListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Tells the ad server that a campaign was shown in a scenario; once the server took it, the
 * campaign is marked impressed and its impression count in that scenario goes up by one.
 */
public class TrackCampaignLoader extends TrackAdLoader {
    private String mScenario;
    private CampaignEntity mCampaign;

    public TrackCampaignLoader(Context context) {
        super(context);
    }

    public void start(int reqCode, String scenario, CampaignEntity campaign, OnHttpLoaderListener listener) {
        mScenario = scenario;
        mCampaign = campaign;
        // Set here rather than through the inherited start(ad) because the URL comes from a
        // campaign, not from an AdEntity.
        mUrl = campaign.getImpressionURL();
        start(reqCode, listener);
    }

    @Override
    protected Object onParseResponse(Map<String, List<String>> headers, byte[] data) throws IOException {
        // Both writes go through the shared helper from SDKControl; the impression flag is set
        // first, then the scenario's count.
        SDKDBHelper helper = SDKControl.getInstance().getHelper();
        helper.getCampaignDao().updateImpressionState(mCampaign.getId());
        helper.getFrequenceDao().addImpressionCount(mCampaign.getId(), mScenario);
        return null;
    }
}
