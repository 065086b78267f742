/*
 * Shows past orders of one vehicle or facility in a centred card that tv_close dismisses. The
 * constructor keeps the equipment type and the rows. onCreate turns the type into a mileage flag
 * for a private adapter, and the adapter uses that flag to decide for every row whether the
 * mileage line is visible.
 */
package com.obravik.maintzzcf.ui.order.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.LogInfoListAdapter
import com.obravik.maintzzcf.bean.HistoryRepairBean

/**
 * The repair history of a vehicle or facility: one row per past order. equipmentType "2"
 * (facility) hides the mileage, which facilities do not have; any other value shows it.
 */
class RepairHistoryDialog : Dialog {

    private var equipmentType: String = ""
    /**
     * Handed to the adapter once, in onCreate.
     */
    private var list: ArrayList<HistoryRepairBean.RowsBean>

    constructor(
        context: Context,
        equipmentType: String,
        list: ArrayList<HistoryRepairBean.RowsBean>
    ) : super(context, R.style.dialogstyle) {
        this.equipmentType = equipmentType
        this.list = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_repair_history)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(60, 0, 60, 0)
            setGravity(Gravity.CENTER)
        }

        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            // Only the exact text "2" hides mileage; for example "1" or an empty type gives
            // showMileage true.
            adapter = RepairHistoryAdapter(equipmentType != "2").apply { setList(list) }
        }
    }

    /**
     * The flag is fixed per adapter, so every row in one dialog either shows or hides mileage.
     */
    private class RepairHistoryAdapter(val showMileage: Boolean) :
        BaseQuickAdapter<HistoryRepairBean.RowsBean, BaseViewHolder>(R.layout.item_repair_history) {
        override fun convert(holder: BaseViewHolder, item: HistoryRepairBean.RowsBean) {
            holder.setText(R.id.tv_order_num, "单号：${item.maintainOrderNum ?: ""}")
            // Uses the same type-name mapping as the order list rows.
            holder.setText(R.id.tv_maintain_type, LogInfoListAdapter.maintainTypeName(item.maintainType))
            holder.setText(R.id.tv_enter_time, "进厂时间：${item.enterTime ?: ""}")
            val tvMileage = holder.getView<TextView>(R.id.tv_mileage)
            // Both branches set visibility, so a recycled row never keeps the state left by an
            // earlier item.
            if (showMileage) {
                tvMileage.visibility = View.VISIBLE
                tvMileage.text = "进厂里程：${item.maintainMileage ?: ""}"
            } else {
                tvMileage.visibility = View.GONE
            }
            // A missing fee prints as ¥0.00; any other fee prints as the server's text, unrounded.
            holder.setText(R.id.tv_total_fee, "费用：¥${item.totalFee ?: "0.00"}")
            holder.setText(R.id.tv_remark, "故障描述：${item.remark ?: ""}")
        }
    }
}
