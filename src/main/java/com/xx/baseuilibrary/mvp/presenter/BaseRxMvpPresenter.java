package com.xx.baseuilibrary.mvp.presenter;

import com.en.httputil.helper.RxHttpObserver;
import com.xx.baseuilibrary.mvp.BaseMvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter whose requests (attachObserver) are cancelled when the view detaches. The presenters read the model and
 * the view as the fields model and view.
 */
public abstract class BaseRxMvpPresenter<M, V extends BaseMvpView> extends BaseMvpPresenter<M, V> {
    protected M model;
    protected V view;
    private final List<RxHttpObserver<?>> observers = new ArrayList<>();

    public BaseRxMvpPresenter() {
        model = getModel();
    }

    @Override
    protected abstract M createModel();

    @Override
    public void attachView(V view) {
        super.attachView(view);
        this.view = view;
    }

    public void attachObserver(RxHttpObserver<?> observer) {
        observers.add(observer);
    }

    @Override
    public void detachView() {
        super.detachView();
        view = null;
        for (RxHttpObserver<?> observer : observers) {
            observer.doCancel();
        }
        observers.clear();
    }
}
