/*
 * Declares the contract between the main screen and its presenter. The view adds nothing to
 * IBaseView, so results reach it through inherited methods. Each presenter method starts one
 * request and takes a caller-chosen code string.
 */
package com.obravik.maintzzcf.ui.main.presenter

import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseView

import okhttp3.MultipartBody

/**
 * Groups the two roles so callers name them as IMainContract.View and IMainContract.Presenter.
 */
interface IMainContract {

    // 契约view接口
    interface View : IBaseView {

    }

    // 契约presenter接口
    interface Presenter : IPresenter<View> {
        /**
         * 上传图片接口
         */
        fun uploadPhoto(part: MultipartBody.Part, code: String)

        /**
         * 统计各种类型的待处理事项接口
         */
        fun todoInfo(code: String)

        /**
         * 首页 - 数据展示接口
         */
        fun dataExpress(code: String)

        /**
         * 保养数量统计接口
         */
        fun maintainLogCountList(map: HashMap<String, String>, code: String)

        /**
         * 保养列表
         */
        fun getMaintainList(map: HashMap<String, String>, code: String)

        /**
         * 保养列表（取消之前未完成的请求，不显示加载框）
         */
        fun getMaintainLists(map: HashMap<String, String>, code: String)

        /**
         * 获取用户信息
         */
        fun getUserInfo(code: String)

        /**
         * 更新用户头像
         */
        fun updateUserAvatar(path: String, code: String)


    }

}
