/*
 * setEntity rebuilds the content on each call, so showing a new ad drops the previous row.
 */
package com.mobvista.sdk.core.ad.banner.view;

import android.content.Context;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.entity.AdEntity;

/**
 * The banner that the app adds to its own layout: empty until its ad is shown, then the ad's
 * first campaign.
 */
public class BannerAdLayout extends BaseAdWidget {

    public BannerAdLayout(Context context, IAdListener listener) {
        super(context, listener);
    }

    @Override
    public void setEntity(AdEntity entity) {
        super.setEntity(entity);
        mRootView.removeAllViews();
        // An empty campaign list leaves the banner blank, while BannerController still records the
        // ad as shown.
        if (!entity.getCampaignList().isEmpty()) {
            addCampaignView(mRootView, entity.getCampaignList().get(0));
        }
    }
}
