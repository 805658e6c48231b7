/*
 * Reads the entire response body into one String, which parseResponse hands to onSuccess; an I/O
 * failure while reading propagates as IOException.
 */
package com.lannoro.lib.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringResponseCallback extends ResponseCallback {
    @Override
    public Object parseResponse(Response response) throws IOException {
        return parseString(response);
    }

    public final String parseString(Response response) throws IOException {
        return response.body().string();
    }
}
