/*
 * Process-wide HTTP entry point: a lazily created singleton owns one OkHttpClient and a list of
 * TagSubscribers so that requests can be cancelled by tag, while static helpers start request
 * builders and run a progress-reporting download. cancel works on both the subscriber list and the
 * client's dispatcher, so one tag stops both kinds of work. addSubscription and removeSubscription
 * keep the list in step, and all three lock it.
 */
package com.lannoro.lib.request;

import com.lannoro.lib.request.builder.GetRequest;
import com.lannoro.lib.request.builder.PostRequest;
import com.lannoro.lib.request2.TagSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class HttpManager {

    private static HttpManager instance;

    private OkHttpClient okHttpClient;

    private final List<TagSubscriber> subscriptions = new ArrayList<>();

    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        okHttpClient = builder.build();
    }

    public static HttpManager getInstance() {
        // Double-checked: the unlocked check skips locking once the instance exists, and the
        // locked check stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs synchronously on the calling thread with a fresh client rather than the shared one; its
     * network interceptor swaps each response body for a ProgressResponseBody. A non-2xx response
     * is closed and turned into an IOException; otherwise the body goes to listener.onResponse,
     * and progress callbacks fire as that method reads it.
     */
    public static void download(String url, final ProgressListener listener) throws IOException {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse
                        .newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        }).build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        listener.onResponse(response.body());
    }

    public static GetRequest newGetRequest() {
        return new GetRequest();
    }

    public static PostRequest newPostRequest() {
        return new PostRequest();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Stops everything carrying tag: matching subscribers are unsubscribed and dropped from the
     * list, then queued and running OkHttp calls whose request tag equals it are cancelled.
     * Matching calls tag.equals, so tag must not be null.
     */
    public void cancel(Object tag) {
        if (okHttpClient == null) return;
        synchronized (subscriptions) {
            if (subscriptions.size() > 0) {
                // Removing through the iterator lets entries be dropped mid-loop without a
                // ConcurrentModificationException.
                Iterator<TagSubscriber> it = subscriptions.iterator();
                while (it.hasNext()) {
                    TagSubscriber subscription = it.next();
                    if (tag.equals(subscription.getTag())) {
                        subscription.unsubscribe();
                        it.remove();
                    }
                }
            }
        }
        // Also cancel plain OkHttp calls carrying this tag
        if (okHttpClient.dispatcher().queuedCallsCount() > 0) {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
        if (okHttpClient.dispatcher().runningCallsCount() > 0) {
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    public void addSubscription(TagSubscriber subscription) {
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
    }

    public void removeSubscription(TagSubscriber subscription) {
        synchronized (subscriptions) {
            subscriptions.remove(subscription);
        }
    }

    public interface ProgressListener {

        void onProgress(long bytesRead, long contentLength, boolean done);

        void onResponse(ResponseBody body) throws IOException;

    }

    /**
     * Wraps a response body so that every read through its source reports cumulative progress to
     * the listener.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is built once and cached, so repeated source() calls share one
            // byte count.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesReadTag = super.read(sink, byteCount);
                    // read returns -1 at end of stream, which adds nothing to the count and sets
                    // done. Example: with contentLength 1000 and reads of 600 then 400, the
                    // listener gets (600,1000,false), (1000,1000,false), then (1000,1000,true).
                    // contentLength is -1 when the length is unknown.
                    bytesRead += bytesReadTag != -1 ? bytesReadTag : 0;
                    listener.onProgress(bytesRead, responseBody.contentLength(), bytesReadTag == -1);
                    return bytesReadTag;
                }
            };
        }
    }

}
