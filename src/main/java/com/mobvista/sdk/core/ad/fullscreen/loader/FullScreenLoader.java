/*
 * Caches one HTML file for a full_screen ad into the folder that FullScreenController reads from,
 * and only then marks the ad loaded. An IOException from cacheFile skips setAdLoaded.
 */
package com.mobvista.sdk.core.ad.fullscreen.loader;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.data.loader.Loader;

import java.io.IOException;

/**
 * Caches the ad's HTML page into HTML_FOLDER, then marks the ad loaded.
 */
public class FullScreenLoader extends Loader {

    @Override
    protected void onLoad(Object data) throws IOException {
        AdEntity ad = (AdEntity) data;
        SDKUtil.cacheFile(ad.getHtmlURL(), Const.FOLDER.HTML_FOLDER);
        SDKUtil.setAdLoaded(ad);
    }
}
