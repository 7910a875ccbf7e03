/*
 * Builds the app-wall view as an anonymous BaseAdWidget. Its initializer stores the ad and adds
 * one row per campaign, in list order, to a vertical LinearLayout. It then wraps that layout in a
 * ScrollView inside mRootView.
 */
package com.mobvista.sdk.core.ad.appwall;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.ad.BaseController;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;

/**
 * Shows an ad of type appwall: a list of its campaigns, a row each.
 */
public class AppWallController extends BaseController {

    public AppWallController(String scenario, IAdListener listener) {
        super(scenario, listener);
    }

    @Override
    protected BaseAdWidget createWidget(Context context, final AdEntity ad) {
        return new BaseAdWidget(context, getListener()) {
            {
                // Must come before the rows are added, because addCampaignView reads mEntity's
                // scenario for each row's impression.
                setEntity(ad);
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                // Each row sends its campaign's impression while it is built, so every campaign is
                // counted as shown when the wall opens, whether it was scrolled to or not.
                for (CampaignEntity campaign : ad.getCampaignList()) {
                    addCampaignView(list, campaign);
                }
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.addView(list);
                mRootView.addView(scrollView);
            }
        };
    }
}
