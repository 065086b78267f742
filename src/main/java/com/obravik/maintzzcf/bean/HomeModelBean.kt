package com.obravik.maintzzcf.bean

/**
 * 首页功能入口
 */
class HomeModelBean(var icon: Int = 0, var name: String = "")
