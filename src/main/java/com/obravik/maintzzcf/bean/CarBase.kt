package com.obravik.maintzzcf.bean

/**
 * 工单详情基础信息行：名称、内容
 */
class CarBase(var name: String = "", var value: String = "")
