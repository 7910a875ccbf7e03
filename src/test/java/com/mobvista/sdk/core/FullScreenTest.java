/*
 * Tests the full-screen ad of the "splash" scenario, shown in a WebView from an HTML page cached
 * on disk. The page closes itself within a timed window after show, which is given 3000. Inside
 * the page, a link to the campaign's click address counts as a click and opens the market, while
 * other links load in place.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stub.Host;

public class FullScreenTest extends PluginTestBase {

    @Test
    public void theCachedPageShowsUntilTheSplashDurationEnds() throws Exception {
        host.load(1, "splash");

        assertTrue(host.show(1, "splash", 3000));
        ActivityController<AdActivity> ad = host.openAdActivity();
        // The WebView sits two levels down: child 0 of the widget, then its child 0.
        WebView web = (WebView) ((ViewGroup) ((BaseAdWidget) content(ad.get())).getChildAt(0)).getChildAt(0);
        String page = Const.FOLDER.HTML_FOLDER + "splash.html";

        assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
        // The cached page holds "Farm Days" from the served data.
        assertTrue(new String(Files.readAllBytes(Paths.get(page)), "UTF-8").contains("Farm Days"));
        assertTrue(host.events.contains("onAdShow 1 splash"));
        // The main looper is advanced by hand; after 1500 ms the activity must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ad.get().isFinishing());
        // By 2100 ms of idled looper time in total, the activity must be finishing, so the close
        // falls between 1500 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ad.get().isFinishing());
        Host.destroyIfFinished(ad);
        assertTrue(host.events.contains("onAdClose 1 splash"));
    }

    @Test
    public void aCampaignLinkIsAClickAndOtherLinksLoad() {
        ActivityController<AdActivity> ad = host.loadAndOpen(1, "splash");
        WebView web = (WebView) ((ViewGroup) ((BaseAdWidget) content(ad.get())).getChildAt(0)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);

        // false lets the WebView load the URL itself, which is the case for a link that is not the
        // campaign's click address.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://cdn.adserver.example/page/other.html"));
        // true means the URL is handled here: it is reported as a click and leads to the market.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://click.adserver.example/click/market/com.example.notes"));
        assertTrue(host.events.contains("onAdClick 1 splash"));
        // Waited for, since the market intent has not been started by the time
        // shouldOverrideUrlLoading returns.
        Host.waitFor(() -> shadowOf(ad.get()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.notes", shadowOf(ad.get()).getNextStartedActivity().getDataString());
    }
}
