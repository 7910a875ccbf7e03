/*
 * Tests what a tap on the overlay's yes button does. For an APK campaign, the file is downloaded
 * into the download folder with progress, and an install intent is started from the client
 * activity. A redirect to the market opens that address from the ad activity. A campaign without a
 * click URL gives no click.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.ad.view.ExViewPager;
import com.mobvista.sdk.core.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.core.download.DownloadManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stub.AdServer;
import stub.Host;

public class ClickTest extends PluginTestBase {

    @Test
    public void yesDownloadsTheApkWithProgressAndInstallsIt() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "interstitial");
        // Kept so the progress bar can be checked once the download has finished.
        NativeOverLayWidget widget = (NativeOverLayWidget) content(ad.get());

        OverlayShowTest.find(ad, "tv_yes").performClick();
        assertTrue(host.events.contains("onAdClick 1 interstitial"));
        // The install intent is started on host.client, not on the ad activity, so the wait is on
        // the client.
        Host.waitFor(() -> shadowOf(host.client).peekNextStartedActivity() != null);

        Intent install = shadowOf(host.client).getNextStartedActivity();
        // The file is expected in the download folder under this name.
        File apk = new File(Const.FOLDER.DOWNLOAD_FOLDER + "com.example.puzzle.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(DownloadManager.APK_MIME_TYPE, install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // Matching the served size shows the whole body was written, not just that the file
        // exists.
        assertEquals(AdServer.APK_SIZE, apk.length());
        // Child 2 of the widget is expected to be the progress bar: at 100 and hidden once the
        // download ends.
        ProgressBar bar = (ProgressBar) widget.getChildAt(2);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aRedirectToTheMarketOpensItsAddress() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "interstitial");
        ((ExViewPager) OverlayShowTest.find(ad, "vp_content")).setCurrentItem(1);

        OverlayShowTest.find(ad, "tv_yes").performClick();
        // Unlike the APK case, this intent is started from the ad activity.
        Host.waitFor(() -> shadowOf(ad.get()).peekNextStartedActivity() != null);

        Intent view = shadowOf(ad.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.racer", view.getDataString());
        // Nothing is started on the client for this click.
        assertNull(shadowOf(host.client).getNextStartedActivity());
    }

    @Test
    public void aCampaignWithoutClickUrlIsNoClick() throws Exception {
        // A single campaign with an image but no click URL field.
        serve("{\"interstitial\": {\"adType\": \"overlay\", \"orientation\": 1, \"onlyImpressionUrl\": \"\","
                + " \"rows\": [{\"campaignId\": 9, \"imageUrl\": \"http://cdn.adserver.example/img/x.png\"}]}}");
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "interstitial");

        OverlayShowTest.find(ad, "tv_yes").performClick();

        assertFalse(host.events.contains("onAdClick 1 interstitial"));
        // Child 1 of the widget is expected to stay hidden after the tap.
        assertEquals(View.GONE, ((NativeOverLayWidget) content(ad.get())).getChildAt(1).getVisibility());
    }
}
