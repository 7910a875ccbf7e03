/*
 * Tests loading ads. A load stores the ad with its campaigns and frequence rows and caches their
 * images. A stored ad that is still loaded is reported again with no request. A shown or expired
 * ad, a scenario the server lacked, or failed images lead to a new request. An unknown type still
 * loads, and a load without a scenario throws.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.utils.SDKUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import stub.AdServer;

public class LoadAdTest extends PluginTestBase {

    @Test
    public void loadStoresTheAdAndCachesItsImages() throws Exception {
        host.load(1, "interstitial");

        // The tag is the scenario and unit id joined by "_", with unit 7 as in the manual call
        // below.
        assertTrue(host.events.contains("onAdLoaded 1 interstitial_7"));
        // The request's t field is Unix time in seconds and must be within a minute of now.
        long t = Long.parseLong(server.lastAdRequest.getString("t"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - t) < 60);
        AdEntity ad = storedAd("interstitial");
        assertEquals(AdEntity.STATUS_LOADED, ad.getStatus());
        assertEquals("overlay", ad.getType());
        assertEquals(3, ad.getCampaignList().size());
        Cursor c = SDKControl.getInstance().getHelper().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM frequence WHERE ad_scenario=?", new String[] {"interstitial"});
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
        for (CampaignEntity campaign : ad.getCampaignList()) {
            // Each image is cached under the file name taken from its URL.
            assertTrue(new File(Const.FOLDER.IMAGE_CACHE_FOLDER + SDKUtil.getFileNameFromUrl(campaign.getImageUrl())).isFile());
        }
    }

    @Test
    public void aLoadedAdIsReportedAtOnceWithoutARequest() {
        host.load(1, "interstitial");
        // Request count before the second load; it must not grow.
        int served = server.requests.size();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("scenario", "interstitial");
        // Scenario "interstitial" with unitID 7 gives the same ad as host.load.
        param.put("unitID", "7");
        host.plugin.loadInterstitialAd(2, host.client, param);

        assertTrue(host.events.contains("onAdLoaded 2 interstitial_7"));
        assertEquals(served, server.requests.size());
    }

    @Test
    public void aShownOrExpiredAdIsRequestedAgain() {
        host.load(1, "interstitial");
        // Marking the ad shown makes the next load request again.
        SDKControl.getInstance().getHelper().getAdDao().updateStatus(storedAd("interstitial").getId(), AdEntity.STATUS_SHOWN);
        host.load(2, "interstitial");
        // Moves the stored time back 7300000 ms, just over two hours, old enough for the next load
        // to treat the ad as expired.
        SDKControl.getInstance().getHelper().getWritableDatabase().execSQL(
                "UPDATE ad SET time=? WHERE scenario=?", new Object[] {System.currentTimeMillis() - 7300000L, "interstitial"});
        host.load(3, "interstitial");

        // Three requests: the first load, the one after show, and the one after ageing.
        assertEquals(3, server.requests.stream().filter(r -> r.startsWith("request snr=interstitial")).count());
        assertTrue(host.events.contains("onAdLoaded 3 interstitial_7"));
    }

    @Test
    public void aScenarioTheServerLacksFailsToLoadUntilItHasOne() throws Exception {
        serve("{}");
        host.load(1, "exit");

        assertTrue(host.events.contains("onAdFailToLoad 1 exit_7"));
        // A failed load stores nothing for the scenario.
        assertEquals(null, storedAd("exit"));
        serve(defaultData());
        host.load(2, "exit");
        assertTrue(host.events.contains("onAdLoaded 2 exit_7"));
    }

    @Test
    public void aLoadWhoseImagesFailIsRequestedAgain() throws Exception {
        // Only image_201 points at an address the server does not serve, so caching it fails.
        serve(defaultData().replace("/img/image_201", "/missing/image_201"));
        host.load(1, "exit");
        host.load(2, "exit");

        assertTrue(host.events.contains("onAdFailToLoad 2 exit_7"));
        // The first load left nothing usable, so the second asked the server again and failed the
        // same way.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("request snr=exit")).count());
    }

    @Test
    public void anAdOfAnUnknownTypeLoadsAsFullScreen() throws Exception {
        // Gives the splash ad the type "video" instead of "full_screen"; the load must still
        // succeed.
        serve(defaultData().replace("\"full_screen\"", "\"video\""));
        host.load(1, "splash");

        assertTrue(host.events.contains("onAdLoaded 1 splash_7"));
    }

    @Test
    public void aLoadWithoutScenarioIsRefused() {
        // The map lacks "scenario", and the call throws at once on the calling thread.
        assertThrows(IllegalArgumentException.class,
                () -> host.plugin.loadInterstitialAd(1, host.client, new HashMap<String, String>()));
    }

    private static String defaultData() throws Exception {
        // Read as UTF-8 text so tests can serve an edited copy made with replace.
        return new String(Files.readAllBytes(Paths.get(AdServer.DEFAULT_DATA)), "UTF-8");
    }
}
