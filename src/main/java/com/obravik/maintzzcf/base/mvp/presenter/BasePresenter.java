package com.obravik.maintzzcf.base.mvp.presenter;

import com.obravik.maintzzcf.base.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so a presenter whose request outlives the screen does not keep it alive.
 */
public class BasePresenter<V extends IBaseView> implements IPresenter<V> {
    private WeakReference<V> viewRef;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView(IBaseView view) {
        viewRef = new WeakReference<>((V) view);
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
