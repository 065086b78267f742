package com.obravik.maintzzcf.bean

/**
 * 工单流程记录的一步（maintainHisTaskList 的列表元素）
 */
class HistoryTaskBean {
    var taskName: String? = null        //环节名称
    var assigneeName: String? = null    //处理人
    var endTime: String? = null         //处理时间
    var comment: String? = null         //处理意见
}
