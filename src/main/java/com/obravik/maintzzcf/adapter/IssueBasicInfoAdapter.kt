/*
 * Binds read-only name and value pairs for the issue screen; no editing or click handling is
 * attached, so each row only mirrors its bean.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.IssueBasicInfoBean

/**
 * 开具工单-车辆/设施基本信息：名称和内容，只读
 */
class IssueBasicInfoAdapter : MyBaseQuickAdapter<IssueBasicInfoBean, BaseViewHolder>(R.layout.adapter_issue_basic_info) {

    override fun convert(holder: BaseViewHolder, item: IssueBasicInfoBean) {
        holder.setText(R.id.tv_name, item.name)
        // A missing value shows as blank rather than "null".
        holder.setText(R.id.tv_value, item.value ?: "")
    }
}
