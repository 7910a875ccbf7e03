package com.mobvista.sdk.framework.content;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids of the views in the SDK's class-path layouts: RemoteLayoutInflater gives "@+id/name" in a
 * layout the id that getViewID returns for that layout and name.
 */
public class R {
    private static final Map<String, Integer> sViewIDMap = new HashMap<String, Integer>();

    public static synchronized int getViewID(String layout, String name) {
        String key = layout + "#" + name;
        Integer id = sViewIDMap.get(key);
        if (id == null) {
            id = View.generateViewId();
            sViewIDMap.put(key, id);
        }
        return id;
    }
}
