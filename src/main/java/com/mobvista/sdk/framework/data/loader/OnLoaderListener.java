/*
 * These callbacks carry no reqCode; the object passed to Loader.start tells the listener which
 * load ended.
 */
package com.mobvista.sdk.framework.data.loader;

/**
 * Told on the main thread how a Loader's work went; object is the one given to start.
 */
public interface OnLoaderListener {

    void OnLoadStart(Object object);

    void OnLoadProcess(int process, Object object);

    void OnLoadFinish(Object object);

    void OnLoadError(Object object, String message);

    void OnLoadCanceled(Object object);
}
