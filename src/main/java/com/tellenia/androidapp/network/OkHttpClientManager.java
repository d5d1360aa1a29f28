/*
 * Runs HTTP requests on OkHttp's background threads and posts each outcome through a main-looper
 * Handler. getAsyn and postAsyn build a request for deliverResult, which converts the body to the
 * callback's type argument. downloadAsyn streams the body to a file and reports progress and the
 * final path. Each failure, a non-2xx status included, reaches onError through sendFailedCallback.
 */
package com.tellenia.androidapp.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Asynchronous HTTP calls; every callback runs on the main thread.
 */
public class OkHttpClientManager {
    /**
     * Created lazily by getInstance, so every call shares one OkHttpClient, Handler and Gson.
     */
    private static OkHttpClientManager mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so Runnables posted from OkHttp's threads run on the UI thread.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public static void getAsyn(String url, ResultCallback<?> callback) {
        getInstance().deliverResult(new Request.Builder().url(url).build(), callback);
    }

    public static void postAsyn(String url, ResultCallback<?> callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings; for example, {idCard=null} is posted as
            // "idCard=".
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        getInstance().deliverResult(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    /**
     * Saves the answer as destFileDir plus the url's file name, reporting progress, and answers
     * the saved file's path.
     */
    public void downloadAsyn(final String url, final String destFileDir, final CallBack<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                // The local name is the text after the url's last slash: a url ending in
                // "/files/app.apk" saves as "app.apk", and with no slash lastIndexOf gives -1, so
                // the whole url is used.
                File file = new File(destFileDir, url.substring(url.lastIndexOf('/') + 1));
                byte[] buf = new byte[2048];
                int sum = 0;
                int len;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The declared body length cast to int; it is -1 when the length is unknown,
                    // and onProgress receives it unchanged.
                    final int total = (int) response.body().contentLength();
                    try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // A fresh final copy for each chunk, so each posted Runnable reports
                            // the count at the time it was made.
                            final int progress = sum;
                            // One progress post per read of up to 2048 bytes; for a 5000-byte
                            // body, for example, the posts report 2048, 4096 and 5000.
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(total, progress);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A failed read or a non-2xx status ends here, so onResponse is never posted.
                    sendFailedCallback(request, e, callback);
                    return;
                }
                final String path = file.getAbsolutePath();
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(path);
                    }
                });
            }
        });
    }

    private void deliverResult(final Request request, final ResultCallback<?> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String string = response.body().string();
                    // A String callback gets the raw body, and any other type argument is parsed
                    // by Gson; ResultCallback<MeunInfo>, for example, yields a MeunInfo.
                    final Object result = callback.mType == String.class ? string : mGson.fromJson(string, callback.mType);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.deliver(result);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // Catching RuntimeException as well lets a Gson parse error reach onError
                    // instead of escaping on OkHttp's thread.
                    sendFailedCallback(request, e, callback);
                }
            }
        });
    }

    /**
     * Takes Object because both callback kinds share this path; anything that is not a
     * ResultCallback is cast to CallBack.
     */
    private void sendFailedCallback(final Request request, final Exception e, final Object callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof ResultCallback) {
                    ((ResultCallback<?>) callback).onError(request, e);
                } else {
                    ((CallBack<?>) callback).onError(request, e);
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // Reads T from the anonymous subclass: new ResultCallback<String>() {...}, for
            // example, gives String.class. The callback must be such a subclass with a concrete
            // type argument, or this cast fails.
            mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        /**
         * The cast is unchecked, but deliverResult passes only the raw String or a Gson result
         * built for mType.
         */
        @SuppressWarnings("unchecked")
        void deliver(Object result) {
            onResponse((T) result);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public interface CallBack<T> {
        void onError(Request request, Exception e);

        void onResponse(T response);

        void onProgress(int maxProgress, int progress);
    }
}
