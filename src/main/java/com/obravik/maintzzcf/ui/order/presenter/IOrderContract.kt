/*
 * Contract between order screens and their presenter. Each request method takes a code that comes
 * back with its result, so one screen can tell several requests apart in showResult(result, code).
 * Methods whose names end in an extra s pair with a method without it and send the same request.
 * SlideProjectEntityFragment, for example, uses slideProjectEntitys while typing and
 * slideProjectEntity for refresh, and passes one code to both.
 */
package com.obravik.maintzzcf.ui.order.presenter

import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseView
import com.obravik.maintzzcf.bean.MaterialParamBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.ProjectParamBean

import okhttp3.MultipartBody

/**
 * Each call takes a code that comes back with its result or error.
 */
interface IOrderContract {
    /**
     * Declares nothing of its own; screens answer through the IBaseView methods they override,
     * such as showResult and showError.
     */
    interface View : IBaseView {

    }

    /**
     * Parameters come either as string maps or as typed beans; the presenter decides how each one
     * is sent.
     */
    interface Presenter : IPresenter<View> {
        // 上传单张图片
        fun uploadFile(part: MultipartBody.Part, code: String)

        // 上传多张图片
        fun uploadFiles(parts: ArrayList<MultipartBody.Part>, code: String)

        // 车辆列表
        fun getVehicleList(maps: Map<String, String>, code: String)

        // 车辆列表（取消之前未完成的请求，不显示加载框）
        fun getVehicleLists(maps: Map<String, String>, code: String)

        // 车辆详情
        fun getVehicleDetail(bean: ParameterBean, code: String)

        // 项目分类
        fun maintenanceListQuery(maps: Map<String, String>, code: String)

        // 材料分类
        fun materialListQuery(maps: Map<String, String>, code: String)

        // 服务分类
        fun serviceListQuery(maps: Map<String, String>, code: String)

        // 历史维保任务
        fun maintainHisTaskList(bean: ParameterBean, code: String)

        // 历史维保日志
        fun maintainHistoryList(map: Map<String, String>, code: String)

        // 开启维保
        fun openOrder(bean: OrderDetailBean, code: String)

        // 维保详情
        fun orderDetail(maps: Map<String, String>, code: String)

        // 代理维保详情
        fun proxyMaintainLogDetail(maps: Map<String, String>, code: String)

        // 结束维保
        fun repairFinish(bean: OrderDetailBean, code: String)

        // 维保修改
        fun repairFinishEdit(bean: OrderDetailBean, code: String)

        // 废弃
        fun maintainLogScrap(bean: ParameterBean, code: String)

        // 撤回
        fun withdraw(bean: ParameterBean, code: String)

        // 侧滑项目
        fun slideProjectGroup(bean: ProjectParamBean, code: String)

        // 侧滑项目实体
        fun slideProjectEntity(bean: ProjectParamBean, code: String)

        // 侧滑项目实体（取消之前未完成的请求）
        fun slideProjectEntitys(bean: ProjectParamBean, code: String)

        // 侧滑耗材
        fun slideMaterialGroup(bean: MaterialParamBean, code: String)

        // 侧滑耗材实体
        fun slideMaterialEntity(bean: MaterialParamBean, code: String)

        // 侧滑耗材实体（取消之前未完成的请求）
        fun slideMaterialEntitys(bean: MaterialParamBean, code: String)
    }
}
