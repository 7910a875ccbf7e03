/*
 * Runs onLoad on a TaskManager pool thread, then posts one callback to the main looper, chosen
 * from the state at that moment. The state is volatile because stop is called from the main thread
 * while onLoad, on the pool thread, polls isStop. A subclass loop must check isStop to end early,
 * as SDKUtil.cacheCampaignImages does.
 */
package com.mobvista.sdk.framework.data.loader;

import android.os.Handler;
import android.os.Looper;

import com.mobvista.sdk.framework.task.TaskManager;
import com.mobvista.sdk.framework.task.Worker;

/**
 * Work done off the main thread, whose state says whether it runs or was stopped. A data loader
 * implements onLoad; start reports its end to the listener on the main thread.
 */
public abstract class Loader {
    protected static final int STATE_RUNNING = 2;
    protected static final int STATE_STOP = 8;

    /**
     * Starts at 0, so isStop is false before the first start.
     */
    private volatile int mState;
    private OnLoaderListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected int getState() {
        return mState;
    }

    protected void setState(int state) {
        mState = state;
    }

    public boolean isStop() {
        return mState == STATE_STOP;
    }

    public void stop() {
        setState(STATE_STOP);
    }

    public void setListener(OnLoaderListener listener) {
        mListener = listener;
    }

    /**
     * Runs onLoad(data), then tells the listener: OnLoadCanceled once stopped, OnLoadError with
     * the failure, else OnLoadFinish. Each callback is given object.
     */
    public void start(final Object object, final Object data, OnLoaderListener listener) {
        setState(STATE_RUNNING);
        // A null listener keeps the one given earlier through setListener.
        if (listener != null) {
            mListener = listener;
        }
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                String error = null;
                try {
                    onLoad(data);
                } catch (Exception e) {
                    // Only Exceptions are caught; each is reported as its toString text, such as
                    // "java.io.IOException: msg".
                    error = e.toString();
                }
                final String message = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mListener is read here, so a setListener call made after start changes
                        // which listener is told.
                        if (mListener == null) {
                            return;
                        }
                        // Stopping takes precedence over error and success: a loader stopped after
                        // onLoad finished still reports canceled, because the state is read only
                        // when this runs on the main thread.
                        if (isStop()) {
                            mListener.OnLoadCanceled(object);
                        } else if (message != null) {
                            mListener.OnLoadError(object, message);
                        } else {
                            mListener.OnLoadFinish(object);
                        }
                    }
                });
            }
        });
    }

    /**
     * The work of start, run off the main thread; a data loader caches its ad's files here.
     */
    protected void onLoad(Object data) throws Exception {
    }
}
