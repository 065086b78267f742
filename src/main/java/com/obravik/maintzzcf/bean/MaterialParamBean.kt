/*
 * Query body for the slide-out consumables list; the paging values page and limit are sent as
 * text.
 */
package com.obravik.maintzzcf.bean

/**
 * 侧滑耗材查询请求体
 */
class MaterialParamBean {
    var equipmentType: String? = null
    var typeId: String? = null          //耗材分类 id，搜索时为空
    var materialName: String? = null    //搜索关键字
    var page: String? = null
    var limit: String? = null
}
