/*
 * Keeps a map from click URL to progress listeners and runs each download on a TaskManager worker
 * through Util.download. notifyProgress reposts each percent to the main thread. After a
 * successful download, an ACTION_VIEW intent with the APK MIME type is started from SDKControl's
 * context. The map is not synchronized and is read only inside main-thread posts, so callers
 * should add and remove listeners from the main thread.
 */
package com.mobvista.sdk.core.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.task.TaskManager;
import com.mobvista.sdk.framework.task.Worker;
import com.mobvista.sdk.framework.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Downloads the APKs that ad clicks lead to and hands them to the installer. The progress of a
 * download goes, on the main thread, to the listeners of the click URL it was started from.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * BaseAdWidget.jumpURL compares against this by exact string, and the installer intent uses it
     * as its type.
     */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public interface OnDownloadListener {
        void onDownloadProgress(String packageName, String fileName, int percent);
    }

    /**
     * Keys are click URLs; a list stays in the map, possibly empty, after its last listener is
     * removed.
     */
    private final HashMap<String, List<OnDownloadListener>> mListenerMap = new HashMap<String, List<OnDownloadListener>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addListener(String clickUrl, OnDownloadListener listener) {
        List<OnDownloadListener> list = mListenerMap.get(clickUrl);
        if (list == null) {
            list = new ArrayList<OnDownloadListener>();
            mListenerMap.put(clickUrl, list);
        }
        // Duplicates are kept: a listener added twice is called twice for each progress update.
        list.add(listener);
    }

    public void removeListener(String clickUrl, OnDownloadListener listener) {
        List<OnDownloadListener> list = mListenerMap.get(clickUrl);
        if (list != null) {
            // Removes one occurrence; an unknown URL or listener is ignored.
            list.remove(listener);
        }
    }

    /**
     * Downloads url, where clickUrl led, into DOWNLOAD_FOLDER as packageName.apk, then starts its
     * installer. A failed download is reported as ended (100) too, so that its progress bar closes.
     */
    public void download(final String clickUrl, final String url, final String packageName) {
        // The name comes from packageName alone, so two downloads of the same package write to the
        // same file.
        final String fileName = packageName + ".apk";
        // The folder is joined by plain concatenation, so it must end with a path separator for
        // the file to land inside it.
        final File file = new File(Const.FOLDER.DOWNLOAD_FOLDER + fileName);
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                try {
                    // Blocks this worker while it reports percents; an IOException skips the
                    // installer.
                    Util.download(url, file.getPath(), new IntConsumer() {
                        @Override
                        public void accept(int percent) {
                            notifyProgress(clickUrl, packageName, fileName, percent);
                        }
                    });
                    // Posted through the same handler as the progress updates, so the installer
                    // starts after every percent already posted has been delivered.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
                            // Needed when the activity is started from a context that is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SDKControl.getInstance().getContext().startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    Logger.e(TAG, "download " + url + " fail! " + e);
                    // The installer is not started in this case.
                    notifyProgress(clickUrl, packageName, fileName, 100);
                }
            }
        });
    }

    private void notifyProgress(final String clickUrl, final String packageName, final String fileName, final int percent) {
        // Each percent becomes one post, so listeners see the values in order on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the post runs, not when the percent arrives, so a listener
                // removed in between gets nothing.
                List<OnDownloadListener> list = mListenerMap.get(clickUrl);
                if (list != null) {
                    // Iterates over a copy, so a listener may remove itself during the callback
                    // without a ConcurrentModificationException.
                    for (OnDownloadListener listener : new ArrayList<OnDownloadListener>(list)) {
                        listener.onDownloadProgress(packageName, fileName, percent);
                    }
                }
            }
        });
    }
}
