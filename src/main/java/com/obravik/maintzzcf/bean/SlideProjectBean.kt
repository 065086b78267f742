/*
 * Groups and projects both arrive as UnityProjectBean rows.
 */
package com.obravik.maintzzcf.bean

/**
 * 侧滑项目分组/项目列表
 */
class SlideProjectBean {
    var rows: ArrayList<UnityProjectBean>? = null
}
