/*
 * Shows a title and a text, given to the constructor, in a centred card with side padding.
 * onCreate sets both texts and tv_close dismisses the card.
 */
package com.obravik.maintzzcf.ui.order.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import android.view.WindowManager

import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R

/**
 * Centred dialog that shows a titled text in full, e.g. the fault description or the repair
 * reason, which their rows only show cut short.
 */
class RemarkDialog : Dialog {

    private var title: String = ""
    /**
     * Nullable so callers can pass a missing text, which onCreate shows as empty.
     */
    private var content: String? = null

    constructor(context: Context, title: String, content: String?) : super(
        context,
        R.style.dialogstyle
    ) {
        this.title = title
        this.content = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remark)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(60, 0, 60, 0)
            setGravity(Gravity.CENTER)
        }

        findViewById<TextView>(R.id.tv_title).text = title
        // A null content shows an empty body under the title, not the text "null".
        findViewById<TextView>(R.id.tv_content).text = content ?: ""
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
    }
}
