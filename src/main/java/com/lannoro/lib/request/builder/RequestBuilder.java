/*
 * Collects URL, tag and key/value params for a request through chained setters; subclasses turn
 * them into a request in build.
 */
package com.lannoro.lib.request.builder;

import android.support.v4.util.ArrayMap;

import com.lannoro.lib.request2.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RequestBuilder {

    protected String url;

    protected Object tag;

    protected List<KeyValue> params;

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder addParams(ArrayMap<String, String> params) {
        // Params accumulate across calls in insertion order; repeated keys are kept, not replaced.
        if (this.params == null)
            this.params = new ArrayList<>();
        for (Map.Entry<String, String> item : params.entrySet()) {
            this.params.add(new KeyValue(item.getKey(), item.getValue()));
        }
        return this;
    }

    public abstract BaseRequest build();

    protected String buildUrl(String url, List<KeyValue> params) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?");
        for (final KeyValue kv : params) {
            builder.append(kv.getKey())
                    .append("=")
                    .append(kv.getValue())
                    .append("&");
        }
        // Keys and values are appended verbatim. Example: '/search' with q=x and page=2 gives
        // '/search?q=x&page=2&', and the trailing '&' is cut. An empty list leaves '/search?', so
        // the '?' is cut instead.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

}
