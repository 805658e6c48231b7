package com.lannoro.sigma.mail.remind;

/**
 * Result callback with a required onSuccess and optional empty start, error and finish hooks.
 */
public abstract class MailCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(Throwable v) {

    }

    public void onStart() {

    }

    public void onFinish() {

    }
}
