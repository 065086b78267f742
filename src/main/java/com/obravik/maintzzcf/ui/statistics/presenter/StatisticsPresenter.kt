/*
 * Runs the statistics queries. Each one calls Api.getAPIService() with its URLs constant, the
 * stored login token from StorageUtil.getLoginInfo() and the caller's map, then passes the call to
 * Api.setSubscribe. All six share one callback pattern: isViewAttached() guards every view call,
 * onSuccess forwards data and code to showResult, and onError and onFailure report through
 * showError with the code first. getLogInfoLists is the exception: it passes no loading dialog and
 * cancels its own earlier requests through disposableLogInfoLists.
 */
package com.obravik.maintzzcf.ui.statistics.presenter

import android.content.Context

import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.presenter.BasePresenter
import com.obravik.maintzzcf.bean.LogInfoListBean
import com.obravik.maintzzcf.bean.LogStatisticsInfoBean
import com.obravik.maintzzcf.bean.LogStatisticsTotalBean
import com.obravik.maintzzcf.bean.MonthStatisticsInfoBean
import com.obravik.maintzzcf.bean.ServiceProjectBean
import com.obravik.maintzzcf.commons.URLs
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.network.SubscriberCallBack
import com.obravik.maintzzcf.network.exception.ApiException
import com.obravik.maintzzcf.network.response.Response
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashMap

class StatisticsPresenter(val context: Context?) : BasePresenter<IStatisticsContract.View>()
        , IStatisticsContract.Presenter {
    /**
     * Passed to every request except getLogInfoLists, which subscribes without a dialog.
     */
    private var loadingDialog = LoadingDialog(context, context?.resources?.getString(R.string.dialog_loading)!!)
    /**
     * A null context has already thrown at the !! on the line above, so context!! here never
     * throws.
     */
    private var uploadDialog = LoadingDialog(context, context!!.resources?.getString(R.string.dialog_upload)!!)

    // Subscriptions of getLogInfoLists, disposed when a new request starts
    private var disposableLogInfoLists = ArrayList<Disposable>()

    override fun getLogStatisticsTotal(maps: HashMap<String, String>, code: String) {
        // The token is read from StorageUtil on each call rather than held in a field, so the
        // current login info is used. A null token falls back to an empty string.
        Api.setSubscribe(Api.getAPIService().getLogStatisticsTotal(URLs.LOG_STATISTICS_TOTAL
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LogStatisticsTotalBean>>() {
            // Calls super first, then reports only the code, so the view receives the bare code
            // string; onError below adds the message after it.
            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }
            // The error text is the code followed directly by the message, with no separator: code
            // "total" with message "timeout" gives "totaltimeout". A null message appends "null"
            // through String.plus.
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            override fun onSuccess(t: Response<LogStatisticsTotalBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * Same endpoint as getLogInfoLists, but shows loadingDialog and keeps no Disposable, so this
     * method never cancels an earlier call itself.
     */
    override fun getLogInfoList(maps: HashMap<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getLogInfoList(URLs.LOG_INFO_LIST
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LogInfoListBean>>() {
            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            override fun onSuccess(t: Response<LogInfoListBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    override fun getLogInfoLists(maps: HashMap<String, String>, code: String) {
        // Disposing every stored subscription first means only the newest request can reach
        // showResult. If call A is still loading when call B starts, A's Disposable is in the list
        // and gets cancelled, so a slower reply to A cannot overwrite B's. Disposables of finished
        // requests are disposed as well, which RxJava treats as a no-op.
        if (disposableLogInfoLists.size != 0) {
            for (d in disposableLogInfoLists) {
                d.dispose()
            }
            // Clearing stops the list from growing with every call, so it holds only what the
            // newest request adds.
            disposableLogInfoLists.clear()
        }

        // No dialog is passed to this overload, unlike the other five queries.
        Api.setSubscribe(Api.getAPIService().getLogInfoList(URLs.LOG_INFO_LIST
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , object : SubscriberCallBack<Response<LogInfoListBean>>() {
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            // The Disposable handed to onDispose is stored so the next getLogInfoLists call can
            // cancel this request. super.onDispose runs first so the base class keeps its own
            // handling.
            override fun onDispose(d: Disposable) {
                super.onDispose(d)
                disposableLogInfoLists.add(d)
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }

            override fun onSuccess(t: Response<LogInfoListBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * Same pattern as getLogStatisticsTotal; only the service method, the URLs constant and the
     * LogStatisticsInfoBean payload differ.
     */
    override fun getLogStatisticsInfo(maps: HashMap<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getLogStatisticsInfo(URLs.LOG_STATISTICS_INFO
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LogStatisticsInfoBean>>() {
            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            override fun onSuccess(t: Response<LogStatisticsInfoBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * Same pattern again, with URLs.MONTH_STATISTICS_INFO and a MonthStatisticsInfoBean payload.
     */
    override fun getMonthStatisticsInfo(maps: HashMap<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getMonthStatisticsInfo(URLs.MONTH_STATISTICS_INFO
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<MonthStatisticsInfoBean>>() {
            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            override fun onSuccess(t: Response<MonthStatisticsInfoBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * The payload is an ArrayList of ServiceProjectBean instead of a single bean, and the list
     * goes to showResult as is, together with code.
     */
    override fun getAppMaintainItemAnalyzeList(maps: HashMap<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getAppMaintainItemAnalyzeList(URLs.SERVICE_PROJECT
                , StorageUtil.getLoginInfo().token ?: "", maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<ArrayList<ServiceProjectBean>>>() {
            override fun onFailure() {
                super.onFailure()
                if (isViewAttached()){
                    view?.showError(code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(code + e.message)
                }
            }

            override fun onSuccess(t: Response<ArrayList<ServiceProjectBean>>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }
}
