/*
 * Stand-in for the mediation host's plugin API: the host program is not part of this project, so
 * this holds just the members that PluginProxy overrides.
 */
package com.mobvista.cloud.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public interface IPluginMV {

    void init(Context context, String appId, String appKey, Object obj);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    boolean onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    Object getParams();

    void setPluginListener(IPlugingListener lis);

    View getBannerAdView(long reqCode, Activity activity, Object param);

    void loadInterstitialAd(long reqCode, Activity activity, Object param);

    boolean showInterstitialAd(long reqCode, Object param);

    void showInteractive(long reqCode, Activity activity, Object param);
}
