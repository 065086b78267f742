/*
 * Shows an order's process steps in a centred card that tv_close dismisses. The list given to the
 * constructor fills a private adapter in onCreate. Each row prints the step name, handler and end
 * time, and adds the handling comment only when the step has one.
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

import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.HistoryTaskBean

/**
 * The process record of an order: one row per step of maintainHisTaskList, in the order the server
 * sends them. ProcessRecordBean and HisBpmTaskEntity name the same bean, so both callers' lists
 * fit this constructor.
 */
class ProcessRecordDialog : Dialog {

    /**
     * Read only once, in onCreate, when the adapter is filled; there is no way to change it after
     * that.
     */
    private var list: ArrayList<HistoryTaskBean>

    constructor(context: Context, list: ArrayList<HistoryTaskBean>) : super(
        context,
        R.style.dialogstyle
    ) {
        this.list = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_process_record)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Side padding of 60 on a full-width window leaves a margin on both sides of the
            // centred card.
            decorView?.setPadding(60, 0, 60, 0)
            setGravity(Gravity.CENTER)
        }

        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The layout manager is set before the adapter, so the rows can lay out as soon as
            // they are bound.
            adapter = ProcessRecordAdapter().apply { setList(list) }
        }
    }

    private class ProcessRecordAdapter :
        BaseQuickAdapter<HistoryTaskBean, BaseViewHolder>(R.layout.item_process_record) {
        /**
         * Null fields print as empty text after their label, so a step without a handler still
         * shows "处理人：".
         */
        override fun convert(holder: BaseViewHolder, item: HistoryTaskBean) {
            holder.setText(R.id.tv_task_name, item.taskName ?: "")
            holder.setText(R.id.tv_assignee, "处理人：${item.assigneeName ?: ""}")
            holder.setText(R.id.tv_end_time, "处理时间：${item.endTime ?: ""}")
            // A step without a comment shows no comment row.
            val tvComment = holder.getView<TextView>(R.id.tv_comment)
            // isEmpty is true only for null or zero length, so a comment made only of spaces still
            // shows its row.
            if (StringUtils.isEmpty(item.comment)) {
                tvComment.visibility = View.GONE
            } else {
                tvComment.visibility = View.VISIBLE
                tvComment.text = "处理意见：${item.comment}"
            }
        }
    }
}
