/*
 * Gives RxJava subscribers empty completion, error and item callbacks, so an error reaching a
 * subclass that does not override onError is silently dropped.
 */
package com.web.browser.utils;

import rx.Subscriber;

/**
 * Subscriber whose callbacks do nothing; subclasses override only those they need.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
