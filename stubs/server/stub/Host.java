/*
 * Stand-in for the mediation host, and for what Android does for an app, under Robolectric: it
 * starts a client activity, inits the plugin there with itself as the listener, prints and keeps
 * each event, creates the AdActivity that a show starts, and runs the main looper while the SDK
 * works on its own threads.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.cloud.plugin.mobvista.PluginProxy;
import com.mobvista.sdk.core.ad.AdActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host implements IPlugingListener {
    public final PluginProxy plugin = new PluginProxy();
    public final Activity client = Robolectric.buildActivity(Activity.class).setup().get();
    /** Each event as "onAdShow 1 interstitial": its name, request code and tag. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public Host(String appId, String appKey) {
        plugin.init(client, appId, appKey, null);
        plugin.setPluginListener(this);
    }

    /** Loads the scenario's ad for unit "7", and waits until it is loaded or has failed. */
    public void load(long reqCode, String scenario) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("scenario", scenario);
        param.put("unitID", "7");
        plugin.loadInterstitialAd(reqCode, client, param);
        String tag = reqCode + " " + scenario + "_7";
        waitFor(() -> events.contains("onAdLoaded " + tag) || events.contains("onAdFailToLoad " + tag));
    }

    /** Shows the scenario's ad; a duration is passed as the splash's "param". */
    public boolean show(long reqCode, String scenario, Integer duration) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("scenario", scenario);
        if (duration != null) {
            param.put("param", duration);
        }
        return plugin.showInterstitialAd(reqCode, param);
    }

    /** Loads the scenario's ad for unit "7", shows it, and opens its AdActivity. */
    public ActivityController<AdActivity> loadAndOpen(long reqCode, String scenario) {
        load(reqCode, scenario);
        show(reqCode, scenario, null);
        return openAdActivity();
    }

    /** Creates the AdActivity that the client activity started, and runs its first second. */
    public ActivityController<AdActivity> openAdActivity() {
        Intent intent = shadowOf(client).getNextStartedActivity();
        if (intent == null || !AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no AdActivity was started but " + intent);
        }
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // Android lets the ad's first second pass in real time. Here idleFor moves the simulated
        // clock forward by one second at once and runs the main-thread tasks that come due in that
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ad;
    }

    /** Destroys the AdActivity once it has finished, as Android does. */
    public static void destroyIfFinished(ActivityController<AdActivity> ad) {
        if (ad.get().isFinishing()) {
            ad.pause().stop().destroy();
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // On Android the main looper runs by itself, but here work that the SDK posts to the
            // main thread runs only when this idles the looper. Callbacks delivered there
            // therefore reach events only between these polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onAdLoaded(long reqCode, String tag) {
        event("onAdLoaded", reqCode, tag);
    }

    @Override
    public void onAdFailToLoad(long reqCode, String tag) {
        event("onAdFailToLoad", reqCode, tag);
    }

    @Override
    public void onAdShow(long reqCode, String tag) {
        event("onAdShow", reqCode, tag);
    }

    @Override
    public void onAdClick(long reqCode, String tag) {
        event("onAdClick", reqCode, tag);
    }

    @Override
    public void onAdClose(long reqCode, String tag) {
        event("onAdClose", reqCode, tag);
    }

    private void event(String name, long reqCode, String tag) {
        String event = name + " " + reqCode + " " + tag;
        events.add(event);
        System.out.println("[host] " + event);
    }
}
