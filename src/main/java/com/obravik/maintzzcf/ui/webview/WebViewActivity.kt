package com.obravik.maintzzcf.ui.webview

import android.view.View
import android.webkit.WebViewClient
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseActivity
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows one page: extra "title" goes in the title bar, extra "loadUrl" is loaded in the WebView.
 */
class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun getStatusBarView(): View? {
        return findViewById<TitleBar>(R.id.auto_toolbar)
    }

    override fun initEventAndData() {
        auto_toolbar.setTitle(intent.getStringExtra("title"))
        // Links open inside this WebView, not in a browser.
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(intent.getStringExtra("loadUrl") ?: "")
    }

    override fun onWidgetClick(view: View?) {
    }

    override fun isStart() {
    }

    override fun showResult(result: Any?) {
    }

    override fun showResult(result: Any?, code: String) {
    }

    override fun showError(errorMessage: String) {
    }
}
