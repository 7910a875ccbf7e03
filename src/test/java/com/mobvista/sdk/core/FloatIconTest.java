/*
 * Tests the floating icon made by showInteractive. The icon is added as the last child of the
 * client's content view, and it hides on pause and shows again on resume. A first tap loads the
 * interstitial ad; once that has loaded, the next tap removes the icon and the ad can open.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.mobvista.sdk.core.ad.floaticon.view.FloatAdView;

import org.junit.Test;

import java.util.HashMap;

import stub.Host;

public class FloatIconTest extends PluginTestBase {

    /**
     * Returns the last child of the client's content view, where the icon is expected, or null
     * when that child is not a FloatAdView.
     */
    FloatAdView showIcon(HashMap<String, Object> param) {
        host.plugin.showInteractive(1, host.client, param);
        ViewGroup content = (ViewGroup) host.client.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof FloatAdView ? (FloatAdView) last : null;
    }

    @Test
    public void theIconShowsHidesAndOpensTheInterstitialAd() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // A drawable resource id under the key "param"; the icon is then expected to have a
        // drawable.
        param.put("param", android.R.drawable.star_on);
        FloatAdView icon = showIcon(param);

        assertNotNull(icon.getDrawable());
        host.plugin.onPause();
        assertEquals(View.GONE, icon.getVisibility());
        host.plugin.onResume();
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The first tap only starts the load, and the icon stays attached while it runs.
        Host.waitFor(() -> host.events.contains("onAdLoaded 1 interstitial"));
        assertNotNull(icon.getParent());
        // With the ad loaded, the second tap takes the icon off its parent.
        icon.performClick();
        assertNull(icon.getParent());
        // The show event is expected once the AdActivity has been opened.
        host.openAdActivity();
        assertTrue(host.events.contains("onAdShow 1 interstitial"));
    }

    @Test
    public void withoutParamTheIconIsStillMade() {
        // An empty map, with no "param" key, must still produce an icon.
        assertNotNull(showIcon(new HashMap<String, Object>()));
    }
}
