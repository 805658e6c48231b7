package com.lannoro.lib.request.builder;

/**
 * One request parameter: RequestBuilder puts them in the query string, PostRequest in a form body.
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
