package com.obravik.maintzzcf.base.mvp.presenter;

import com.obravik.maintzzcf.base.mvp.view.IBaseView;

/**
 * attachView takes any IBaseView, so the base classes can attach a presenter they only know as
 * IPresenter&lt;*&gt;.
 */
public interface IPresenter<V extends IBaseView> {
    void attachView(IBaseView view);

    void detachView();
}
