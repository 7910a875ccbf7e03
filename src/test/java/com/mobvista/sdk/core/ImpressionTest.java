/*
 * Tests impression tracking and caps. Showing the interstitial sends an ad-level impression plus
 * impressions for campaigns viewed, marks them in the frequence table, and the next load sends the
 * capped ids. Direct FrequenceDao calls pin down which ids count as capped. A failed impression
 * request changes no count.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.ad.view.ExViewPager;
import com.mobvista.sdk.core.data.db.FrequenceDao;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.entity.FrequenceEntity;
import com.mobvista.sdk.framework.data.http.OnHttpLoaderListener;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.Host;

public class ImpressionTest extends PluginTestBase {
    /**
     * Prefix of the server's log entries for impression GETs; the ad or campaign path follows it.
     */
    static final String IMP = "GET http://imp.adserver.example/imp/";

    @Test
    public void shownCampaignsAreTrackedAndCappedOnesLeftOut() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "interstitial");
        // Opening sends both the ad-level impression and the one for the first campaign, 101.
        Host.waitFor(() -> server.served(IMP + "ad/interstitial") && server.served(IMP + "campaign/101"));

        // After 3 s of looper time, the pager is expected to have moved by itself to page 1, yet
        // no impression for 102 may be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ExViewPager pager = (ExViewPager) OverlayShowTest.find(ad, "vp_content");
        assertEquals(1, pager.getCurrentItem());
        // Moving to page 2 by hand sends the impression for 103.
        pager.setCurrentItem(2);
        Host.waitFor(() -> server.served(IMP + "campaign/103"));
        assertFalse(server.served(IMP + "campaign/102"));
        // The listed ids are those whose count reached their fca; a length of 2 means 101 and 103
        // were counted.
        Host.waitFor(() -> SDKControl.getInstance().getHelper().getFrequenceDao()
                .getNotImpressionCampaignIds("interstitial").length == 2);
        List<CampaignEntity> campaigns = storedAd("interstitial").getCampaignList();
        assertTrue(campaigns.get(0).isImpression() && campaigns.get(2).isImpression());
        assertFalse(campaigns.get(1).isImpression());

        host.load(2, "interstitial");
        // The reload sends the two capped ids, logged as ei=[101,103].
        assertTrue(server.served("request snr=interstitial ei=[101,103]"));
        // The newly stored ad starts with 102, the one campaign not capped.
        assertEquals(102, storedAd("interstitial").getCampaignList().get(0).getId());
    }

    @Test
    public void onlyCampaignsThatReachedTheirCapAreLeftOut() {
        FrequenceDao dao = SDKControl.getInstance().getHelper().getFrequenceDao();
        // Example: id 1 has fca 0, id 2 has fca 2, and id 3 has fca 1 under "interstitial"; id 4
        // has fca 1 under "exit".
        dao.insertIfNotExists(Arrays.asList(freq(1, "interstitial", 0), freq(2, "interstitial", 2),
                freq(3, "interstitial", 1), freq(4, "exit", 1)));
        for (long id : new long[] {1, 2, 3}) {
            dao.addImpressionCount(id, "interstitial");
        }
        // A second insert of id 3 does not replace its row, so its count of 1 is kept.
        dao.insertIfNotExists(Arrays.asList(freq(3, "interstitial", 1)));

        // Only id 3 has a count equal to its fca of 1. Id 2 is at 1 of 2, and id 1, with fca 0, is
        // not listed even after an impression.
        assertArrayEquals(new long[] {3}, dao.getNotImpressionCampaignIds("interstitial"));
        dao.addImpressionCount(2, "interstitial");
        // A second impression brings id 2 to its fca of 2, so it joins id 3.
        assertEquals(2, dao.getNotImpressionCampaignIds("interstitial").length);
        // Counts are kept per scenario, and id 4 under "exit" has none.
        assertEquals(0, dao.getNotImpressionCampaignIds("exit").length);
    }

    @Test
    public void aFailedImpressionChangesNoCount() {
        host.load(1, "interstitial");
        CampaignEntity campaign = storedAd("interstitial").getCampaignList().get(0);
        // Points the impression at an address the server does not serve, so the request fails.
        campaign.setImpressionURL("http://imp.adserver.example/missing/101");

        // A one-element array lets the anonymous listener pass the message back to the test.
        final String[] error = new String[1];
        SDKControl.getInstance().sendCampaignImpression("interstitial", campaign, new OnHttpLoaderListener() {
            public void OnLoadStart(int reqCode) {
            }

            public void OnLoadFinish(int reqCode, Object result) {
            }

            public void OnLoadError(int reqCode, String msg) {
                error[0] = msg;
            }

            public void OnLoadCanceled(int reqCode) {
            }
        });
        // OnLoadError is the sign that the request has ended.
        Host.waitFor(() -> error[0] != null);

        // An empty list shows the failed request raised no count to its cap.
        assertEquals(0, SDKControl.getInstance().getHelper().getFrequenceDao().getNotImpressionCampaignIds("interstitial").length);
    }

    /**
     * Builds a FrequenceEntity with only the campaign id, scenario and fca set.
     */
    static FrequenceEntity freq(long id, String scenario, int fca) {
        FrequenceEntity freq = new FrequenceEntity();
        freq.setCampaignID(id);
        freq.setScenario(scenario);
        freq.setFca(fca);
        return freq;
    }
}
