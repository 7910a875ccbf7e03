/*
 * Adds one step to OverlayController's flow: after the usual close handling, it finishes the
 * client activity.
 */
package com.mobvista.sdk.core.ad.overlay;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.SDKControl;

/**
 * The overlay ad of scenario "exit", shown as the user leaves the app: when it closes, the client
 * activity finishes too.
 */
public class ExitOverlayController extends OverlayController {

    public ExitOverlayController(IAdListener listener) {
        super("exit", listener);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Runs after super, so the listener gets onAdClose before the client activity finishes.
        SDKControl.getInstance().getClientActivity().finish();
    }
}
