/*
 * Shows the app version and sends the user to three agreement pages or the phone dialer.
 * initEventAndData fills in the version and makes the activity the click listener for four text
 * views. onWidgetClick then branches on the view id. Each link case builds a Bundle with a page
 * title and a URL made from Router.HOST plus a fixed path, and passes it to readyGo with
 * WebViewActivity. The phone case dials the number the view shows. The presenter-style callbacks
 * are left empty.
 */
package com.obravik.maintzzcf.ui.main.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PhoneUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseActivity
import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.ui.webview.WebViewActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initEventAndData() {
        // The version name comes from the installed package at runtime and follows the fixed label
        // text.
        tv_version.text = "版本号：${AppUtils.getAppVersionName()}"
        // The same listener object serves all four views, so any new clickable view needs both a
        // registration here and a case in onWidgetClick.
        tv_use.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_account.setOnClickListener(this)
        tv_phone.setOnClickListener(this)
    }

    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.tv_use -> {
                // All three link cases use the same two keys, title and loadUrl, so changing
                // Router.HOST moves every agreement page at once.
                val bundle = Bundle()
                bundle.putString("title", "隐私协议")
                bundle.putString("loadUrl", Router.HOST+"/agreement/agreement/privacyAgreement.html")
                readyGo(WebViewActivity::class.java, bundle)
            }
            R.id.tv_register -> {
                val bundle = Bundle()
                bundle.putString("title", "服务协议")
                bundle.putString("loadUrl", Router.HOST+"/agreement/agreement/userAgreement.html")
                readyGo(WebViewActivity::class.java, bundle)
            }

            R.id.tv_account -> {
                val bundle = Bundle()
                bundle.putString("title", "注销账号")
                bundle.putString("loadUrl", Router.HOST+"/agreement/agreement/cancellationAgreement.html")
                readyGo(WebViewActivity::class.java, bundle)
            }
            R.id.tv_phone ->{
                // The dialer gets whatever text the view currently displays, so the layout text
                // must stay a plain dialable number.
                PhoneUtils.dial(tv_phone.text.toString())
            }
        }
    }
    override fun getStatusBarView(): View {
        return gradient_view
    }

    override fun isStart() {
    }

    override fun showResult(result: Any?) {
    }

    override fun showError(errorMessage: String) {
    }

    override fun showResult(result: Any?, code: String) {
    }
}
