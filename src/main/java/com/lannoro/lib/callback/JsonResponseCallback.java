/*
 * Reads the whole response body as text and parses it into a JSONObject, which parseResponse hands
 * to onSuccess; malformed JSON raises JSONException to the caller.
 */
package com.lannoro.lib.callback;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback extends ResponseCallback {
    @Override
    public Object parseResponse(Response response) throws IOException, JSONException {
        return parseJson(response);
    }

    public final JSONObject parseJson(Response response) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject(response.body().string());
        return jsonObject;
    }
}
