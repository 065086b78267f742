/*
 * Base activity that runs a fixed setup sequence in onCreate. It sets the layout, adapts it to the
 * screen, reads the bundle, optionally tints the status bar, creates the loading dialog and then
 * calls initEventAndData. isStart runs once on the first onStart. Clicks go through a double-click
 * filter before onWidgetClick. The dialog created in onCreate is cancelled in onDestroy.
 */
package com.obravik.maintzzcf.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.view.IBaseActivityView
import com.obravik.maintzzcf.base.mvp.view.IBaseView
import com.obravik.maintzzcf.ui.GlobalApp
import com.obravik.maintzzcf.utils.NoDoubleClickUtils
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

@SuppressLint("Registered")
abstract class BaseActivity : RxAppCompatActivity(), IBaseView, IBaseActivityView {
    private var dialog: LoadingDialog?=null
    private var isStart=true



    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher MAIN intent that arrives when this activity is not the task root finishes at
        // once. This keeps a second copy from opening on top of an existing task.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        // Any exception during setup is printed and swallowed, so the activity stays open even if
        // it is only partly set up.
        try {
            setContentView(getLayoutId())
            // This runs after setContentView so the decor view already holds the inflated layout.
            ScreenAdapterTools.getInstance().loadView(window.decorView)
            getBundle(savedInstanceState)
            val statusBarView = getStatusBarView()
            // The status bar is tinted and padded only when a subclass returns a view.
            statusBarView?.let {
                BarUtils.setStatusBarColor(this, ContextCompat.getColor(GlobalApp.instance,R.color.color_main))
                BarUtils.addMarginTopEqualStatusBarHeight(it)
            }


            // The dialog exists before initEventAndData, so subclass setup can use getDialog.
            setDialog(LoadingDialog(this))
            initEventAndData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag makes isStart run only on the first onStart of this instance, not on later
        // returns to the foreground.
        if (isStart) {
            isStart=false
            try {
                 isStart()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getDialog()?.cancel()
    }

    fun readyGo(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun readyGo(
        clazz: Class<*>,
        bundle: Bundle?
    ) {
        val intent = Intent(this, clazz)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivity(intent, bundle)
    }

    open fun getBundle(bundle: Bundle?) {}
    override fun getDialog():LoadingDialog?{
        return dialog
    }
    override fun setDialog(dialog: LoadingDialog?){
        this.dialog=dialog
    }
    override fun getDialog(title:String): LoadingDialog? {
        getDialog()?.setTitle(title)
        return getDialog()
    }

    override fun getDialog(cancel:Boolean): LoadingDialog? {
        getDialog()?.setCanceledOnTouchOutside(cancel)
        return getDialog()
    }

    /**
     * A default Configuration is applied on every call, so the system font scale and similar user
     * settings never reach this activity's resources.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    /**
     * onWidgetClick is called only when NoDoubleClickUtils does not report a double click.
     */
    override fun onClick(v: View) {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            onWidgetClick(v)
        }
    }
}
