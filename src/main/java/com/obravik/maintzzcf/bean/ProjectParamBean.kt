/*
 * Query body for the slide-out project list, with the paging values page and limit sent as text.
 */
package com.obravik.maintzzcf.bean

/**
 * 侧滑项目查询请求体
 */
class ProjectParamBean {
    var equipmentType: String? = null
    var maintainType: String? = null    //0保养项目 1维修项目
    var parentId: String? = null
    var typeName: String? = null        //搜索关键字
    var page: String? = null
    var limit: String? = null
}
