/*
 * Shared setup for the plugin tests under Robolectric. Each test gets a fresh AdServer with the
 * default data and a Host that inits the plugin with app id "1001" and key "key". Tear-down stops
 * the server and releases SDKControl. Helpers swap the served data, read the stored ad and search
 * view trees.
 */
package com.mobvista.sdk.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.entity.AdEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.AdServer;
import stub.Host;

/**
 * Each test runs against the ad server stand-in, with the plugin inited in a client activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Replaced by serve(); tests read its request log through this field.
     */
    protected AdServer server;
    protected Host host;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself, so the field holds a running server.
        server = new AdServer(AdServer.DEFAULT_DATA).start();
        host = new Host("1001", "key");
    }

    @After
    public void tearDown() {
        server.stop();
        try {
            // A test that already ran onDestroy has released SDKControl, so getInstance throws and
            // that exception is ignored.
            SDKControl.getInstance().release();
        } catch (IllegalStateException alreadyReleased) {
        }
    }

    /** Serves this data instead of the default, e.g. "{}" for a server with no ad. */
    protected void serve(String json) throws Exception {
        // Stops the current server before a new one starts with the given json.
        server.stop();
        // The json goes into a new temp file, which the new server reads its data from.
        File data = File.createTempFile("ads", ".json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        server = new AdServer(data.getPath()).start();
    }

    protected static AdEntity storedAd(String scenario) {
        // The first ad stored for the scenario, or null when none is, as LoadAdTest checks.
        return SDKControl.getInstance().getHelper().getAdDao().queryFirst(scenario);
    }

    protected static View content(AdActivity activity) {
        // Child 0 of the activity's content frame, where the ad widget is expected.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The first view under root showing the text, or null. */
    protected static View findText(View root, String text) {
        // Depth-first with children in order, so the first match in pre-order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
