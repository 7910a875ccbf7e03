/*
 * ImageLoader calls one of these two per load, with a non-null bitmap or with an error text.
 */
package com.mobvista.sdk.framework.media.image;

import android.graphics.Bitmap;

/**
 * Told on the main thread how ImageLoader.load went; id is the one given to load.
 */
public interface IImageLoaderListener {

    void onSuccessLoad(Bitmap bitmap, String id);

    void onFailedLoad(String error, String id);
}
