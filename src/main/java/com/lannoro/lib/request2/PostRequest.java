/*
 * Sends a POST whose body is either the RequestBody given to the constructor or a form encoding of
 * the key-value params.
 */
package com.lannoro.lib.request2;

import com.lannoro.lib.request.builder.KeyValue;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PostRequest extends BaseRequest {
    private RequestBody body;

    public PostRequest(String url, Object tag, List<KeyValue> params) {
        super(url, tag, params);
    }

    public PostRequest(String url, Object tag, RequestBody body) {
        super(url, tag);
        this.body = body;
    }

    @Override
    protected Request buildRequest() {
        return requestBuilder.post(buildBody()).build();
    }

    private RequestBody buildBody() {
        // An explicit body wins; otherwise a null or empty params list yields an empty form body,
        // and repeated keys are each added.
        if (body != null) {
            return body;
        }

        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (KeyValue map : params) {
                builder.add(map.getKey(), map.getValue());
            }
        }
        return builder.build();
    }
}
