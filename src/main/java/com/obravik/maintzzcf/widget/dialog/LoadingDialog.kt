/*
 * Shows a modal loading indicator made of a spinning image and a message line. The message is kept
 * in messageStr. It is written into the text view in onCreate and again on every show(), so a
 * setTitle call appears the next time the dialog is shown. The rotation animation is loaded once
 * in onCreate, started in onStart and cleared in onStop, so it runs only while the dialog is on
 * screen.
 */
package com.obravik.maintzzcf.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.blankj.utilcode.util.StringUtils
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R

/**
 * description 带标题的Loading对话框
 */
class LoadingDialog : AppCompatDialog {
    private var ivLoading: ImageView? = null
    private var titleTextView: TextView? = null
    private var operatingAnim: Animation? = null
    private var messageStr: String = ""

    constructor(context: Context?) : super(context, R.style.dialogstyle) {
        messageStr = context?.getString(R.string.dialog_loading).toString()
    }

    constructor(context: Context?, message: String) : super(
        context,
        R.style.dialogstyle
    ) {
        messageStr = context?.getString(R.string.dialog_loading).toString()
        messageStr = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)

        // Adapts the inflated view tree to the screen, so it has to come after setContentView,
        // once the decor view holds the layout.
        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        ivLoading = findViewById<ImageView>(R.id.iv_loding)
        titleTextView = findViewById<TextView>(R.id.loading_text)?.apply { this.text = messageStr }

        operatingAnim =
            AnimationUtils.loadAnimation(context, R.anim.anim_rotate_dialog)
        // A linear interpolator keeps the rotation at a constant speed, so repeated turns join
        // without speeding up or slowing down.
        operatingAnim?.apply { this.interpolator = LinearInterpolator() }

        // Touches outside the dialog do not dismiss it, so the indicator stays up until code
        // dismisses it.
        this.setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        if (ivLoading != null) {
            ivLoading?.apply { this.startAnimation(operatingAnim) }
        }
    }

    override fun onStop() {
        super.onStop()
        if (ivLoading != null) {
            ivLoading?.apply { this.clearAnimation() }
        }
    }

    fun setTitle(message: String?) {
        this.messageStr = message!!
    }

    override fun show() {
        super.show()
        // If the message is empty, the text view keeps whatever text it showed before instead of
        // being blanked.
        if (titleTextView != null && !StringUtils.isEmpty(messageStr)) {
            titleTextView!!.text = messageStr
        }
    }
}
