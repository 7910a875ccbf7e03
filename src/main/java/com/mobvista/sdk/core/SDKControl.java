/*
 * Loads and shows ads per scenario name ("splash", "exit", "interstitial", "return", "banner") and
 * holds the per-scenario state behind them; init must run before getInstance. Loading reads the
 * first stored AdEntity for a scenario and, depending on its status and age, starts or renews an
 * AdApiLoader, resumes a pending one, or reports the ad as loaded. When the API request finishes,
 * mAdApiHttpLoaderListener starts a data loader chosen by ad type, and mDataLoaderListener then
 * notifies the scenario's IAdListener and may show the ad automatically. Showing uses a controller
 * chosen by the stored ad's scenario and type, and starts a load instead when no fresh, finished
 * ad is stored. Request codes carry the scenario through the HTTP loader and are mapped back to a
 * scenario name in its callbacks.
 */
package com.mobvista.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mobvista.sdk.core.ad.AdActivity;
import com.mobvista.sdk.core.ad.BaseController;
import com.mobvista.sdk.core.ad.appwall.AppWallController;
import com.mobvista.sdk.core.ad.appwall.loader.AppWallLoader;
import com.mobvista.sdk.core.ad.banner.BannerController;
import com.mobvista.sdk.core.ad.banner.loader.BannerLoader;
import com.mobvista.sdk.core.ad.banner.view.BannerAdLayout;
import com.mobvista.sdk.core.ad.floaticon.view.FloatAdView;
import com.mobvista.sdk.core.ad.fullscreen.FullScreenController;
import com.mobvista.sdk.core.ad.fullscreen.loader.FullScreenLoader;
import com.mobvista.sdk.core.ad.overlay.ExitOverlayController;
import com.mobvista.sdk.core.ad.overlay.OverlayController;
import com.mobvista.sdk.core.ad.overlay.loader.OverlayLoader;
import com.mobvista.sdk.core.data.db.SDKDBHelper;
import com.mobvista.sdk.core.download.DownloadManager;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.loader.AdApiLoader;
import com.mobvista.sdk.core.loader.TrackAdLoader;
import com.mobvista.sdk.core.loader.TrackCampaignLoader;
import com.mobvista.sdk.core.utils.SDKUtil;
import com.mobvista.sdk.framework.data.http.OnHttpLoaderListener;
import com.mobvista.sdk.framework.data.loader.Loader;
import com.mobvista.sdk.framework.data.loader.OnLoaderListener;
import com.mobvista.sdk.framework.debug.agent.Agent;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.utils.Util;
import com.mobvista.sdk.framework.utils.ViewUtil;

import java.util.HashMap;

public class SDKControl {
    private static final String TAG = "SDKControl";

    /**
     * APP_ID and APP_KEY are read only when getAdApiLoader creates a new AdApiLoader, so changing
     * them affects only loaders created afterwards.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_KEY = "YOUR_APP_KEY";
    /**
     * These codes let the HTTP callbacks recover the scenario; getReqCodeByScenario and
     * getScenarioByReqCode must stay in step, and any unlisted scenario travels as 3 and comes
     * back as "interstitial".
     */
    private final static int REQ_CODE_SCENARIO_SPLASH = 1;
    private final static int REQ_CODE_SCENARIO_EXIT = 2;
    private final static int REQ_CODE_SCENARIO_INTERSTITIAL = 3;
    private final static int REQ_CODE_SCENARIO_RETURN = 4;
    private final static int REQ_CODE_SCENARIO_BANNER = 5;
    /**
     * 6 * 1000 = 6000 ms: an auto-requested non-banner ad is shown on load only if loading
     * finished within this time of the auto-show request; banners skip this check.
     */
    private final static long MAX_WAIT_TIME_FOR_AUTO_SHOW = 6 * 1000; //6s

    /**
     * These statics outlive the instance. release() nulls sSelf, sCache and sHelper but leaves
     * sDownloadManager in place.
     */
    private static SDKControl sSelf = null;
    private static SDKCache sCache = null;
    private static SDKDBHelper sHelper = null;
    private static DownloadManager sDownloadManager = null;

