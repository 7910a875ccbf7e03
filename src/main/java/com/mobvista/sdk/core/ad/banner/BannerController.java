/*
 * Differs from BaseController. createBannerView makes the view that the app embeds, and showAd
 * fills that view directly with the first stored banner ad instead of starting AdActivity.
 * createBannerView must run before showAd, because showAd uses mBannerView without a check.
 */
package com.mobvista.sdk.core.ad.banner;

import android.content.Context;

import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.ad.BaseController;
import com.mobvista.sdk.core.ad.banner.view.BannerAdLayout;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.entity.AdEntity;

/**
 * Shows the "banner" ad in the BannerAdLayout last made, in the app's own layout: no AdActivity.
 */
public class BannerController extends BaseController {
    private BannerAdLayout mBannerView;

    public BannerController(IAdListener listener) {
        super("banner", listener);
    }

    public BannerAdLayout createBannerView() {
        // The view starts with the construction listener; showAd later replaces it with
        // getListener().
        mBannerView = new BannerAdLayout(SDKControl.getInstance().getContext(), mListener);
        return mBannerView;
    }

    @Override
    public void showAd(IAdListener listener) {
        mShowListener = listener;
        AdEntity ad = SDKControl.getInstance().getHelper().getAdDao().queryFirst(mScenario);
        mBannerView.setAdListener(getListener());
        mBannerView.setEntity(ad);
        onAdShown(ad);
    }

    @Override
    protected BaseAdWidget createWidget(Context context, AdEntity ad) {
        // Returns the existing view, because this showAd never goes through onActivityLoad.
        return mBannerView;
    }
}
