/*
 * Shows a non-cancelable, centered privacy-consent dialog. Its two links open WebViewActivity on
 * the agreement pages, and its two buttons dismiss it before reporting the choice to the callback
 * set through setPrivacyCallback.
 */
package com.obravik.maintzzcf.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.ui.webview.WebViewActivity

class PrivacyDialog(context: Context) : Dialog(context, R.style.dialogstyle) {
    /**
     * Null until setPrivacyCallback is called; in that case the buttons only dismiss the dialog
     * and report nothing.
     */
    private var callback: PrivacyCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Scales the inflated views with the screen-adaptation library; it must run after
        // setContentView so the decor view already holds the layout.
        ScreenAdapterTools.getInstance().loadView(window?.decorView)
        // Back presses and outside touches cannot close the dialog, so the user must tap cancel or
        // confirm.
        setCancelable(false)
        window?.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Clearing the padding and background lets the layout's own shape fill the window in place
        // of the theme's frame.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.background = null
        window?.setGravity(Gravity.CENTER)
        val tvMessage: TextView = findViewById(R.id.tv_message)
        tvMessage.text = context.getString(R.string.welcome_agreement)
        val tvMessage1: TextView = findViewById(R.id.tv_message1)
        tvMessage1.text = context.getString(R.string.welcome_message0)
        val tvMessage2: TextView = findViewById(R.id.tv_message2)
        tvMessage2.text = context.getString(R.string.welcome_message1)
        val tvMessage3: TextView = findViewById(R.id.tv_message3)
        tvMessage3.text = context.getString(R.string.welcome_message2)
        val tvMessage4: TextView = findViewById(R.id.tv_message4)
        tvMessage4.text = context.getString(R.string.welcome_message3)
        val tvAgreement: TextView = findViewById(R.id.tv1_agreement)
        tvAgreement.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", "服务协议")
            // The page address is built from Router.HOST, so both links follow whatever host that
            // constant holds.
            bundle.putString("loadUrl", Router.HOST + "/agreement/agreement/userAgreement.html")
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        val tvAgreement2: TextView = findViewById(R.id.tv2_agreement)
        tvAgreement2.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", "隐私协议")
            bundle.putString(
                "loadUrl",
                Router.HOST + "/agreement/agreement/privacyAgreement.html"
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        val dialogCancel: TextView = findViewById(R.id.dialog_cancel)
        // Dismisses before calling back, so the callback runs with the dialog already closed.
        dialogCancel.setOnClickListener {
            dismiss()
            callback?.cancel()
        }

        val dialogConfirm: TextView = findViewById(R.id.dialog_confirm)
        dialogConfirm.setOnClickListener {
            dismiss()
            callback?.confirm()
        }
    }

    interface PrivacyCallback {
        fun cancel()
        fun confirm()
    }

    fun setPrivacyCallback(callback: PrivacyCallback) {
        this.callback = callback
    }
}
