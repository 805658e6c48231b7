/*
 * Builds a POST request; its overrides return PostRequest so chained calls keep the subclass type,
 * and build sends either a raw body or the collected params.
 */
package com.lannoro.lib.request.builder;

import android.support.v4.util.ArrayMap;

import com.lannoro.lib.request2.BaseRequest;

import okhttp3.RequestBody;

public final class PostRequest extends RequestBuilder {

    private RequestBody body;

    @Override
    public RequestBuilder setUrl(String url) {
        // The overrides forward to the Fluent methods, which call the superclass setter directly,
        // so there is no recursion.
        return setUrlFluent(url);
    }

    @Override
    public RequestBuilder setTag(Object tag) {
        return setTagFluent(tag);
    }

    @Override
    public RequestBuilder addParams(ArrayMap<String, String> params) {
        return addParamsFluent(params);
    }

    public PostRequest setUrlFluent(String url) {
        super.setUrl(url);
        return this;
    }

    public PostRequest setTagFluent(Object tag) {
        super.setTag(tag);
        return this;
    }

    public PostRequest addParamsFluent(ArrayMap<String, String> params) {
        super.addParams(params);
        return this;
    }

    @Override
    public BaseRequest build() {
        com.lannoro.lib.request2.PostRequest request;
        // A set body takes precedence, and the params are then ignored.
        if (body != null) {
            request = new com.lannoro.lib.request2.PostRequest(url, tag, body);
        } else {
            request = new com.lannoro.lib.request2.PostRequest(url, tag, params);
        }
        return request.self();
    }
}
