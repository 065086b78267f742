package com.obravik.maintzzcf.bean

/**
 * 首页待处理概览：名称、数量、图标
 */
class HomeOverviewBean(var name: String = "", var value: String = "0", var icon: Int = 0)
