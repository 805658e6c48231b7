/*
 * Runs one HTTP call through the shared OkHttp client and routes its outcome to a
 * ResponseCallback. Subclasses only supply buildRequest, starting from the builder preset with url
 * and tag in the constructor. execute either enqueues the call directly, so callbacks run on
 * OkHttp's callback thread, or wraps it in an Observable that subscribes on the io scheduler and
 * delivers on the Android main thread. Both paths call onStart first and end with onFinish after
 * onSuccess or onError, except that a cancelled call gets only onFinish.
 */
package com.lannoro.lib.request2;

import android.util.Log;

import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.callback.ResponseCallback;
import com.lannoro.lib.request.builder.KeyValue;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Request.Builder requestBuilder;
    protected List<KeyValue> params;
    /**
     * When true, failures and non-2xx codes are logged under the "http" tag together with the URL.
     */
    private boolean debug;

    public BaseRequest(String url, Object tag) {
        this(url, tag, null);
    }

    public BaseRequest(String url, Object tag, List<KeyValue> params) {
        // A null url is rejected up front because createBuilder passes it straight to
        // Request.Builder.url.
        if (url == null) throw new IllegalArgumentException("url can't be null");

        this.url = url;
        this.tag = tag;
        this.params = params;
        createBuilder();
    }

    public BaseRequest self() {
        return this;
    }

    public void execute(final ResponseCallback callback) {
        execute(callback, true);
    }

    public void execute(ResponseCallback callback, boolean async) {
        // Substituting the no-op callback lets both paths call onStart and parseResponse
        // unconditionally, so the callback is never null past this point.
        if (callback == null) callback = ResponseCallback.EMPTY;

        if (async) {
            enqueueRx(callback);
        } else {
            enqueueCall(callback);
        }
    }

    protected abstract Request buildRequest();

    private void enqueueCall(final ResponseCallback callback) {
        callback.onStart();
        // Everything in this Callback runs on OkHttp's callback thread, so onSuccess and onError
        // arrive off the main thread.
        HttpManager.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // a cancelled call only finishes the callback, without reporting an error
                if (!call.isCanceled()) {
                    if (debug) Log.e("http", "url >> " + url, e);
                    notifyError(e, callback);
                } else if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only codes in the 2xx range are parsed; any other code closes the body and
                    // reports, for example, "Unexpected code 404" as an IllegalArgumentException.
                    if (response.isSuccessful()) {
                        Object o = callback.parseResponse(response);
                        notifySuccess(o, callback);
                    } else {
                        response.body().close();
                        if (debug) Log.e("http", "url >> " + url + " error code: " + response.code());
                        notifyError(new IllegalArgumentException("Unexpected code " + response.code()), callback);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by parseResponse, such as IOException or JSONException,
                    // are reported the same way as network failures.
                    if (debug) Log.e("http", "url >> " + url, e);
                    notifyError(e, callback);
                }
            }
        });
    }

    private void enqueueRx(final ResponseCallback callback) {
        callback.onStart();
        // Parsing still happens on OkHttp's callback thread inside this Observable; only delivery
        // of the parsed value moves to the main thread through observeOn.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                HttpManager.getInstance().getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // a cancelled call only finishes the callback and unsubscribes
                        if (call.isCanceled()) {
                            if (callback != null) callback.onFinish();
                            subscriber.unsubscribe();
                        } else {
                            if (debug) Log.e("http", "url >> " + url, e);
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful()) {
                                Object o = callback.parseResponse(response);
                                subscriber.onNext(o);
                            } else {
                                response.body().close();
                                if (debug)
                                    Log.e("http", "url >> " + url + " error code: " + response.code());
                                subscriber.onError(new IllegalArgumentException("Unexpected code " + response.code()));
                            }
                        } catch (Exception e) {
                            if (debug) Log.e("http", "url >> " + url, e);
                            subscriber.onError(e);
                        }
                        // TagSubscriber's onCompleted does nothing, so onFinish comes only from
                        // notifySuccess or notifyError.
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TagSubscriber<Object>(tag) {
            @Override
            public void onError(Throwable t) {
                HttpManager.getInstance().removeSubscription(this);
                notifyError(t, callback);
            }

            @Override
            public void onNext(Object o) {
                HttpManager.getInstance().removeSubscription(this);
                notifySuccess(o, callback);
            }

            @Override
            public void onStart() {
                HttpManager.getInstance().addSubscription(this);
            }
        });
    }

    private void createBuilder() {
        // The tag set here becomes the OkHttp request tag, and this single builder is reused by
        // buildRequest on every execution.
        requestBuilder = new Request.Builder().url(url).tag(tag);
    }

    /**
     * onFinish must keep following onError here, since the callback relies on it to close the
     * start/finish pair.
     */
    private void notifyError(Throwable ex, ResponseCallback listener) {
        if (listener != null) {
            listener.onError(ex);
            listener.onFinish();
        }
    }

    private void notifySuccess(Object o, ResponseCallback callback) {
        if (callback != null) {
            callback.onSuccess(o);
            callback.onFinish();
        }
    }
}
