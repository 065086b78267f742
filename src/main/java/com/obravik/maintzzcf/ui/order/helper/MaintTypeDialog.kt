/*
 * Bottom sheet that closes on any tap and reports the chosen maintenance type to one listener as a
 * position. The constructor stores orderType, and onCreate reads it once to hide rows. After that
 * the window is pinned full width at the bottom and each row is wired to onClick.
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
 * Bottom sheet for the maintenance type: 0 维修, 1 保养, 2 维保. Facilities (orderType 1) are only
 * repaired, so they are offered 维修 alone. Cancel just closes.
 */
class MaintTypeDialog : Dialog, View.OnClickListener {

    // 0 车辆, 1 其他资产
    private var orderType = 0
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * orderType is read only in onCreate, so changing it after the dialog is first shown has no
     * effect.
     */
    constructor(context: Context, orderType: Int) : super(context, R.style.dialogstyle) {
        this.orderType = orderType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_maint_type)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
        }

        val tvRepair = findViewById<TextView>(R.id.tv_repair)
        val tvMaintain = findViewById<TextView>(R.id.tv_maintain)
        val tvBoth = findViewById<TextView>(R.id.tv_repair_maintain)
        // Only orderType 1 hides rows; any other value, such as 0, shows all three types.
        if (orderType == 1) {
            tvMaintain.visibility = View.GONE
            tvBoth.visibility = View.GONE
        }
        // The hidden rows still get listeners, but a GONE view takes no taps, so a facility can
        // only report 0.
        tvRepair.setOnClickListener(this)
        tvMaintain.setOnClickListener(this)
        tvBoth.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        dismiss()
        // tv_cancel matches no branch, so cancel only dismisses and the listener is not called,
        // unlike MaintDeviceTypeDialog.
        when (v?.id) {
            R.id.tv_repair -> onItemClickListener?.onItemClick(0)
            R.id.tv_maintain -> onItemClickListener?.onItemClick(1)
            R.id.tv_repair_maintain -> onItemClickListener?.onItemClick(2)
        }
    }

    /**
     * A later call replaces the earlier listener; without one, every tap just closes the sheet.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
