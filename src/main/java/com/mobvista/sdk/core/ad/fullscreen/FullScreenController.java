/*
 * Builds a WebView inside a BaseAdWidget. The WebView loads the page from the HTML folder under
 * the file name that SDKUtil.getFileNameFromUrl gives for the ad's htmlURL. That file must already
 * be cached by FullScreenLoader. Navigation is intercepted, so that a URL matching a campaign's
 * click URL goes to widget.clickCampaign.
 */
package com.mobvista.sdk.core.ad.fullscreen;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.IAdListener;
import com.mobvista.sdk.core.ad.BaseController;
import com.mobvista.sdk.core.ad.view.BaseAdWidget;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.utils.SDKUtil;

/**
 * Shows an ad of type full_screen: its HTML page, as FullScreenLoader cached it. A link to one of
 * the ad's click URLs is a click; other links load in the page.
 */
public class FullScreenController extends BaseController {

    public FullScreenController(String scenario, IAdListener listener) {
        super(scenario, listener);
    }

    @Override
    protected BaseAdWidget createWidget(Context context, final AdEntity ad) {
        final WebView webView = new WebView(context);
        final BaseAdWidget widget = new BaseAdWidget(context, getListener()) {
            {
                mRootView.addView(webView);
                for (CampaignEntity campaign : ad.getCampaignList()) {
                    // Registers download listeners here because no campaign rows are built, and
                    // rows are where registration usually happens.
                    openDownloadListener(campaign.getClickUrl());
                }
            }
        };
        // Set after construction, so clearData has the campaign list whose listeners it removes.
        widget.setEntity(ad);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                for (CampaignEntity campaign : ad.getCampaignList()) {
                    // An exact string match: a URL with extra parameters or different case is not
                    // counted as a click.
                    if (url.equals(campaign.getClickUrl())) {
                        widget.clickCampaign(campaign);
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl("file://" + Const.FOLDER.HTML_FOLDER + SDKUtil.getFileNameFromUrl(ad.getHtmlURL()));
        return widget;
    }
}
