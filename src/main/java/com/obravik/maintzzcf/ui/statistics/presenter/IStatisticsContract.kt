/*
 * Declares the statistics screen's MVP contract: a view with no members beyond IBaseView, and a
 * presenter with six query methods. Each method takes HashMap query parameters and a code that
 * comes back with the result or error.
 */
package com.obravik.maintzzcf.ui.statistics.presenter

import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseView

import java.util.HashMap

interface IStatisticsContract {
    interface View : IBaseView {
    }

    /**
     * getLogInfoList and getLogInfoLists hit the same endpoint in the presenter; only the latter
     * cancels its own earlier calls.
     */
    interface Presenter : IPresenter<View> {
        /**
         * 日志、计划GPS日志信息统计
         */
        fun getLogStatisticsTotal(maps: HashMap<String, String>, code: String)

        /**
         * 日志、计划GPS日志信息列表
         */
        fun getLogInfoList(maps: HashMap<String, String>, code: String)

        /**
         * 日志、计划GPS日志信息列表
         */
        fun getLogInfoLists(maps: HashMap<String, String>, code: String)

        /**
         * 日期日志统计表
         */
        fun getLogStatisticsInfo(maps: HashMap<String, String>, code: String)

        /**
         * 月-日志统计信息列表
         */
        fun getMonthStatisticsInfo(maps: HashMap<String, String>, code: String)

        /**
         * 服务项统计
         */
        fun getAppMaintainItemAnalyzeList(maps: HashMap<String, String>, code: String)

    }
}
