/*
 * A loading step for banner ads: it makes the same SDKUtil.cacheCampaignImages call as
 * AppWallLoader, with the flag true.
 */
package com.mobvista.sdk.core.ad.banner.loader;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.data.loader.Loader;

import java.io.IOException;

/**
 * Caches the icon of each campaign, which the banner shows, then marks the ad loaded.
 */
public class BannerLoader extends Loader {

    @Override
    protected void onLoad(Object data) throws IOException {
        SDKUtil.cacheCampaignImages(this, (AdEntity) data, true);
    }
}
