package com.obravik.maintzzcf.base.mvp.view;

import android.view.View;

/**
 * The steps BaseActivity runs: layout, status bar view, setup, first start and filtered clicks.
 */
public interface IBaseActivityView extends View.OnClickListener {
    int getLayoutId();

    /**
     * The view padded below the status bar, or null to leave the status bar alone.
     */
    View getStatusBarView();

    void initEventAndData();

    /**
     * Runs on the first onStart only.
     */
    void isStart();

    void onWidgetClick(View view);
}
