/*
 * A loading step for overlay ads: the same SDKUtil.cacheCampaignImages call as the app wall and
 * banner loaders, with the flag false instead of true.
 */
package com.mobvista.sdk.core.ad.overlay.loader;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.data.loader.Loader;

import java.io.IOException;

/**
 * Caches the image of each campaign, which the overlay's pager shows, then marks the ad loaded.
 */
public class OverlayLoader extends Loader {

    @Override
    protected void onLoad(Object data) throws IOException {
        SDKUtil.cacheCampaignImages(this, (AdEntity) data, false);
    }
}
