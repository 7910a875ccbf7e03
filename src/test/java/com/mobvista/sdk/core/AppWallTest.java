/*
 * Checks the app wall for the "return" scenario end to end. After a load and a show, the opened
 * AdActivity lists three campaign names. A tap reports a click and reaches the server's
 * imp/campaign/403 address, and the back button reports close.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mobvista.sdk.core.ad.AdActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stub.Host;

public class AppWallTest extends PluginTestBase {

    @Test
    public void theWallListsItsCampaignsAndATapIsAClick() {
        host.load(1, "return");

        assertTrue(host.show(1, "return", null));
        ActivityController<AdActivity> ad = host.openAdActivity();
        View wall = content(ad.get());
        for (String name : new String[] {"Tower Defense", "Recipe Box", "Run Tracker"}) {
            assertNotNull(name, findText(wall, name));
        }
        assertTrue(host.events.contains("onAdShow 1 return"));
        ((View) findText(wall, "Recipe Box").getParent().getParent()).performClick();
        assertTrue(host.events.contains("onAdClick 1 return"));
        // Polled, because the request is not expected to have arrived by the time performClick
        // returns.
        Host.waitFor(() -> server.served("GET http://imp.adserver.example/imp/campaign/403"));

        ad.get().onBackPressed();
        // onAdClose is checked only after the finishing activity has been destroyed.
        Host.destroyIfFinished(ad);
        assertTrue(host.events.contains("onAdClose 1 return"));
    }
}
