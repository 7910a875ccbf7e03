/*
 * Events go to the debug log as category, action, label and value joined by " | ". Timer starts
 * are kept in a concurrent map keyed by the three strings joined with no separator. The end call
 * removes the entry and logs the elapsed milliseconds as the value.
 */
package com.mobvista.sdk.framework.debug.agent;

import android.content.Context;

import com.mobvista.sdk.framework.debug.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records the SDK's events in the log; a timer event logs the time between its start and its end.
 */
public class Agent {
    private static final String TAG = "Agent";

    private static final Map<String, Long> sTimerStartMap = new ConcurrentHashMap<String, Long>();

    public static void init(Context context) {
        Logger.d(TAG, "init " + context.getPackageName());
    }

    public static void onEvent(String category, String action, String label, String value) {
        Logger.d(TAG, category + " | " + action + " | " + label + " | " + value);
    }

    public static void onTimerEventStart(String category, String action, String label) {
        // A second start with the same key replaces the first, so the timer measures from the
        // latest start.
        sTimerStartMap.put(category + action + label, System.currentTimeMillis());
    }

    public static void onTimerEventEnd(String category, String action, String label) {
        // Removing the entry makes each start end once; an end with no matching start logs
        // nothing.
        Long start = sTimerStartMap.remove(category + action + label);
        if (start != null) {
            onEvent(category, action, label, (System.currentTimeMillis() - start) + " ms");
        }
    }
}
