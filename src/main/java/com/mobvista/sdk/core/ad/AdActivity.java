/*
 * Ties the activity lifecycle to SDKControl: onCreate registers this activity and onDestroy clears
 * it, and setActivity passes both events on to the waiting controller.
 */
package com.mobvista.sdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.mobvista.sdk.core.SDKControl;

/**
 * Shows an ad full screen: the controller that started it is told, through SDKControl, when it is
 * created and when it is destroyed, and sets its view.
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the window exists when the controller calls
        // setContentView on it.
        SDKControl.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, while the activity is still usable for the controller's
        // cleanup.
        SDKControl.getInstance().setActivity(null);
        super.onDestroy();
    }
}