    /**
     * Set to the Activity last passed to any public load, show, banner or icon method; loaders and
     * controllers created later use it.
     */
    private Context mContext = null;
    private Activity mClientActivity = null;
    /**
     * Set by the ad activity through setActivity, and null once it reports it is gone.
     */
    private AdActivity mActivity = null;
    /**
     * All maps below are keyed by scenario name. A key here means an API request exists for the
     * scenario, and loadAd tests containsKey to avoid sending a second one.
     */
    private HashMap<String, AdApiLoader> mAdApiLoaderMap = new HashMap<String, AdApiLoader>();
    /**
     * One data loader per scenario, replaced when the ad type changes or the old one has stopped
     * (see isContainsDataLoader).
     */
    private HashMap<String, Loader> mDataLoaderMap = new HashMap<String, Loader>();
    /**
     * Holds the listener from the latest loadAd or showAd call, null included; every callback
     * looks up the listener here, so a newer call takes over the notifications of an earlier
     * request.
     */
    private HashMap<String, IAdListener> mAdListenerMap = new HashMap<String, IAdListener>();
    /**
     * Set true by the auto-show loadAd and reset to false before the auto show runs, so one
     * request shows its ad at most once.
     */
    private HashMap<String, Boolean> mIsShowAutoAdMap = new HashMap<String, Boolean>();
    private HashMap<String, Long> mBeginRequestTimeMap = new HashMap<String, Long>();
    /**
     * Only showAd for "splash" writes here; the stored value is passed to showAd again when that
     * scenario is auto-shown.
     */
    private HashMap<String, Object> mUserStateMap = new HashMap<String, Object>();
    private OnAdActivityListener mOnAdActivityListener;

    /**
     * Created lazily in getController and shared by every scenario of the same ad type; each call
     * moves the shared controller to its scenario through setScenario, and the listener reaches it
     * only at creation or through showAd.
     */
    private BaseController mFullScreenController;
    private BaseController mOverlayController;
    private BaseController mAppWallController;
    private BaseController mBannerController;

    /**
     * At most one floating icon is held; creating a new one destroys the old one.
     */
    private FloatAdView mInteractiveIconView = null;

    private SDKControl() {

    }

    /**
     * Each static is created only when null, so repeated calls keep the existing instance, cache
     * and helper, while Agent, ViewUtil and the "Init" event run on every call. After release,
     * init builds a new instance with empty maps.
     */
    public static void init(Context context) {
        if (sSelf == null) {
            sSelf = new SDKControl();
        }
        if (sCache == null) {
            sCache = new SDKCache();
        }
        if (sHelper == null) {
            sHelper = new SDKDBHelper(context);
        }
        Agent.init(context);
        ViewUtil.init(context);

        Agent.onEvent("LifeCycle", "Init", "-", "－");
    }

