/*
 * Lets a controller build its view once AdActivity exists and clean up when it goes;
 * BaseController implements it.
 */
package com.mobvista.sdk.core;

import com.mobvista.sdk.core.ad.AdActivity;

/**
 * Told by SDKControl.setActivity when the AdActivity is created and when it is destroyed.
 */
public interface OnAdActivityListener {

    void onActivityLoad(AdActivity activity);

    void onActivityDestroy();
}
