/*
 * Builds a GET request, folding any collected params into the URL query before creating it.
 */
package com.lannoro.lib.request.builder;

import com.lannoro.lib.request2.BaseRequest;

public final class GetRequest extends RequestBuilder {

    @Override
    public BaseRequest build() {
        if (params != null) url = buildUrl(url, params);
        return new com.lannoro.lib.request2.GetRequest(url, tag).self();
    }

}
