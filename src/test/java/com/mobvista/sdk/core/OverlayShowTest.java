/*
 * Tests the overlay widget of the interstitial and exit scenarios. It pages through the stored
 * campaigns, marks the ad shown, and reports show and close. It still opens when campaigns are
 * gone and closes on a tap outside the card. Closing the exit ad finishes the client, and a show
 * before any load returns false and starts one.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.ad.view.ExViewPager;
import com.mobvista.sdk.core.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.framework.content.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import stub.Host;

public class OverlayShowTest extends PluginTestBase {
    /**
     * Passed with a view name to look up views in the opened ad.
     */
    static final String LAYOUT = "/mvsdk/res/layout/mobvista_native_overlay_widget.xml";

    /**
     * Finds a view of the shown ad by its name in LAYOUT; ClickTest and ImpressionTest use it too.
     */
    static View find(ActivityController<AdActivity> ad, String name) {
        return content(ad.get()).findViewById(R.getViewID(LAYOUT, name));
    }

    @Test
    public void theOverlayShowsItsCampaignsUntilNo() {
        host.load(1, "interstitial");

        assertTrue(host.show(1, "interstitial", null));
        ActivityController<AdActivity> ad = host.openAdActivity();

        assertTrue(content(ad.get()) instanceof NativeOverLayWidget);
        // One page per stored campaign.
        assertEquals(3, ((ExViewPager) find(ad, "vp_content")).getAdapter().getCount());
        assertTrue(host.events.contains("onAdShow 1 interstitial"));
        // Showing marks the stored ad STATUS_SHOWN, so a later load requests again.
        assertEquals(AdEntity.STATUS_SHOWN, storedAd("interstitial").getStatus());
        find(ad, "tv_no").performClick();
        Host.destroyIfFinished(ad);
        assertTrue(host.events.contains("onAdClose 1 interstitial"));
    }

    @Test
    public void anAdWhoseCampaignsAreGoneStillOpens() {
        // Each pass reuses reqCode 1 and loads, deletes the campaigns, and opens within the one
        // test.
        for (String scenario : new String[] {"interstitial", "splash", "return"}) {
            host.load(1, scenario);
            SDKControl.getInstance().getHelper().getCampaignDao().deleteAll(storedAd(scenario).getId());

            assertTrue(host.show(1, scenario, null));
            ActivityController<AdActivity> ad = host.openAdActivity();
            assertTrue(host.events.contains("onAdShow 1 " + scenario));
            Host.destroyIfFinished(ad);
        }
    }

    @Test
    public void aTapOutsideTheCardCloses() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "interstitial");

        // A tap on a view inside the card does not close the ad.
        find(ad, "tv_title").performClick();
        assertFalse(ad.get().isFinishing());
        ((View) find(ad, "rlyt_main").getParent()).performClick();
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void closingTheExitAdFinishesTheClientActivity() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "exit");
        find(ad, "tv_no").performClick();
        Host.destroyIfFinished(ad);

        assertTrue(host.events.contains("onAdClose 1 exit"));
        // Closing the exit ad also finishes the activity it was shown over.
        assertTrue(host.client.isFinishing());
    }

    @Test
    public void showingBeforeALoadReturnsFalseAndLoads() {
        // With nothing stored yet, show returns false but starts a load under the same reqCode.
        assertFalse(host.show(1, "interstitial", null));

        Host.waitFor(() -> host.events.contains("onAdLoaded 1 interstitial"));
        assertEquals(AdEntity.STATUS_LOADED, storedAd("interstitial").getStatus());
    }

    @Test
    public void showingWithoutScenarioBeforeALoadLoadsTheInterstitial() {
        // With no scenario, the load stores an interstitial and the tag is reported as null.
        assertFalse(host.plugin.showInterstitialAd(8, new HashMap<String, Object>()));

        Host.waitFor(() -> host.events.contains("onAdLoaded 8 null"));
        assertEquals(AdEntity.STATUS_LOADED, storedAd("interstitial").getStatus());
    }
}
