package com.obravik.maintzzcf.base.mvp.view;

import com.obravik.maintzzcf.widget.dialog.LoadingDialog;

/**
 * What every screen offers its presenter: results tagged with the request's code, errors as text,
 * and the loading dialog.
 */
public interface IBaseView {
    void showResult(Object result);

    void showResult(Object result, String code);

    void showError(String errorMessage);

    LoadingDialog getDialog();

    LoadingDialog getDialog(String title);

    LoadingDialog getDialog(boolean cancel);

    void setDialog(LoadingDialog dialog);
}
