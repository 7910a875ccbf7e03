/*
 * Tests init and release. Init records the app id and key and creates the ad, campaign and
 * frequence tables. onDestroy releases SDKControl, after which getInstance throws. An app id that
 * is not numeric is kept as given, and init still completes.
 */
package com.mobvista.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stub.Host;

public class InitReleaseTest extends PluginTestBase {

    @Test
    public void initMakesTheTablesAndOnDestroyReleases() {
        assertEquals("1001", SDKControl.APP_ID);
        assertEquals("key", SDKControl.APP_KEY);
        List<String> tables = new ArrayList<String>();
        // Lists every table in the helper's database from SQLite's sqlite_master catalogue.
        Cursor c = SDKControl.getInstance().getHelper().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[] {"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // containsAll allows extra tables, and the full list is shown if the check fails.
        assertTrue(tables.toString(), tables.containsAll(List.of("ad", "campaign", "frequence")));

        host.plugin.onDestroy();
        assertThrows(IllegalStateException.class, SDKControl::getInstance);
    }

    @Test
    public void aNonNumericAppIdIsOnlyLogged() {
        // Releases the instance set up by setUp, so the new Host inits afresh.
        host.plugin.onDestroy();
        new Host("app-one", "key");

        assertEquals("app-one", SDKControl.APP_ID);
        assertEquals("key", SDKControl.APP_KEY);
        // Returning without an exception shows init went ahead despite the app id.
        SDKControl.getInstance();
    }
}
