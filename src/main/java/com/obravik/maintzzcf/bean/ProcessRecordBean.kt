package com.obravik.maintzzcf.bean

/**
 * 流程记录条目，与 maintainHisTaskList 返回的元素是同一类型
 */
typealias ProcessRecordBean = HistoryTaskBean
