/*
 * The shared flow for ads shown in an AdActivity. showAd records the listener, registers this
 * controller with SDKControl and starts the activity. When AdActivity is created, onActivityLoad
 * reads the scenario's first stored ad, builds the widget through the subclass's createWidget,
 * sets it as content and records the show. onActivityDestroy clears the widget and reports the
 * close.
 */
package com.mobvista.sdk.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.OnAdActivityListener;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.data.db.AdDao;
import com.mobvista.sdk.core.entity.AdEntity;

/**
 * Shows the ad stored under its scenario in an AdActivity, with the view that createWidget builds.
 * Events go to the listener given to showAd, else to the one given at construction. A userState
 * that is an Integer closes the ad after that many milliseconds.
 */
public abstract class BaseController implements OnAdActivityListener {
    protected String mScenario;
    protected IAdListener mListener;
    protected IAdListener mShowListener;
    /**
     * Only an Integer has an effect, in onActivityLoad; any other object is kept but ignored.
     */
    protected Object mUserState;
    private BaseAdWidget mWidget;

    public BaseController(String scenario, IAdListener listener) {
        mScenario = scenario;
        mListener = listener;
    }

    public void setScenario(String scenario) {
        mScenario = scenario;
    }

    public void setUserState(Object userState) {
        mUserState = userState;
    }

    /**
     * Evaluated on each call, so a listener passed to showAd takes every later event until another
     * showAd replaces it; showAd(null) falls back to mListener.
     */
    protected IAdListener getListener() {
        return mShowListener != null ? mShowListener : mListener;
    }

    /**
     * Starts the AdActivity from the client activity; the ad is shown once it is created.
     */
    public void showAd(IAdListener listener) {
        mShowListener = listener;
        // Registered before startActivity, so the callback target is in place when
        // AdActivity.onCreate runs.
        SDKControl.getInstance().setLoadActivityListener(this);
        Activity client = SDKControl.getInstance().getClientActivity();
        client.startActivity(new Intent(client, AdActivity.class));
    }

    protected abstract BaseAdWidget createWidget(Context context, AdEntity ad);

    @Override
    public void onActivityLoad(final AdActivity activity) {
        // The result is used without a null check, so an ad must be stored for mScenario before
        // showAd is called.
        AdEntity ad = SDKControl.getInstance().getHelper().getAdDao().queryFirst(mScenario);
        mWidget = createWidget(activity, ad);
        activity.setContentView(mWidget);
        onAdShown(ad);
        if (mUserState instanceof Integer) {
            // Posted on the widget, so the finish runs on the main thread; for example, a
            // userState of 5000 finishes the activity about 5 s after the content is set.
            mWidget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, (Integer) mUserState);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Null when the activity is destroyed before onActivityLoad ran, or when this runs a
        // second time.
        if (mWidget != null) {
            mWidget.clearData();
            mWidget = null;
        }
        // Fires on every destroy, whether or not an ad was shown.
        if (getListener() != null) {
            getListener().onAdClose();
        }
    }

    /**
     * Marks the ad shown, sends its impression and reports onAdShow.
     */
    protected void onAdShown(AdEntity ad) {
        AdDao adDao = SDKControl.getInstance().getHelper().getAdDao();
        adDao.updateStatus(ad.getId(), AdEntity.STATUS_SHOWN);
        SDKControl.getInstance().sendAdImpression(ad, null);
        if (getListener() != null) {
            getListener().onAdShow();
        }
    }
}
