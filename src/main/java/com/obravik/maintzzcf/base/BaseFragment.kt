/*
 * Base fragment with a fixed lifecycle order. onCreateView inflates bindLayout and onViewCreated
 * passes arguments to initData. onActivityCreated then creates the dialog and presenter and runs
 * initView and doBusiness. The presenter is attached in every onStart and detached in
 * onDestroyView. Hidden state is saved and reapplied after recreation, and clicks within 200 ms of
 * the last accepted one are dropped.
 */
package com.obravik.maintzzcf.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import com.trello.rxlifecycle2.components.support.RxFragment
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseFragmentView
import com.obravik.maintzzcf.base.mvp.view.IBaseView
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

@SuppressLint("Registered")
abstract class BaseFragment<P : IPresenter<*>?> : RxFragment(), IBaseFragmentView,IBaseView{
    /**
     * 上次点击时间
     */
    private var lastClick:Long=0
    private var dialog: LoadingDialog?=null
    private var isStart=true
    /**
     * Bundle key holding the isHidden flag between onSaveInstanceState and onCreate.
     */
    private val stateSaveIsHidden="STATE_SAVE_IS_HIDDEN"
    var mPresenter: P? = null
    private var mContentView: View? = null

    protected abstract fun initPresenter(): P
    /**
     * On recreation, the saved hidden flag is reapplied so a fragment that was hidden does not
     * reappear over its siblings.
     */
    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val isHidden = savedInstanceState.getBoolean(stateSaveIsHidden)
            val ft = getFragmentManager()?.beginTransaction()
            if (isHidden) {
                ft?.hide(this)
            } else {
                ft?.show(this)
            }
            ft?.commitAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        setBaseView(inflater, bindLayout())
        return mContentView
    }
    /**
     * 绑定布局
     */
    private fun setBaseView(
        inflater: LayoutInflater?,
        @LayoutRes layoutId: Int
    ) {
        // A layout id of zero or less leaves mContentView null, so onCreateView returns null and
        // the fragment has no view.
        if (layoutId <= 0) {
            return
        }
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against a container.
        mContentView = inflater?.inflate(layoutId, null)
        ScreenAdapterTools.getInstance().loadView(mContentView)
    }
    override fun onViewCreated(view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(arguments)
    }

    /**
     * Order here: dialog, then presenter, then initView, then doBusiness. The presenter is only
     * attached later, in onStart.
     */
    @CallSuper
    override fun onActivityCreated(@Nullable savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setDialog(LoadingDialog(context))
        mPresenter = initPresenter()
        initView(savedInstanceState, mContentView)
        doBusiness()
    }

    override fun onDestroyView() {
        // Detaching the content view from its parent lets the fragment manager drop it cleanly
        // before the next onCreateView inflates a new one.
        if (mContentView?.parent is ViewGroup) {
           val parent =mContentView?.parent as ViewGroup
            parent.removeView(mContentView)
        }
        super.onDestroyView()
        // The presenter is detached with the view, and the next onStart attaches it again.
        mPresenter?.detachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        getDialog()?.cancel()
        mContentView = null
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Attaching happens on every start, after the presenter was created in onActivityCreated.
        mPresenter?.attachView(this)
        if (isStart) {
            isStart=false
            isStart()
        }
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(stateSaveIsHidden, isHidden)
    }
    /**
     * A click is fast if it comes under 200 ms after the last accepted one, and only accepted
     * clicks update lastClick. For example, clicks at 1000, 1150 and 1250 ms are accepted, dropped
     * and accepted. Since lastClick starts at 0, the first click is always accepted.
     */
    private val isFastClick: Boolean
        get() {
            val now = System.currentTimeMillis()
            if (now - lastClick >= 200) {
                lastClick = now
                return false
            }
            return true
        }

    override fun onClick(v: View) {
        if (!isFastClick) {
            onWidgetClick(v)
        }
    }
    /**
     * 查控件
     */
    fun <T: View?> findViewById(@IdRes id: Int) = mContentView?.findViewById<T>(id)

    override fun getDialog():LoadingDialog?{
        return dialog
    }
    override fun setDialog(dialog: LoadingDialog?){
        this.dialog=dialog
    }

     override fun getDialog(cancel:Boolean): LoadingDialog? {
         getDialog()?.setCanceledOnTouchOutside(cancel)
        return getDialog()
    }
    override fun getDialog(title:String): LoadingDialog? {
        getDialog()?.setTitle(title)
        return getDialog()
    }
    fun readyGo(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
    }

    protected fun readyGo(
        clazz: Class<*>,
        bundle: Bundle?
    ) {
        val intent = Intent(context, clazz)
        if (bundle!=null) intent.putExtras(bundle)
        startActivity(intent)
    }
}
