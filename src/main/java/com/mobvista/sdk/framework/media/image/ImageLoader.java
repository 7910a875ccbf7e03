/*
 * A single shared instance queues each load on TaskManager's pool. There the file at cachePath is
 * downloaded if it is absent and then decoded. The outcome is posted to the main looper and handed
 * to the listener with the caller's id, so callers can match the results of loads that run at
 * once.
 */
package com.mobvista.sdk.framework.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.sdk.framework.task.TaskManager;
import com.mobvista.sdk.framework.task.Worker;
import com.mobvista.sdk.framework.utils.Util;

import java.io.File;
import java.io.IOException;

/**
 * Loads images off the main thread from their cache file, downloading the file first when it is
 * not there yet.
 */
public class ImageLoader {
    private static final ImageLoader sSelf = new ImageLoader();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return sSelf;
    }

    public void load(final String id, final String url, final String cachePath, final IImageLoaderListener listener) {
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    // An existing file is decoded as it is, without being checked against url.
                    if (!new File(cachePath).exists()) {
                        Util.download(url, cachePath, null);
                    }
                    bitmap = BitmapFactory.decodeFile(cachePath);
                    // decodeFile returns null rather than throwing for a file it can't read as an
                    // image, so that case is turned into an error here.
                    if (bitmap == null) {
                        error = "can't decode " + cachePath;
                    }
                } catch (IOException e) {
                    // A failed download leaves bitmap null, so the listener receives this text.
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String message = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccessLoad(result, id);
                        } else {
                            listener.onFailedLoad(message, id);
                        }
                    }
                });
            }
        });
    }
}
