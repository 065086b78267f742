/*
 * Bottom sheet that closes on any tap and reports the tapped row to one listener as a position.
 * onCreate inflates the layout, scales it, and pins the window full width at the bottom. It then
 * wires all three rows to onClick, which maps each view id to its position.
 */
package com.obravik.maintzzcf.ui.order.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R

/**
 * Bottom sheet for the device category: 0 车辆, 1 其他资产, 2 取消. Cancel is reported too, as
 * position 2.
 */
class MaintDeviceTypeDialog : Dialog, View.OnClickListener {

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * The style is passed to the Dialog constructor, so it is fixed before the window exists.
     */
    constructor(context: Context) : super(context, R.style.dialogstyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_maint_device_type)

        // Scales the inflated views for the screen before the window is sized.
        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Clears the window's padding so the sheet reaches both screen edges.
            decorView?.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
        }

        findViewById<TextView>(R.id.tv_vehicle).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_other).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    /**
     * Dismisses first, so the sheet closes even when no listener has been set; an id outside the
     * three rows reports nothing.
     */
    override fun onClick(v: View?) {
        dismiss()
        when (v?.id) {
            R.id.tv_vehicle -> onItemClickListener?.onItemClick(0)
            R.id.tv_other -> onItemClickListener?.onItemClick(1)
            R.id.tv_cancel -> onItemClickListener?.onItemClick(2)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
