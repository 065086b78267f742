package com.obravik.maintzzcf.bean

/**
 * 首页数据快报：名称、数值、背景 drawable、数值颜色（"#RRGGBB"）
 */
class HomeDataBean(
    var name: String = "",
    var value: String = "0",
    var background: Int = 0,
    var textColor: String = ""
)
