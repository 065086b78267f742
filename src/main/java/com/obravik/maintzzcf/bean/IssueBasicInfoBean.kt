package com.obravik.maintzzcf.bean

/**
 * 开具工单页车辆/设施基本信息行：名称、内容
 */
class IssueBasicInfoBean(var name: String = "", var value: String? = null)
