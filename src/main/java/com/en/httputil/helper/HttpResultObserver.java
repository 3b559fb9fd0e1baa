package com.en.httputil.helper;

import com.en.httputil.entity.BaseResponseEntity;

import io.reactivex.observers.DefaultObserver;

/**
 * The two results RxHttpObserver hands on. Declared in Java so that the presenters' overrides may take the message,
 * the entity and the error code as nullable or not.
 */
public abstract class HttpResultObserver<T> extends DefaultObserver<BaseResponseEntity<T>> {
    public abstract void onCompleted(String msg, T entity);

    public abstract void onError(String error, String code);
}