    /**
     * Throws before init and again after release, since release nulls sSelf.
     */
    public static SDKControl getInstance() {
        if (sSelf == null) {
            throw new IllegalStateException("SDKControl has not been initialization, call init() method first");
        }

        return sSelf;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getClientActivity() {
        return mClientActivity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * A non-null activity triggers onActivityLoad and null triggers onActivityDestroy; a listener
     * registered later does not hear about an activity already set.
     */
    public void setActivity(AdActivity activity) {
        this.mActivity = activity;

        if (null != mOnAdActivityListener) {
            if (null != mActivity) {
                mOnAdActivityListener.onActivityLoad(activity);
            } else {
                mOnAdActivityListener.onActivityDestroy();
            }
        }
    }

    /**
     * Created on first use and kept across release.
     */
    public DownloadManager getDownloadManager() {
        if (sDownloadManager == null) {
            sDownloadManager = new DownloadManager();
        }

        return sDownloadManager;
    }

    /**
     * Sends one tracking request with request code 0 through a new loader built on mContext, which
     * is null until a load or show call has set it.
     */
    public void sendCampaignImpression(String scenario, CampaignEntity campaign, OnHttpLoaderListener listener) {
        TrackCampaignLoader loader = new TrackCampaignLoader(mContext);
        loader.start(0, scenario, campaign, listener);
    }

    public void sendAdImpression(AdEntity ad, OnHttpLoaderListener listener) {
        TrackAdLoader loader = new TrackAdLoader(mContext);
        loader.start(0, ad, listener);
    }

    public void setLoadActivityListener(OnAdActivityListener listener) {
        mOnAdActivityListener = listener;
    }

    private AdApiLoader getAdApiLoader(String scenario) {
        return getAdApiLoader(scenario, false);
    }

    /**
     * With isRenew, a new loader replaces the mapped one without stopping the old one here;
     * otherwise the existing loader is reused. Scenario and current device orientation are written
     * on every call. Calling this inserts the key, so callers test containsKey before calling it.
     */
    private AdApiLoader getAdApiLoader(String scenario, boolean isRenew) {
        if (isRenew || !mAdApiLoaderMap.containsKey(scenario)) {
            mAdApiLoaderMap.put(scenario, new AdApiLoader(APP_ID, APP_KEY));
        }
        AdApiLoader adApiLoader = mAdApiLoaderMap.get(scenario);
        adApiLoader.setScenario(scenario);
        adApiLoader.setOrientation(SDKUtil.getDeviceOrientation(getContext()));

        return adApiLoader;
    }

    public SDKDBHelper getHelper() {
        return sHelper;
    }

    /**
     * Clears the per-scenario maps and destroys the icon, but keeps the controllers,
     * mClientActivity, the activity listener and the download manager. getHelper returns null
     * until init runs again.
     */
    public void release() {
        mContext = null;
        mActivity = null;
        sCache = null;
        sSelf = null;
        sHelper = null;

        if (null != mInteractiveIconView) {
            mInteractiveIconView.onDestroy();
            mInteractiveIconView = null;
        }

        mAdApiLoaderMap.clear();
        mDataLoaderMap.clear();
        mAdListenerMap.clear();

        mIsShowAutoAdMap.clear();
        mBeginRequestTimeMap.clear();
        mUserStateMap.clear();
    }

    /**
     * The banner layout is created synchronously and returned at once, while the ad fills in later
     * through the auto-show load. getController reads the listener before loadAd stores the new
     * one, so a banner controller created here gets the listener previously stored for "banner"
     * (null on the first call).
     */
    public BannerAdLayout getBannerView(Activity clientActivity, IAdListener listener) {
        Agent.onEvent("AD", "Show_Banner_Ad", "-", "1");

        mClientActivity = clientActivity;
        mContext = clientActivity;

        BaseController controller = getController("banner",
                "banner");
        BannerAdLayout bannerAdLayout = ((BannerController) controller).createBannerView();

        loadAd(clientActivity, "banner", listener, true);

        return bannerAdLayout;
    }

    /**
     * Picks the controller by ad type. "exit" overlays get a fresh ExitOverlayController each
     * time; other types reuse the shared controller, and unknown types fall back to full screen.
     * Example: type "overlay" with scenario "return" returns the shared OverlayController, now set
     * to "return".
     */
    private BaseController getController(String scenario, String adType) {
        IAdListener listener = mAdListenerMap.get(scenario);

        BaseController controller = null;
        switch (adType) {
            case "full_screen":
                if (null == mFullScreenController) {
                    mFullScreenController = new FullScreenController(scenario, listener);
                }
                controller = mFullScreenController;

                break;
            case "overlay":
                if (scenario.equalsIgnoreCase("exit")) {
                    controller = new ExitOverlayController(listener);
                } else {
                    if (null == mOverlayController) {
                        mOverlayController = new OverlayController(scenario, listener);
                    }
                    controller = mOverlayController;
                }
                break;
            case "appwall":
                if (null == mAppWallController) {
                    mAppWallController = new AppWallController(scenario, listener);
                }
                controller = mAppWallController;
                break;
            case "banner":
                if (null == mBannerController) {
                    mBannerController = new BannerController(listener);
                }
                controller = mBannerController;
                break;
            default:
                if (null == mFullScreenController) {
                    mFullScreenController = new FullScreenController(scenario, listener);
                }
                controller = mFullScreenController;

                break;
        }

        controller.setScenario(scenario);

        return controller;
    }

    /**
     * Uses the "interstitial" scenario.
     */
    public void loadAd(Activity clientActivity, IAdListener listener) {
        loadAd(clientActivity, "interstitial", listener);
    }

    public void loadAd(Activity clientActivity, String scenario, IAdListener listener) {
        mContext = clientActivity;
        mClientActivity = clientActivity;

        if (Util.isNullOrEmpty(scenario)) {
            throw new IllegalArgumentException("scenario is null when load ad!");
        }

        // A null result means no ad is stored for the scenario and is handled by the private
        // loadAd.
        AdEntity adEntity = getHelper().getAdDao().queryFirst(scenario);

        loadAd(clientActivity, adEntity, scenario, listener);
    }

    /**
     * The flag and start time are recorded before delegating, so an ad that is already stored and
     * loaded is auto-shown within this same call, with an interval near 0 ms.
     */
    public void loadAd(Activity clientActivity, String scenario, IAdListener listener, boolean isAutoShowAd) {
        if (Util.isNullOrEmpty(scenario)) {
            throw new IllegalArgumentException("scenario is null when load ad!");
        }

        if (isAutoShowAd) {
            mIsShowAutoAdMap.put(scenario, true);
            mBeginRequestTimeMap.put(scenario, System.currentTimeMillis());
        }

        loadAd(clientActivity, scenario, listener);
    }

    /**
     * State machine over the first stored ad for the scenario. With no stored ad, a request starts
     * only if no loader exists yet, so repeated calls don't send duplicate requests; a request that
     * failed or was cancelled drops its loader, so the next call sends a new one.
     */
    private void loadAd(Activity clientActivity, AdEntity adEntity, String scenario, IAdListener listener) {
        mContext = clientActivity;
        mClientActivity = clientActivity;

        if (Util.isNullOrEmpty(scenario)) {
            throw new IllegalArgumentException("scenario is null when load ad!");
        }

        // Stored before any request so every later callback for this scenario reaches this
        // listener.
        mAdListenerMap.put(scenario, listener);

        if (null == adEntity) {
            // Skipped while a loader exists, so a second call during a pending request only
            // updates the listener.
            if (!mAdApiLoaderMap.containsKey(scenario)) {
                getAdApiLoader(scenario).start(
                        getReqCodeByScenario(scenario),
                        mAdApiHttpLoaderListener);
            }
        } else {
            // a stored ad is valid for two hours
            if (adEntity.getStatus() == AdEntity.STATUS_SHOWN ||
                    System.currentTimeMillis() - adEntity.getTimestamp() > 7200000L) {
                // previous ad has been shown or expired, request new ad!
                getAdApiLoader(scenario, true).start(
                        getReqCodeByScenario(scenario),
                        mAdApiHttpLoaderListener);
            } else if (adEntity.getStatus() == AdEntity.STATUS_LOADING) {
                // previous ad has not been loader into memory yet, continue loader!
                if (!mAdApiLoaderMap.containsKey(scenario)) {
                    getAdApiLoader(scenario).start(
                            getReqCodeByScenario(scenario),
                            mAdApiHttpLoaderListener);
                } else { // an old loader exists: renew it if stopped, otherwise reattach the listeners
                    // Either stopped loader, API or data, means the pending load will not finish
                    // on its own, so the API request is sent again with a new loader.
                    if (getAdApiLoader(scenario).isStop()
                            || mDataLoaderMap.containsKey(scenario) && mDataLoaderMap.get(scenario).isStop()) {
                        getAdApiLoader(scenario, true).start(
                                getReqCodeByScenario(scenario),
                                mAdApiHttpLoaderListener);
                    } else {
                        // The running request continues and reports to the shared listeners, which
                        // look up the listener stored above.
                        getAdApiLoader(scenario).setListener(mAdApiHttpLoaderListener);
                        if (mDataLoaderMap.containsKey(scenario)) {
                            mDataLoaderMap.get(scenario).setListener(mDataLoaderListener);
                        }
                    }
                }
            } else { // newest ad has been loaded into memory, can be shown!
                // A stored, fresh, fully loaded ad is reported synchronously from within this
                // call.
                if (null != listener) {
                    listener.onAdLoaded();
                }
                if (mIsShowAutoAdMap.containsKey(scenario)
                        && mIsShowAutoAdMap.get(scenario)) {
                    // Reset before showAd, because showAd can call loadAd again and would
                    // otherwise re-enter this auto-show branch.
                    mIsShowAutoAdMap.put(scenario, false);
                    if (scenario.equalsIgnoreCase("banner")) {
                        showAd(mClientActivity, scenario, mAdListenerMap.get(scenario));
                        Logger.d(TAG, "auto show banner ad");
                    } else {
                        if (mBeginRequestTimeMap.containsKey(scenario)) {
                            long timeInterval = System.currentTimeMillis() - mBeginRequestTimeMap.get(scenario);
                            // Example: auto-show requested at t = 0 and ad ready at 4000 ms is
                            // shown; ready at 7000 ms it is not, and since the flag is already
                            // false it never auto-shows for this request.
                            if (timeInterval <= MAX_WAIT_TIME_FOR_AUTO_SHOW) {
                                if (mUserStateMap.containsKey(scenario)) {
                                    showAd(mClientActivity, scenario, mAdListenerMap.get(scenario), mUserStateMap.get(scenario));
                                } else {
                                    showAd(mClientActivity, scenario, mAdListenerMap.get(scenario));
                                }
                                Logger.d(TAG, "auto show ad");
                            }
                        } else {
                            Logger.e(TAG, "no have begian request time of " + scenario + " !");
                        }
                    }
                }
            }
        }

    }

    /**
     * Stops both loaders but leaves them in their maps; a later loadAd with a LOADING ad sees them
     * stopped and sends a new request.
     */
    private void stopLoadAd(String scenario) {
        if (mAdApiLoaderMap.containsKey(scenario)) {
            mAdApiLoaderMap.get(scenario).stop(0);
        }
        if (mDataLoaderMap.containsKey(scenario)) {
            mDataLoaderMap.get(scenario).stop();
        }
    }

    public boolean showAd(Activity clientActivity, IAdListener listener) {
        return showAd(clientActivity, "interstitial", listener);
    }

    public boolean showAd(Activity clientActivity, String scenario, IAdListener listener) {
        return showAd(clientActivity, scenario, listener, null);
    }

    /**
     * Returns true only when a stored ad exists, is not LOADING and is at most 7,200,000 ms (2 ×
     * 60 × 60 × 1000, two hours) old; otherwise it starts a load and returns false.
     */
    public boolean showAd(Activity clientActivity, String scenario, IAdListener listener, Object userState) {
        mContext = clientActivity;
        mClientActivity = clientActivity;

        // Kept only for splash, so an auto show after a splash load can pass the same user state.
        if ("splash".equalsIgnoreCase(scenario)) {
            mUserStateMap.put(scenario, userState);
        }

        boolean ret = false;
        AdEntity adEntity = getHelper().getAdDao().queryFirst(scenario);

        if (adEntity == null || adEntity.getStatus() == AdEntity.STATUS_LOADING
                || System.currentTimeMillis() - adEntity.getTimestamp() > 7200000L) {
            // A null or empty scenario loads "interstitial" instead of throwing.
            if (Util.isNullOrEmpty(scenario)) {
                loadAd(clientActivity, listener);
            } else {
                loadAd(clientActivity, scenario, listener);
            }
        } else {
            ret = true;
            mAdListenerMap.put(scenario, listener);
            // Pending loaders for the scenario are stopped before showing, so the next loadAd
            // renews them rather than resuming.
            stopLoadAd(scenario);
            // The controller follows the stored ad's own scenario and type, not the scenario
            // argument.
            BaseController controller = getController(adEntity.getScenario(), adEntity.getType());
            controller.setUserState(userState);
            controller.showAd(listener);
        }

        return ret;
    }

    /**
     * Replaces any current icon and always returns true. A click tries to show an interstitial; on
     * success the icon is destroyed and dropped, on failure showAd has started a load and the icon
     * stays for another try.
     */
    public boolean createInteractiveIcon(Activity clientActivity,
                                         final IAdListener listener, int resId) {
        mContext = clientActivity;
        mClientActivity = clientActivity;

        if (mInteractiveIconView != null) {
            mInteractiveIconView.onDestroy();
        }

        mInteractiveIconView = new FloatAdView(clientActivity, resId);
        mInteractiveIconView.show();

        mInteractiveIconView.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status = showAd(clientActivity, listener);
                if (status) {
                    mInteractiveIconView.onDestroy();
                    mInteractiveIconView = null;
                }
            }
        });

