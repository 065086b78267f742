package com.obravik.maintzzcf.bean

/**
 * 历史流程任务，与 maintainHisTaskList 返回的元素是同一类型
 */
typealias HisBpmTaskEntity = HistoryTaskBean
