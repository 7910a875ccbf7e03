/*
 * Adapts the IPluginMV interface to an SDKManager. init builds the manager, and the lifecycle
 * callbacks show, hide or destroy its interactive icon. Each ad request (banner, interstitial load
 * and show, interactive icon) gives the manager an IAdListener that forwards every event to the
 * single IPlugingListener, together with the caller's reqCode and a tag. init must run before any
 * ad method, because those dereference mSDKManager without a null check. mActivity is set by init
 * and replaced by loadInterstitialAd, and it is the activity showInterstitialAd shows on.
 */
package com.mobvista.cloud.plugin.mobvista;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.mobvista.cloud.core.IPluginMV;
import com.mobvista.cloud.core.IPlugingListener;
import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.SDKManager;
import com.mobvista.sdk.core.ad.banner.view.BannerAdLayout;

import java.util.HashMap;

public class PluginProxy implements IPluginMV {

    private final String name = "mobvista";

    /**
     * Created in init and null until then, which the lifecycle methods tolerate and the ad methods
     * do not.
     */
    private SDKManager mSDKManager;

    /**
     * Read when each event fires rather than when the request is made, so a listener set after a
     * request still receives that request's events, and events arriving with no listener are
     * dropped.
     */
    private IPlugingListener mListener;

    /**
     * Activity used by showInterstitialAd, which takes none of its own; it holds the one from init
     * until a loadInterstitialAd call overwrites it.
     */
    private Activity mActivity;

    @Override
    public void init(Context context, String appId, String appKey, Object obj) {

        try {
            Integer.parseInt(appId);
        }catch(Exception e) {
            e.printStackTrace();
        }

        // The cast throws ClassCastException unless the given context is an Activity.
        mActivity = (Activity)context;
        mSDKManager = new SDKManager(context,appId,appKey);

    }

    @Override
    public void onResume() {
        // Guarded so lifecycle calls that arrive before init do nothing.
        if (mSDKManager != null) {
            mSDKManager.showInteractiveIcon();
        }
    }

    @Override
    public void onPause() {
        if (mSDKManager != null) {
            mSDKManager.hideInteractiveIcon();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

        if (mSDKManager != null) {
            mSDKManager.destroy();
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public Object getParams() {
        return null;
    }

    @Override
    public void setPluginListener(IPlugingListener lis) {
        this.mListener = lis;
    }

    @Override
    public View getBannerAdView(final long reqCode, Activity activity, Object param) {

        // The param's string form becomes the tag, so a null param throws here before any view is
        // requested.
        final String unitID = param.toString();

        // Every callback below reports the same reqCode and unitID, letting the host match each
        // event to this banner request.
        BannerAdLayout bannerView = mSDKManager.getBannerView(activity, new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onAdLoaded(reqCode, unitID);
                }
            }

            @Override
            public void onAdFailToLoad() {
                if (mListener != null) {
                    mListener.onAdFailToLoad(reqCode, unitID);
                }
            }

            @Override
            public void onAdShow() {
                if (mListener != null) {
                    mListener.onAdShow(reqCode, unitID);
                }
            }

            @Override
            public void onAdClick() {
                if (mListener != null) {
                    mListener.onAdClick(reqCode, unitID);
                }
            }

            @Override
            public void onAdClose() {
                if (mListener != null) {
                    mListener.onAdClose(reqCode, unitID);
                }
            }
        });

        return bannerView;
    }

    @Override
    public void loadInterstitialAd(final long reqCode, Activity activity, Object param) {

        // Remembered so a later showInterstitialAd shows on the activity the ad was loaded with.
        mActivity = activity;
       HashMap<String,String> map = (HashMap<String,String>)param;

        // A missing key becomes the text "null" in the tag. For example, scenario "interstitial"
        // with unitID "42" gives the tag "interstitial_42". Only the scenario is passed to the
        // SDK; the unit ID appears only in the tag.
        final String tag = map.get("scenario") + "_" + map.get("unitID");

         mSDKManager.loadAd(activity, map.get("scenario"), new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onAdLoaded(reqCode, tag);
                }
            }

