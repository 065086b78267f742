/*
 * Binds each statistics log row into text and implements LoadMoreModule so the base adapter can
 * page in further rows. Missing fields fall back to fixed text instead of leaving a recycled
 * view's old values.
 */
package com.obravik.maintzzcf.adapter

import android.widget.TextView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.LogStatisticsTotalBean

class OrderStatisticsAdapter : MyBaseQuickAdapter<LogStatisticsTotalBean.StatisticsLogInfoVOListBean, BaseViewHolder>(R.layout.adapter_order_statistics),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LogStatisticsTotalBean.StatisticsLogInfoVOListBean){
        // The vehicle text combines both values as number(licence), for example "V1(L1)", uses
        // whichever one is present, or is blank.
        holder.getView<TextView>(R.id.tv_vehicle).text = if (!item.projectVehNum.isNullOrEmpty() && !item.vehicileLisence.isNullOrEmpty()) {
            "${item.projectVehNum}(${item.vehicileLisence})"
        } else if (!item.projectVehNum.isNullOrEmpty()) {
            item.projectVehNum
        } else if (!item.vehicileLisence.isNullOrEmpty()) {
            item.vehicileLisence
        } else {
            ""
        }

        // An empty or null total shows as ¥0.00, while workOrderNum below falls back to 0 only
        // when it is null.
        holder.getView<TextView>(R.id.tv_total).text = if (item.totalFee.isNullOrEmpty()) {
            "¥0.00"
        } else {
            "¥${item.totalFee}"
        }

        holder.getView<TextView>(R.id.tv_order_num).text = item.workOrderNum ?: "0"

        // The fee summary always has three parts in a fixed order, each shown as 0 when its value
        // is null or empty.
        holder.getView<TextView>(R.id.tv_fee).text = "${if (item.maintainItemFee.isNullOrEmpty()) "工时费0" else "工时费${item.maintainItemFee}"}，" +
        "${if (item.maintainMeterialFee.isNullOrEmpty()) "材料费0" else "材料费${item.maintainMeterialFee}"}，" +
        "${if (item.additionalFee.isNullOrEmpty()) "附加费0" else "附加费${item.additionalFee}"}"

        holder.getView<TextView>(R.id.tv_latest_time).text = item.latestDate ?: ""
    }
}
