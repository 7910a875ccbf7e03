/*
 * Runs one HTTP request through a TaskManager worker and reports progress and outcome to an
 * OnHttpLoaderListener on the main thread. Subclasses supply method, URL, headers, body, status
 * acceptance and parsing through abstract hooks that load calls in a fixed order: onPreExecute,
 * onPrepareURL, onPrepareType, onPrepareHeaders, onPrepareContent for POST only,
 * onParseStatusCode, onPostExecute, onParseResponse and finally onFinallyExecute. Each outcome
 * travels as a Message whose what is one of the ON_LOAD codes and whose arg1 is the caller's
 * request code. The stop state inherited from Loader is checked between steps, and mApiStatus, set
 * by the subclass while parsing, chooses between finish and API error.
 */
package com.mobvista.sdk.framework.data.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.sdk.framework.data.loader.Loader;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.task.TaskManager;
import com.mobvista.sdk.framework.task.Worker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class AbsHttpLoader<T> extends Loader {
    private static final String TAG = "fw.data.http.loader";

    public static final int POST = 1;
    public static final int GET = 2;

    /**
     * Message codes handled by mHandler; for ON_LOAD_ERR_API, arg2 carries the API status and obj
     * the API message.
     */
    protected static final int ON_LOAD_START = 101;
    protected static final int ON_LOAD_FINISH = 100;
    protected static final int ON_LOAD_ERR_TIMEOUT = 110;
    protected static final int ON_LOAD_ERR_CONNECTION = 111;
    protected static final int ON_LOAD_ERR_HTTP = 112;
    protected static final int ON_LOAD_ERR_API = 113;
    protected static final int ON_LOAD_CANCEL = 114;


    /**
     * A value of 1 means success; subclasses set mApiStatus and mApiMessage inside
     * onParseResponse, and load reads both right after it returns, so a subclass should reset them
     * at the start of each parse.
     */
    protected static final int API_STATUS_SUCCESS = 1;
    protected int mApiStatus = API_STATUS_SUCCESS;
    protected String mApiMessage;

    private OnHttpLoaderListener mListener;

    protected abstract int onPrepareType();

    protected abstract String onPrepareURL();

    protected abstract Map<String, String> onPrepareHeaders();

    protected abstract byte[] onPrepareContent();

    protected abstract T onParseResponse(Map<String, List<String>> headers, byte[] data) throws IOException;

    protected abstract boolean onParseStatusCode(int code);

    protected abstract void onPreExecute();

    protected abstract void onPostExecute();

    protected abstract void onFinallyExecute();

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread
     * posted the message.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // While getState() returns 32, every message, whatever its code, is delivered as a
            // cancel.
            if (getState() == 32) {
                if (mListener != null) {
                    mListener.OnLoadCanceled(msg.arg1);
                }
            } else {
                switch (msg.what) {
                    case ON_LOAD_START:
                        if (mListener != null) {
                            mListener.OnLoadStart(msg.arg1);
                        }
                        break;
                    case ON_LOAD_FINISH:
                        if (mListener != null) {
                            mListener.OnLoadFinish(msg.arg1, msg.obj);
                        }
                        break;
                    case ON_LOAD_ERR_CONNECTION:
                        if (mListener != null) {

                            if (msg.obj != null) {
                                mListener.OnLoadError(msg.arg1, msg.obj.toString());
                            } else {
                                mListener.OnLoadError(msg.arg1, "http connect error!");
                            }
                        }
                        break;
                    case ON_LOAD_ERR_TIMEOUT:
                        if (mListener != null) {
                            mListener.OnLoadError(msg.arg1, "Connect timeout.");
                        }
                        break;
                    case ON_LOAD_ERR_HTTP:
                        if (mListener != null) {
                            mListener.OnLoadError(msg.arg1, "[" + msg.arg2 + "] Http error.");
                        }
                        break;
                    case ON_LOAD_ERR_API:
                        if (mListener != null) {
                            mListener.OnLoadError(msg.arg1, "[" + msg.arg2 + "]request api error ! " + msg.obj.toString());
                        }
                        break;
                    case ON_LOAD_CANCEL:
                        if (mListener != null) {
                            mListener.OnLoadCanceled(msg.arg1);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * The state is set to running before the work is queued so the stop checks in load start from
     * a running loader; a null listener keeps the one given earlier to setListener.
     */
    public void start(final int reqCode, OnHttpLoaderListener listener) {
        this.setState(STATE_RUNNING);
        if (listener != null) {
            mListener = listener;
        }
        load(reqCode);
    }

    public void setListener(OnHttpLoaderListener listener) {
        mListener = listener;
    }

    /**
     * The request code is ignored; the whole loader is stopped.
     */
    public void stop(int reqCode) {
        stop();
    }

    private void load(final int reqCode) {
        Worker worker = new Worker() {

            @Override
            public void work() {
                HttpURLConnection httpConn = null;
                // Runs on the worker before the start message is posted.
                onPreExecute();
                try {
                    Message startMessage = mHandler.obtainMessage(ON_LOAD_START);
                    startMessage.arg1 = reqCode;
                    startMessage.sendToTarget();

                    String urlStr = onPrepareURL();
                    Logger.log(Logger.DEBUG, TAG, "REQUEST URL: " + urlStr);
                    URL url = new URL(urlStr);
                    httpConn = (HttpURLConnection) url.openConnection();

                    // Any type other than POST or GET falls back to GET, which needs no setup
                    // because it is HttpURLConnection's default method.
                    int conType = onPrepareType();
                    if (conType != POST && conType != GET) {
                        conType = GET;
                    }
                    if (conType == POST) {
                        httpConn.setDoInput(true);
                        httpConn.setDoOutput(true);
                        httpConn.setRequestMethod("POST");
                        httpConn.setUseCaches(false);
                    }

                    Map<String, String> headers = onPrepareHeaders();
                    if (headers != null && headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            httpConn.addRequestProperty(key, headers.get(key));
                            Logger.log(Logger.DEBUG, TAG, "REQUEST ADDED HEADER: \n" + key + "  :  " + headers.get(key));
                        }
                    }

                    // First stop check, made before connect, so a loader stopped by now never
                    // opens the connection.
                    if (isStop()) {
                        Message msg = mHandler.obtainMessage(ON_LOAD_CANCEL);
                        msg.arg1 = reqCode;
                        msg.sendToTarget();
                        return;
                    }

                    // Both limits are 20 seconds; when either expires, the SocketTimeoutException
                    // is reported as ON_LOAD_ERR_TIMEOUT.
                    httpConn.setConnectTimeout(20 * 1000);
                    httpConn.setReadTimeout(20 * 1000);
                    httpConn.connect();

                    // The body is written after connect, and only for POST with non-null content.
                    if (conType == POST) {
                        byte[] data = onPrepareContent();
                        if (data != null) {
                            OutputStream outputStream = httpConn.getOutputStream();
                            outputStream.write(data);
                            outputStream.flush();
                            outputStream.close();
                        }
                    }
                    int statusCode = httpConn.getResponseCode();
                    boolean statusCodeParseResult = onParseStatusCode(statusCode);
                    // HTTP 200 always passes; onParseStatusCode can accept other codes, and any
                    // code refused lands in the else branch as a connection error carrying the
                    // code in its text.
                    if (statusCodeParseResult || statusCode == 200) {

                        onPostExecute();

                        if (isStop()) {
                            Message msg = mHandler.obtainMessage(ON_LOAD_CANCEL);
                            msg.arg1 = reqCode;
                            msg.sendToTarget();
                            return;
                        }

                        InputStream in = httpConn.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The whole body is buffered in memory, read 1024 bytes at a time, before
                        // parsing.
                        byte[] data = new byte[1024];
                        int len = 0;
                        while ((len = in.read(data)) != -1) {
                            byteArrayOutputStream.write(data, 0, len);
                        }

                        T result = onParseResponse(httpConn.getHeaderFields(), byteArrayOutputStream.toByteArray());
                        // A stop during parsing throws the result away and reports a cancel
                        // instead.
                        if (isStop()) {
                            Message msg = mHandler.obtainMessage(ON_LOAD_CANCEL);
                            msg.arg1 = reqCode;
                            msg.sendToTarget();
                            return;
                        }

                        // For example, a subclass that set mApiStatus to 0 produces
                        // ON_LOAD_ERR_API with arg2 0 and its message as obj.
                        if (mApiStatus == API_STATUS_SUCCESS) {
                            Message message = mHandler.obtainMessage(ON_LOAD_FINISH);
                            message.obj = result;
                            message.arg1 = reqCode;
                            message.sendToTarget();
                        } else {
                            Message msg = mHandler.obtainMessage(ON_LOAD_ERR_API);
                            msg.arg1 = reqCode;
                            msg.arg2 = mApiStatus;
                            msg.obj = mApiMessage;
                            msg.sendToTarget();
                            Logger.e(TAG, "[Status Code: " + mApiStatus + "] request api error ! " + mApiMessage);
                        }
                    } else {
                        Message msg = mHandler.obtainMessage(ON_LOAD_ERR_CONNECTION);
                        msg.arg1 = reqCode;
                        msg.obj = "http respond status code is " + statusCode;
                        msg.sendToTarget();
                        Logger.e(TAG, "http respond status code is " + statusCode + " ! url=" + urlStr);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(ON_LOAD_ERR_TIMEOUT);
                    msg.arg1 = reqCode;
                    msg.sendToTarget();
                    Logger.e(TAG, "http connect time out ! " + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(ON_LOAD_ERR_CONNECTION);
                    msg.arg1 = reqCode;
                    msg.obj = e.getLocalizedMessage();
                    msg.sendToTarget();
                    Logger.e(TAG, "http error ! " + e.toString());
                } finally {
                    // Runs on every path inside the try, including the early cancel returns,
                    // before the connection is closed.
                    onFinallyExecute();
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }

            }
        };
        // Hands the worker to TaskManager; start returns without waiting for the request.
        TaskManager.getInstance().run(worker);
    }


}