            @Override
            public void onAdFailToLoad() {
                if (mListener != null) {
                    mListener.onAdFailToLoad(reqCode, tag);
                }
            }

            @Override
            public void onAdShow() {
                if (mListener != null) {
                    mListener.onAdShow(reqCode, tag);
                }
            }

            @Override
            public void onAdClick() {
                if (mListener != null) {
                    mListener.onAdClick(reqCode, tag);
                }
            }

            @Override
            public void onAdClose() {
                if (mListener != null) {
                    mListener.onAdClose(reqCode, tag);
                }
            }
        });
    }

    @Override
    public boolean showInterstitialAd(final long reqCode, Object param) {
        // Defaults kept when param is null or not a HashMap, since the cast or the map lookup then
        // throws into the empty catch; -1 means no splash duration was given.
        String tmpScenario = "interstitial";
        int tmpDur = -1;
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) param;
            tmpScenario = (String) map.get("scenario");
            // splash ads carry a display duration in "param"
            if (tmpScenario.equals("splash")) {
                // The value must be an Integer to unbox. Otherwise the ClassCastException is
                // swallowed, tmpDur stays -1, and a "splash" scenario is shown without a duration.
                tmpDur = (int) map.get("param");
            }
        } catch(Exception e) {

        }

        // Copied into a final local so the anonymous listener can capture it.
        final String scenario = tmpScenario;

        IAdListener listener = new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onAdLoaded(reqCode, scenario);
                }
            }

                @Override
                public void onAdFailToLoad() {
                    if (mListener != null) {
                        mListener.onAdFailToLoad(reqCode, scenario);
                    }
                }

                @Override
                public void onAdShow() {
                    if (mListener != null) {
                        mListener.onAdShow(reqCode, scenario);
                    }
                }

                @Override
                public void onAdClick() {
                    if (mListener != null) {
                        mListener.onAdClick(reqCode, scenario);
                    }
                }

                @Override
                public void onAdClose() {
                    if (mListener != null) {
                        mListener.onAdClose(reqCode, scenario);
                    }
                }
            };

            // The -1 sentinel picks the overload. Scenario "splash" with param 3000 calls the
            // four-argument showAd with 3000, and anything else calls the three-argument one. The
            // SDK's boolean is returned unchanged.
            return tmpDur == -1
                    ? mSDKManager.showAd(mActivity, scenario, listener)
                    : mSDKManager.showAd(mActivity, scenario, listener, tmpDur);
    }

    @Override
    public void showInteractive(final long reqCode,Activity activity, Object param) {
        // 0 is passed on as the resource id when param is missing, is not a map, or lacks an
        // Integer "param".
        int tmpResId = 0;
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) param;
            final String scenario = ((String) map.get("scenario"));
            tmpResId = (int) map.get("param");
        } catch(Exception e) {

        }
        final int resId = tmpResId;

        // Every event from the icon is tagged with the fixed string "interstitial", whatever
        // scenario the caller passed; onResume and onPause later show and hide this icon.
        mSDKManager.createInteractiveIcon(activity, new IAdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onAdLoaded(reqCode, "interstitial");
                }
            }

            @Override
            public void onAdFailToLoad() {
                if (mListener != null) {
                    mListener.onAdFailToLoad(reqCode, "interstitial");
                }
            }

            @Override
            public void onAdShow() {
                if (mListener != null) {
                    mListener.onAdShow(reqCode, "interstitial");
                }
            }

            @Override
            public void onAdClick() {
                if (mListener != null) {
                    mListener.onAdClick(reqCode, "interstitial");
                }
            }

            @Override
            public void onAdClose() {
                if (mListener != null) {
                    mListener.onAdClose(reqCode, "interstitial");
                }
            }
        }, resId);
    }

}