        return true;
    }

    public void showInteractiveIcon() {
        if (mInteractiveIconView != null) {
            mInteractiveIconView.show();
        }
    }

    public void hideInteractiveIcon() {
        if (mInteractiveIconView != null) {
            mInteractiveIconView.hide();
        }
    }

    /**
     * Any unlisted code, including 0, maps to "interstitial".
     */
    private String getScenarioByReqCode(int reqCode) {
        String scenario;
        switch (reqCode) {
            case REQ_CODE_SCENARIO_BANNER:
                scenario = "banner";
                break;
            case REQ_CODE_SCENARIO_EXIT:
                scenario = "exit";
                break;
            case REQ_CODE_SCENARIO_RETURN:
                scenario = "return";
                break;
            case REQ_CODE_SCENARIO_SPLASH:
                scenario = "splash";
                break;
            case REQ_CODE_SCENARIO_INTERSTITIAL:
            default:
                scenario = "interstitial";
                break;
        }

        return scenario;
    }

    /**
     * Matching is exact and case-sensitive, and any other string gets code 3; a null scenario
     * throws from the string switch, which is why loadAd checks for empty first.
     */
    private int getReqCodeByScenario(String scenario) {
        int reqCode = REQ_CODE_SCENARIO_INTERSTITIAL;
        switch (scenario) {
            case "banner":
                reqCode = REQ_CODE_SCENARIO_BANNER;
                break;
            case "exit":
                reqCode = REQ_CODE_SCENARIO_EXIT;
                break;
            case "return":
                reqCode = REQ_CODE_SCENARIO_RETURN;
                break;
            case "splash":
                reqCode = REQ_CODE_SCENARIO_SPLASH;
                break;
            case "interstitial":
            default:
                reqCode = REQ_CODE_SCENARIO_INTERSTITIAL;
                break;
        }

        return reqCode;
    }

    /**
     * One listener serves every scenario's API request; each callback recovers the scenario from
     * the request code.
     */
    private OnHttpLoaderListener mAdApiHttpLoaderListener = new OnHttpLoaderListener() {
        @Override
        public void OnLoadStart(int reqCode) {
            String scenario = getScenarioByReqCode(reqCode);
            Agent.onEvent("AD", "Request_" + scenario + "_AD", scenario, "1");
        }

        @Override
        public void OnLoadFinish(int reqCode, final Object adEntity) {
            String scenario = getScenarioByReqCode(reqCode);
            // The API loader's result is taken to be an AdEntity.
            AdEntity ad = (AdEntity) adEntity;

            // A running data loader whose class matches the ad type is reused; otherwise a new one
            // is built by type, replacing any previous loader for the scenario.
            if (!isContainsDataLoader(scenario, ad.getType())) {
                Loader dataLoader = null;
                if (ad.getType().equalsIgnoreCase("overlay")) {
                    dataLoader = new OverlayLoader();
                } else if (ad.getType().equalsIgnoreCase("full_screen")) {
                    dataLoader = new FullScreenLoader();
                } else if (ad.getType().equalsIgnoreCase("appwall")) {
                    dataLoader = new AppWallLoader();
                } else if (ad.getType().equalsIgnoreCase("banner")) {
                    dataLoader = new BannerLoader();
                } else { // unknown types show full screen, as getController does
                    dataLoader = new FullScreenLoader();
                }

                mDataLoaderMap.put(scenario, dataLoader);
            }

            // The scenario is passed as the object that mDataLoaderListener casts back to a
            // String.
            mDataLoaderMap.get(scenario).start(scenario, ad, mDataLoaderListener);
        }

        @Override
        public void OnLoadError(int reqCode, final String msg) {
            String scenario = getScenarioByReqCode(reqCode);
            // Removing the loader lets the next loadAd send a fresh request.
            mAdApiLoaderMap.remove(scenario);

            // A null listener stored for the scenario is skipped rather than called.
            if (mAdListenerMap.containsKey(scenario) && mAdListenerMap.get(scenario) != null) {
                mAdListenerMap.get(scenario).onAdFailToLoad();
            }

            Logger.e(TAG, scenario + " ad be error!" + msg);
            Agent.onEvent("AD", "Request_" + scenario + "_AD_Fail", scenario + "_" + msg, "1");
        }

        @Override
        public void OnLoadCanceled(int reqCode) {
            String scenario = getScenarioByReqCode(reqCode);
            mAdApiLoaderMap.remove(scenario);
            if (mAdListenerMap.containsKey(scenario) && mAdListenerMap.get(scenario) != null) {
                mAdListenerMap.get(scenario).onAdFailToLoad();
            }

            Logger.d(TAG, scenario + " ad be canceled!");
        }
    };

    /**
     * Only finish, error and cancel matter here; start and progress are ignored.
     */
    private OnLoaderListener mDataLoaderListener = new OnLoaderListener() {
        @Override
        public void OnLoadStart(Object object) {

        }

        @Override
        public void OnLoadProcess(int process, Object object) {

        }

        @Override
        public void OnLoadFinish(Object object) {
            // The object is the scenario string handed to the data loader's start.
            String scenario = (String) object;

            if (mAdListenerMap.containsKey(scenario) && mAdListenerMap.get(scenario) != null) {
                mAdListenerMap.get(scenario).onAdLoaded();
            }

            // Same auto-show rule as loadAd's loaded branch, including resetting the flag before
            // showAd so a nested loadAd cannot auto-show again.
            if (mIsShowAutoAdMap.containsKey(scenario) && mIsShowAutoAdMap.get(scenario)) {
                mIsShowAutoAdMap.put(scenario, false);
                if (scenario.equalsIgnoreCase("banner")) {
                    showAd(mClientActivity, scenario, mAdListenerMap.get(scenario));
                    Logger.d(TAG, "auto show banner ad");
                } else if (mBeginRequestTimeMap.containsKey(scenario)) {
                    long timeInterval = System.currentTimeMillis() - mBeginRequestTimeMap.get(scenario);
                    Logger.d(TAG, "request ad total cost " + timeInterval + " s !");
                    if (timeInterval <= MAX_WAIT_TIME_FOR_AUTO_SHOW) {
                        if (mUserStateMap.containsKey(scenario)) {
                            showAd(mClientActivity, scenario, mAdListenerMap.get(scenario), mUserStateMap.get(scenario));
                        } else {
                            showAd(mClientActivity, scenario, mAdListenerMap.get(scenario));
                        }
                        Logger.d(TAG, "auto show ad");
                    }
                } else {
                    Logger.e(TAG, "no have begian request time of " + scenario + " !");
                }
            }

            Logger.d(TAG, scenario + " ad load finish!");
            Agent.onEvent("AD", "Request_" + scenario + "_AD_Success", scenario, "1");
        }

        @Override
        public void OnLoadError(Object object, String message) {
            String scenario = (String) object;
            // Only the API loader is removed; the data loader stays mapped, and the next
            // OnLoadFinish reuses or replaces it.
            mAdApiLoaderMap.remove(scenario);

            if (mAdListenerMap.containsKey(scenario) && mAdListenerMap.get(scenario) != null) {
                mAdListenerMap.get(scenario).onAdFailToLoad();
            }

            Logger.e(TAG, scenario + " ad be error!" + message);
            Agent.onEvent("AD", "Request_" + scenario + "_AD_Fail", scenario + "_" + message, "1");
        }

        @Override
        public void OnLoadCanceled(Object object) {
            // Both loaders stay in their maps; only the listener is told the load failed.
            String scenario = (String) object;

            if (mAdListenerMap.containsKey(scenario) && mAdListenerMap.get(scenario) != null) {
                mAdListenerMap.get(scenario).onAdFailToLoad();
            }

            Logger.d(TAG, scenario + " ad be canceled!");
        }
    };

    /**
     * True only when the scenario's data loader is still running and its class matches adType,
     * with unknown types matching FullScreenLoader as in OnLoadFinish. Example: a running
     * OverlayLoader checked against "banner" gives false, so a new BannerLoader replaces it.
     */
    private boolean isContainsDataLoader(String scenario, String adType) {
        boolean ret = false;

        if (mDataLoaderMap.containsKey(scenario)) {
            Loader loader = mDataLoaderMap.get(scenario);
            if (!loader.isStop()) {
                final int LOAD_TYPE_OVERLAY = 0;
                final int LOAD_TYPE_FULL_SCREEN = 1;
                final int LOAD_TYPE_APPWALL = 2;
                final int LOAD_TYPE_BANNER = 3;
                final int LOAD_TYPE_UNKNOWN = -1;

                int loadType = LOAD_TYPE_UNKNOWN;
                switch (adType) {
                    case "overlay":
                        loadType = LOAD_TYPE_OVERLAY;
                        break;
                    case "full_screen":
                        loadType = LOAD_TYPE_FULL_SCREEN;
                        break;
                    case "appwall":
                        loadType = LOAD_TYPE_APPWALL;
                        break;
                    case "banner":
                        loadType = LOAD_TYPE_BANNER;
                        break;
                    default:
                        loadType = LOAD_TYPE_UNKNOWN;
                }

                switch (loadType) {
                    case LOAD_TYPE_OVERLAY:
                        ret = loader instanceof OverlayLoader;
                        break;
                    case LOAD_TYPE_APPWALL:
                        ret = loader instanceof AppWallLoader;
                        break;
                    case LOAD_TYPE_BANNER:
                        ret = loader instanceof BannerLoader;
                        break;
                    case LOAD_TYPE_FULL_SCREEN:
                    default:
                        ret = loader instanceof FullScreenLoader;
                }
            }
        }

        return ret;
    }
}
