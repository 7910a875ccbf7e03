/*
 * Sends a GET with no headers and no body to an ad's impression URL through AbsHttpLoader's start,
 * and ignores the answer. Callers use start(reqCode, ad, listener) so that mUrl is set before
 * onPrepareURL reads it. Subclasses such as TrackCampaignLoader set mUrl themselves and override
 * onParseResponse.
 */
package com.mobvista.sdk.core.loader;

import android.content.Context;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.framework.data.http.AbsHttpLoader;
import com.mobvista.sdk.framework.data.http.OnHttpLoaderListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Tells the ad server that an ad was shown, by requesting its impression URL.
 */
public class TrackAdLoader extends AbsHttpLoader<Object> {
    protected Context mContext;
    /**
     * Set by each start call before the request begins; a second start on the same loader replaces
     * it.
     */
    protected String mUrl;

    public TrackAdLoader(Context context) {
        mContext = context;
    }

    public void start(int reqCode, AdEntity ad, OnHttpLoaderListener listener) {
        // Read from the ad at this point, so a later change to the ad's URL does not alter this
        // request.
        mUrl = ad.getImpressionURL();
        start(reqCode, listener);
    }

    @Override
    protected int onPrepareType() {
        return GET;
    }

    @Override
    protected String onPrepareURL() {
        return mUrl;
    }

    @Override
    protected Map<String, String> onPrepareHeaders() {
        return null;
    }

    @Override
    protected byte[] onPrepareContent() {
        return null;
    }

    /**
     * Runs on the loader's thread once the server answered 200.
     */
    @Override
    protected Object onParseResponse(Map<String, List<String>> headers, byte[] data) throws IOException {
        return null;
    }

    @Override
    protected boolean onParseStatusCode(int code) {
        return false;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute() {

    }

    @Override
    protected void onFinallyExecute() {

    }
}
