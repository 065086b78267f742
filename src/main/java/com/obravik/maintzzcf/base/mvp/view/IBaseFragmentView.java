package com.obravik.maintzzcf.base.mvp.view;

import android.os.Bundle;
import android.view.View;

/**
 * The steps BaseFragment runs, in this order: bindLayout, initData, initView, doBusiness, isStart.
 */
public interface IBaseFragmentView extends View.OnClickListener {
    int bindLayout();

    void initData(Bundle bundle);

    void initView(Bundle savedInstanceState, View contentView);

    void doBusiness();

    /**
     * Runs on the first onStart only.
     */
    void isStart();

    void onWidgetClick(View view);
}
