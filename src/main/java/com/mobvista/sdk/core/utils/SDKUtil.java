/*
 * Helpers for ads: they map the device orientation to AdEntity's constants and cache an ad's files
 * by URL. cacheCampaignImages downloads each campaign's file in turn and checks the loader's stop
 * flag between downloads. Only after every file is saved does it write STATUS_LOADED to the ad's
 * row and to the ad object.
 */
package com.mobvista.sdk.core.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.framework.data.loader.Loader;
import com.mobvista.sdk.framework.utils.Util;

import java.io.IOException;

public class SDKUtil {

    public static int getDeviceOrientation(Context context) {
        // Any orientation other than landscape, including undefined or square, maps to portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? AdEntity.ORIENTATION_LANDSCAPE : AdEntity.ORIENTATION_PORTRAIT;
    }

    /**
     * The part of the URL after its last '/', e.g. "b.png" for "http://host/a/b.png".
     */
    public static String getFileNameFromUrl(String url) {
        // With no '/' in the URL, lastIndexOf gives -1, so the whole URL is returned; a URL that
        // ends in '/' gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Downloads url into folder under its file name, as the ad's views read it back.
     */
    public static void cacheFile(String url, String folder) throws IOException {
        // The folder is joined to the name with no separator, so it needs its own trailing
        // separator.
        Util.download(url, folder + getFileNameFromUrl(url), null);
    }

    /**
     * Caches the icon, or else the image, of each of the ad's campaigns into IMAGE_CACHE_FOLDER,
     * then marks the ad loaded; a loader stopped meanwhile caches no more.
     */
    public static void cacheCampaignImages(Loader loader, AdEntity ad, boolean isIcon) throws IOException {
        // A failed download throws out of the loop, so the ad is not marked loaded.
        for (CampaignEntity campaign : ad.getCampaignList()) {
            if (loader.isStop()) {
                return;
            }
            cacheFile(isIcon ? campaign.getIconUrl() : campaign.getImageUrl(), Const.FOLDER.IMAGE_CACHE_FOLDER);
        }
        setAdLoaded(ad);
    }

    /**
     * Marks a stored ad whose files are all cached as ready to show.
     */
    public static void setAdLoaded(AdEntity ad) {
        // The row is written before the object, so a database failure leaves the in-memory status
        // unchanged.
        SDKControl.getInstance().getHelper().getAdDao().updateStatus(ad.getId(), AdEntity.STATUS_LOADED);
        ad.setStatus(AdEntity.STATUS_LOADED);
    }
}
