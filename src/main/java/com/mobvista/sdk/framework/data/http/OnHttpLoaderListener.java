/*
 * Each callback pairs an outcome with reqCode, so one listener can serve several loaders started
 * with different codes.
 */
package com.mobvista.sdk.framework.data.http;

/**
 * Told on the main thread how an AbsHttpLoader's request went; reqCode is the one given to start.
 */
public interface OnHttpLoaderListener {

    void OnLoadStart(int reqCode);

    void OnLoadFinish(int reqCode, Object result);

    void OnLoadError(int reqCode, String msg);

    void OnLoadCanceled(int reqCode);
}
