/*
 * Callback contract for one request: parseResponse turns the raw response into a value, onSuccess
 * or onError reports it, and onStart and onFinish bracket the call.
 */
package com.lannoro.lib.callback;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;

public abstract class ResponseCallback<T> {
	/**
	 * No-op callback that parses nothing and ignores every result.
	 */
	public static ResponseCallback EMPTY = new ResponseCallback() {
		@Override
		public Object parseResponse(Response response) {
			return null;
		}

		@Override
		public void onError(Throwable t) {

		}

		@Override
		public void onSuccess(Object t) {
		}
	};

	public abstract void onSuccess(T t);

	public abstract void onError(Throwable t);

	public void onStart() {

	}

	public void onFinish() {

	}

	public abstract T parseResponse(Response response) throws IOException, JSONException;
}
