/*
 * Adds a presenter to BaseActivity. It creates and attaches the presenter after the base onCreate,
 * and detaches and clears it before the base onDestroy.
 */
package com.obravik.maintzzcf.base

import android.os.Bundle
import com.obravik.maintzzcf.base.mvp.presenter.IPresenter

abstract class BaseMvpActivity<P : IPresenter<*>?> : BaseActivity() {
    var mPresenter: P? = null
    protected abstract fun initPresenter(): P
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         // This runs after BaseActivity.onCreate has already called initEventAndData, so
         // mPresenter is still null during that setup.
         mPresenter = initPresenter()
        if (mPresenter!=null) mPresenter?.attachView(this)
    }
    override fun onStart() {
        super.onStart()
    }
    override fun onDestroy() {
        // The presenter is detached and nulled before the base teardown cancels the dialog.
        if (mPresenter!=null) {
             mPresenter?.detachView()
            mPresenter=null
        }
        super.onDestroy()
    }
}
