/*
 * Creates a new NativeOverLayWidget for each show, then hands it the ad and calls displayAd.
 */
package com.mobvista.sdk.core.ad.overlay;

import android.content.Context;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.ad.BaseController;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.ad.view.NativeOverLayWidget;
import com.mobvista.sdk.core.entity.AdEntity;

/**
 * Shows an ad of type overlay: a card of its campaigns over the dimmed screen.
 */
public class OverlayController extends BaseController {

    public OverlayController(String scenario, IAdListener listener) {
        super(scenario, listener);
    }

    @Override
    protected BaseAdWidget createWidget(Context context, AdEntity ad) {
        // getListener() is read at build time, so a listener passed to a later showAd does not
        // reach this widget.
        NativeOverLayWidget widget = new NativeOverLayWidget(context, getListener());
        widget.setEntity(ad);
        widget.displayAd();
        return widget;
    }
}
