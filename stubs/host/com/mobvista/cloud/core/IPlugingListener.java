/*
 * Stand-in for the mediation host's listener API: the host program is not part of this project,
 * so this holds just the events that PluginProxy reports.
 */
package com.mobvista.cloud.core;

public interface IPlugingListener {

    void onAdLoaded(long reqCode, String tag);

    void onAdFailToLoad(long reqCode, String tag);

    void onAdShow(long reqCode, String tag);

    void onAdClick(long reqCode, String tag);

    void onAdClose(long reqCode, String tag);
}
