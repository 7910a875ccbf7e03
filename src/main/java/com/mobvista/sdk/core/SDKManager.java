/*
 * A thin facade. The constructor stores the id and key in static fields of SDKControl, then calls
 * init. It must therefore run before any other method, because every other method reaches
 * SDKControl through getInstance. Each call is passed on unchanged, and so are the results.
 */
package com.mobvista.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.mobvista.sdk.core.ad.banner.view.BannerAdLayout;

/**
 * The app's entry point: it sets the app's id and key, initialises SDKControl, and hands each call
 * on to it.
 */
public class SDKManager {

    /**
     * Creating a second SDKManager overwrites the static id and key and calls init again.
     */
    public SDKManager(Context context, String appId, String appKey) {
        SDKControl.APP_ID = appId;
        SDKControl.APP_KEY = appKey;
        SDKControl.init(context);
    }

    public void destroy() {
        SDKControl.getInstance().release();
    }

    public void loadAd(Activity clientActivity, String scenario, IAdListener listener) {
        SDKControl.getInstance().loadAd(clientActivity, scenario, listener);
    }

    public boolean showAd(Activity clientActivity, String scenario, IAdListener listener) {
        return SDKControl.getInstance().showAd(clientActivity, scenario, listener);
    }

    /**
     * The duration in milliseconds is the userState after which the ad closes by itself.
     */
    public boolean showAd(Activity clientActivity, String scenario, IAdListener listener, int duration) {
        return SDKControl.getInstance().showAd(clientActivity, scenario, listener, duration);
    }

    public BannerAdLayout getBannerView(Activity clientActivity, IAdListener listener) {
        return SDKControl.getInstance().getBannerView(clientActivity, listener);
    }

    public boolean createInteractiveIcon(Activity clientActivity, IAdListener listener, int resId) {
        return SDKControl.getInstance().createInteractiveIcon(clientActivity, listener, resId);
    }

    public void showInteractiveIcon() {
        SDKControl.getInstance().showInteractiveIcon();
    }

    public void hideInteractiveIcon() {
        SDKControl.getInstance().hideInteractiveIcon();
    }
}
