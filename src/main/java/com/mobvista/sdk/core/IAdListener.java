/*
 * Callbacks for one ad. In the code shown, widgets call onAdClick and controllers call onAdShow
 * and onAdClose.
 */
package com.mobvista.sdk.core;

/**
 * The events of one ad, as the SDK reports them to the app.
 */
public interface IAdListener {

    void onAdLoaded();

    void onAdFailToLoad();

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
