/*
 * Sends a GET built from the base builder's url and tag, with no body or parameters.
 */
package com.lannoro.lib.request2;

import okhttp3.Request;

public final class GetRequest extends BaseRequest {

    public GetRequest(String url, Object tag) {
        super(url, tag);
    }

    @Override
    protected Request buildRequest() {
        return requestBuilder.build();
    }
}
