/*
 * Wraps project or service categories as shared UnityProjectBean rows, null until filled.
 */
package com.obravik.maintzzcf.bean

/**
 * 项目分类、服务分类查询结果
 */
class MaintProjectBean {
    var rows: ArrayList<UnityProjectBean>? = null
}
