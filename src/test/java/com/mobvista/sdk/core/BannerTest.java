/*
 * Tests the banner view returned by getBannerAdView. It starts loading with no further call, fills
 * with the campaign's name and text, and reports load before show. When the server has no ad, or
 * the stored ad's campaigns are deleted, it stays empty.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import stub.Host;

public class BannerTest extends PluginTestBase {

    @Test
    public void theBannerFillsOnceLoadedAndATapIsAClick() {
        View banner = host.plugin.getBannerAdView(1, host.client, "unit-1");
        ((ViewGroup) host.client.findViewById(android.R.id.content)).addView(banner);

        // Waiting for onAdShow and then finding onAdLoaded already recorded pins the order: load
        // is reported before show.
        Host.waitFor(() -> host.events.contains("onAdShow 1 unit-1"));
        assertTrue(host.events.contains("onAdLoaded 1 unit-1"));
        View name = findText(banner, "Music Mix");
        assertNotNull(findText(banner, "Your songs, mixed"));
        ((View) name.getParent().getParent()).performClick();
        assertTrue(host.events.contains("onAdClick 1 unit-1"));
    }

    @Test
    public void withoutAnAdTheBannerStaysEmpty() throws Exception {
        serve("{}");
        ViewGroup banner = (ViewGroup) host.plugin.getBannerAdView(1, host.client, "unit-1");

        Host.waitFor(() -> host.events.contains("onAdFailToLoad 1 unit-1"));
        // The banner's first child, a ViewGroup, is expected to hold no views.
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
        // No show is reported after a failed load.
        assertFalse(host.events.contains("onAdShow 1 unit-1"));
    }

    @Test
    public void aStoredBannerWhoseCampaignsAreGoneStaysEmpty() {
        // Loading the "banner" scenario under reqCode 1 stores an ad, so the banner made under
        // reqCode 2 draws on what is stored.
        host.load(1, "banner");
        // Removes the campaigns stored for that ad's id.
        SDKControl.getInstance().getHelper().getCampaignDao().deleteAll(storedAd("banner").getId());
        ViewGroup banner = (ViewGroup) host.plugin.getBannerAdView(2, host.client, "unit-1");

        // Show is still reported even with nothing to draw.
        Host.waitFor(() -> host.events.contains("onAdShow 2 unit-1"));
        assertEquals(0, ((ViewGroup) banner.getChildAt(0)).getChildCount());
    }
}
