/*
 * Fetches settlement data from the server and hands each result to the attached view together with
 * the caller's code string, so one view can tell the replies apart. Every request reads the login
 * token from StorageUtil, builds the call through Api.getAPIService and subscribes it with
 * Api.setSubscribe and a SubscriberCallBack. The single-shot methods pass the shared loading
 * dialog. The plural-named methods pass none; instead they keep each Disposable handed to
 * onDispose, so the next call cancels the requests still recorded. Every callback checks
 * isViewAttached before it touches the view.
 */
package com.obravik.maintzzcf.ui.settlement.presenter

import android.content.Context

import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.presenter.BasePresenter
import com.obravik.maintzzcf.bean.MaintainSettlementListBean
import com.obravik.maintzzcf.bean.SettlementLogDetailBean
import com.obravik.maintzzcf.bean.SettlementLogListBean
import com.obravik.maintzzcf.commons.URLs
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.network.SubscriberCallBack
import com.obravik.maintzzcf.network.exception.ApiException
import com.obravik.maintzzcf.network.response.Response
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

import io.reactivex.disposables.Disposable

import java.util.HashMap

class SettlementPresenter (val context: Context?)  : ISettlementContract.Presenter, BasePresenter<ISettlementContract.View>() {

    /**
     * Built once in init and shared by all three requests that pass a dialog.
     */
    private var loadingDialog:LoadingDialog
    /**
     * Disposables of pending-list requests made through getMaintainSettlementLists; the list is
     * cleared only when that method is called again.
     */
    private var disposableSettlementLists: ArrayList<Disposable> = ArrayList()
    private var disposableLogLists: ArrayList<Disposable> = ArrayList()
    init{
        // Context must be non-null: with null, the safe calls yield null and !! throws a
        // NullPointerException while the presenter is being constructed.
        loadingDialog = LoadingDialog(context,context?.resources?.getString(R.string.dialog_loading)!!)
    }
    override fun getMaintainSettlementList(maps: HashMap<String, String>, code: String) {
        // A null token is sent as an empty string rather than stopping the call.
        Api.setSubscribe(Api.getAPIService().getMaintainSettlementList(URLs.MAINTAIN_SETTLEMENT_LIST,StorageUtil.getLoginInfo().token?:"",maps) ,loadingDialog, object: SubscriberCallBack<Response<MaintainSettlementListBean>>(){
            override fun onSuccess(t: Response<MaintainSettlementListBean>) {
                if (isViewAttached) {
                    // The code is echoed back unchanged so the view's showResult can route the
                    // data.
                    view?.showResult(t?.data, code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached) {
                    // Code and message are joined with no separator, e.g. code "list" and message
                    // "timeout" give "listtimeout"; a null message appends the text null.
                    view?.showError(code +e.message)
                }
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached) {
                    // On failure the view gets only the code, with no message text.
                    view?.showError(code)
                }
            }
        })
    }

    override fun getMaintainSettlementLists(maps: HashMap<String, String>, code: String) {
        //取消上一次未完成的请求
        if (disposableSettlementLists.size != 0) {
            for (disposable in disposableSettlementLists) {
                disposable.dispose()
            }
            disposableSettlementLists.clear()
        }
        // Unlike getMaintainSettlementList, no loading dialog is passed; the request and the
        // callbacks are otherwise the same.
        Api.setSubscribe(Api.getAPIService().getMaintainSettlementList(URLs.MAINTAIN_SETTLEMENT_LIST,StorageUtil.getLoginInfo().token?:"",maps) ,  object: SubscriberCallBack<Response<MaintainSettlementListBean>>(){
            override fun onSuccess(t: Response<MaintainSettlementListBean>) {
                if (isViewAttached) {
                    view?.showResult(t?.data, code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached) {
                    view?.showError(code +e.message)
                }
            }

            override fun onDispose(d: Disposable) {
                super.onDispose(d)
                // Recording the Disposable here is what lets the next call cancel this request.
                disposableSettlementLists.add(d)
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached) {
                    view?.showError(code)
                }
            }
        })
    }

    override fun settlementLogList(map: HashMap<String, Any>, code: String) {
        // The map values here are Any, unlike the String maps used by the other two endpoints.
        Api.setSubscribe(Api.getAPIService().settlementLogList(URLs.SETTLEMENT_LOG_LIST,StorageUtil.getLoginInfo().token?:"",map) ,loadingDialog, object: SubscriberCallBack<Response<SettlementLogListBean>>(){
            override fun onSuccess(t: Response<SettlementLogListBean>) {
                if (isViewAttached) {
                    view?.showResult(t?.data, code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached) {
                    view?.showError(code +e.message)
                }
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached) {
                    view?.showError(code)
                }
            }
        })
    }

    override fun settlementLogLists(map: HashMap<String, Any>, code: String) {
        //取消上一次未完成的请求
        if (disposableLogLists.size != 0) {
            for (disposable in disposableLogLists) {
                disposable.dispose()
            }
            disposableLogLists.clear()
        }
        Api.setSubscribe(Api.getAPIService().settlementLogList(URLs.SETTLEMENT_LOG_LIST,StorageUtil.getLoginInfo().token?:"",map) , object: SubscriberCallBack<Response<SettlementLogListBean>>(){
            override fun onSuccess(t: Response<SettlementLogListBean>) {
                if (isViewAttached) {
                    view?.showResult(t?.data, code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached) {
                    view?.showError(code +e.message)
                }
            }

            override fun onDispose(d: Disposable) {
                super.onDispose(d)
                disposableLogLists.add(d)
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached) {
                    view?.showError(code)
                }
            }
        })
    }

    override fun settlementLogDetailList(maps: HashMap<String, String>, code: String) {
        // Detail requests pass the shared loading dialog and are not tracked for cancellation.
        Api.setSubscribe(Api.getAPIService().settlementLogDetailList(URLs.SETTLEMENT_LOG_DETAIL_LIST,StorageUtil.getLoginInfo().token?:"",maps) ,loadingDialog, object: SubscriberCallBack<Response<SettlementLogDetailBean>>(){
            override fun onSuccess(t: Response<SettlementLogDetailBean>) {
                if (isViewAttached) {
                    view?.showResult(t?.data, code)
                }
            }
            override fun onError(e: ApiException) {
                if (isViewAttached) {
                    view?.showError(code +e.message)
                }
            }

            override fun onFailure() {
                super.onFailure()
                if (isViewAttached) {
                    view?.showError(code)
                }
            }
        })
    }
}
