/*
 * A loading step for appwall ads: it passes the stored AdEntity to SDKUtil.cacheCampaignImages
 * with true, the same flag as BannerLoader, while OverlayLoader passes false.
 */
package com.mobvista.sdk.core.ad.appwall.loader;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.data.loader.Loader;

import java.io.IOException;

/**
 * Caches the icon of each campaign, which the app wall lists, then marks the ad loaded.
 */
public class AppWallLoader extends Loader {

    @Override
    protected void onLoad(Object data) throws IOException {
        SDKUtil.cacheCampaignImages(this, (AdEntity) data, true);
    }
}
