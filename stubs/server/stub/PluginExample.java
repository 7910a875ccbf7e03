/*
 * The example: the mediation host's part, run against the ad server stand-in under Robolectric
 * (the Android host). It loads, shows and closes the ad of each scenario the stand-in serves,
 * shows the banner and the floating icon, and prints each event beside the requests the stand-in
 * served. It is not one of the suite's tests; the README gives the command that starts it.
 */
package stub;

import android.view.View;
import android.view.ViewGroup;

import com.mobvista.sdk.core.ad.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(AdServer.DEFAULT_DATA).start();
        Host host = new Host("1001", "example-key");
        long reqCode = 1;
        for (String scenario : new String[] {"interstitial", "splash", "return"}) {
            showAndClose(host, reqCode++, scenario);
        }

        View banner = host.plugin.getBannerAdView(reqCode, host.client, "unit-1");
        ViewGroup content = (ViewGroup) host.client.findViewById(android.R.id.content);
        content.addView(banner);
        String bannerShown = "onAdShow " + reqCode++ + " unit-1";
        Host.waitFor(() -> host.events.contains(bannerShown));

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("param", android.R.drawable.star_on);
        host.plugin.showInteractive(reqCode, host.client, param);
        host.plugin.onPause();
        host.plugin.onResume();
        content.getChildAt(content.getChildCount() - 1).performClick();
        close(host.openAdActivity());

        showAndClose(host, ++reqCode, "exit");
        host.plugin.onDestroy();
        server.stop();
    }

    private static void showAndClose(Host host, long reqCode, String scenario) {
        close(host.loadAndOpen(reqCode, scenario));
    }

    private static void close(ActivityController<AdActivity> ad) {
        ad.get().finish();
        Host.destroyIfFinished(ad);
    }
}
