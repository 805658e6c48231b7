/*
 * Rx subscriber that carries the request tag and treats completion as a no-op, leaving values and
 * errors to subclasses.
 */
package com.lannoro.lib.request2;

import rx.Subscriber;

public abstract class TagSubscriber<T> extends Subscriber<T> {
    private Object tag;

    public TagSubscriber(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void onCompleted() {

    }
}
