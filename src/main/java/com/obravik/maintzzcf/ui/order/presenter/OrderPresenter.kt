/*
 * OrderPresenter sends order, vehicle, maintenance and upload requests to the server and returns
 * the results to an IOrderContract.View. Each public method reads the login token from StorageUtil
 * and builds a call with Api.getAPIService() and a URL constant from URLs. It then passes that
 * call to Api.setSubscribe with an anonymous SubscriberCallBack. On success, t.data goes to
 * view.showResult together with the caller's code string, so one view can tell many responses
 * apart; errors go to view.showError and a toast, and the view is only touched while
 * isViewAttached is true. getVehicleLists, slideProjectEntitys and slideMaterialEntitys run
 * without a dialog and dispose the earlier requests they keep in per-kind lists before starting a
 * new one.
 */
package com.obravik.maintzzcf.ui.order.presenter

import android.annotation.SuppressLint
import android.content.Context

import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.presenter.BasePresenter
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.HistoryTaskBean
import com.obravik.maintzzcf.bean.MaintConsumableBean
import com.obravik.maintzzcf.bean.MaintProjectBean
import com.obravik.maintzzcf.bean.MaterialParamBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.bean.ProjectParamBean
import com.obravik.maintzzcf.bean.SlideMaterialBean
import com.obravik.maintzzcf.bean.SlideProjectBean
import com.obravik.maintzzcf.bean.VehicleDetailBean
import com.obravik.maintzzcf.bean.VehicleListBean
import com.obravik.maintzzcf.commons.URLs
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.network.SubscriberCallBack
import com.obravik.maintzzcf.network.exception.ApiException
import com.obravik.maintzzcf.network.response.Response
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

import io.reactivex.disposables.Disposable

import okhttp3.MultipartBody

/**
 * The constructor accepts a nullable Context, but the init block throws unless a Context with
 * resources is given, so a non-null context is required. All request methods share one presenter
 * instance, its two dialogs and its three disposable lists.
 */
class OrderPresenter(val context: Context?) :
    BasePresenter<IOrderContract.View>(), IOrderContract.Presenter {
    // Pending requests, disposed before a new request of the same kind is issued
    private var disposableVehicleLists = ArrayList<Disposable>()
    /**
     * Filled only by slideProjectEntitys through its onDispose hook, and emptied at the start of
     * each call to that method.
     */
    private var disposableProjectEntitys = ArrayList<Disposable>()
    /**
     * Filled only by slideMaterialEntitys through its onDispose hook, and emptied at the start of
     * each call to that method.
     */
    private var disposableMaterialEntitys = ArrayList<Disposable>()
    /**
     * Shown by ordinary queries and submissions.
     */
    private var loadingDialog: LoadingDialog
    /**
     * Shown only by uploadFile and uploadFiles.
     */
    private var uploadDialog: LoadingDialog

    /**
     * Both dialogs are created once, here, and reused by every request that passes a dialog to
     * Api.setSubscribe.
     */
    init {
        // The trailing !! throws a NullPointerException when context, its resources or the string
        // is null, so construction fails instead of producing a dialog without text.
        loadingDialog = LoadingDialog(context, context?.resources?.getString(R.string.dialog_loading)!!)
        uploadDialog = LoadingDialog(context, context.resources?.getString(R.string.dialog_upload)!!)
    }

    /**
     * Lint's CheckResult warning is suppressed for the whole method, because nothing from the
     * setSubscribe call is kept.
     */
    @SuppressLint("CheckResult")
    override fun uploadFile(part: MultipartBody.Part, code: String) {
        // A missing token is replaced by an empty string so the request is still sent. No login
        // check happens in this class.
        // A single-file upload goes through Api and shows the upload dialog while it runs.
        Api.setSubscribe(Api.getAPIService().uploadFile(URLs.uploadPhoto, StorageUtil.getLoginInfo().token ?: "", part), uploadDialog,
                object : SubscriberCallBack<Response<PhotoBean>>() {
                    // t.data is the PhotoBean returned for the single uploaded part; code is
                    // passed back unchanged so the view can match it to the upload that started
                    // it.
                    override fun onSuccess(t: Response<PhotoBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    // The view receives an empty string when the exception has no message, so
                    // showError never gets null.
                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        // The toast is outside the isViewAttached check, so the message is shown
                        // even after the view has been detached.
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Same flow as uploadFile, but it sends every part in the list in one request to
     * URLs.uploadPhotos and also shows the upload dialog.
     */
    @SuppressLint("CheckResult")
    override fun uploadFiles(parts: ArrayList<MultipartBody.Part>, code: String) {
        // A multi-file upload. Its result is a list of strings.
        Api.setSubscribe(Api.getAPIService().uploadFiles(URLs.uploadPhotos, StorageUtil.getLoginInfo().token ?: "", parts), uploadDialog,
                object : SubscriberCallBack<Response<ArrayList<String>>>() {
                    // The list of strings in t.data is forwarded as is; an empty list still
                    // reaches showResult.
                    override fun onSuccess(t: Response<ArrayList<String>>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    // The error path matches uploadFile: the view gets the message or an empty
                    // string, and a toast is always shown.
                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Sends the query map to GET_VEHICLE_LIST while showing the loading dialog. Unlike
     * getVehicleLists, it does not cancel earlier requests, so overlapping calls can each reach
     * showResult.
     */
    @SuppressLint("CheckResult")
    override fun getVehicleList(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getVehicleList(URLs.GET_VEHICLE_LIST, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<ArrayList<VehicleListBean>>>() {
                    // t.data is the vehicle list; the view decides how to use it from code.
                    override fun onSuccess(t: Response<ArrayList<VehicleListBean>>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Uses the same endpoint and result type as getVehicleList, but shows no dialog and keeps only
     * the newest request alive.
     */
    @SuppressLint("CheckResult")
    override fun getVehicleLists(maps: Map<String, String>, code: String) {
        // The size check skips the loop when nothing is pending. Clearing after disposing means
        // each Disposable is disposed only once. For example, if two calls arrive back to back,
        // the first request's Disposable is in the list when the second call runs, so it is
        // disposed and, by RxJava's dispose rule, its callback gets no further events.
        if (disposableVehicleLists.size != 0) {
            for (disposable in disposableVehicleLists) { disposable.dispose() }
            disposableVehicleLists.clear()
        }
        // This overload of setSubscribe takes no dialog, so no loading dialog appears for this
        // request.
        Api.setSubscribe(Api.getAPIService().getVehicleList(URLs.GET_VEHICLE_LIST, StorageUtil.getLoginInfo().token ?: "", maps),
                object : SubscriberCallBack<Response<ArrayList<VehicleListBean>>>() {
                    override fun onSuccess(t: Response<ArrayList<VehicleListBean>>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }

                    // Calls super first, then keeps d so the next getVehicleLists call can dispose
                    // this request.
                    override fun onDispose(d: Disposable) {
                        super.onDispose(d)
                        disposableVehicleLists.add(d)
                    }
                }
        )
    }
    /**
     * Posts a ParameterBean to GET_VEHICLE_DETAIL; the view receives a single VehicleDetailBean.
     */
    @SuppressLint("CheckResult")
    override fun getVehicleDetail(bean: ParameterBean, code: String) {
        Api.setSubscribe(Api.getAPIService().getVehicleDetail(URLs.GET_VEHICLE_DETAIL, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<VehicleDetailBean>>() {
                    override fun onSuccess(t: Response<VehicleDetailBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Sends the map to MAINTENANCE_LIST_QUERY; the result type MaintProjectBean is the same one
     * serviceListQuery returns.
     */
    @SuppressLint("CheckResult")
    override fun maintenanceListQuery(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().maintenanceListQuery(URLs.MAINTENANCE_LIST_QUERY, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<MaintProjectBean>>() {
                    override fun onSuccess(t: Response<MaintProjectBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Sends the map to MATERIAL_LIST_QUERY and returns a MaintConsumableBean.
     */
    @SuppressLint("CheckResult")
    override fun materialListQuery(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().materialListQuery(URLs.MATERIAL_LIST_QUERY, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<MaintConsumableBean>>() {
                    override fun onSuccess(t: Response<MaintConsumableBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }

    /**
     * Returns the same MaintProjectBean type as maintenanceListQuery, so the view must rely on
     * code to tell the two results apart.
     */
    @SuppressLint("CheckResult")
    override fun serviceListQuery(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().serviceListQuery(URLs.SERVICE_LIST_QUERY, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<MaintProjectBean>>() {
                    override fun onSuccess(t: Response<MaintProjectBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Posts a ParameterBean to MAINTAIN_HIS_TASK_LIST and forwards the list of HistoryTaskBean as
     * t.data.
     */
    @SuppressLint("CheckResult")
    override fun maintainHisTaskList(bean: ParameterBean, code: String) {
        Api.setSubscribe(Api.getAPIService().maintainHisTaskList(URLs.MAINTAIN_HIS_TASK_LIST, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<ArrayList<HistoryTaskBean>>>() {
                    override fun onSuccess(t: Response<ArrayList<HistoryTaskBean>>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * The presenter method is named maintainHistoryList, but it calls the service's
     * getMaintainHistoryList with GET_MAINTAIN_HISTORY_LIST and yields a HistoryRepairBean.
     */
    @SuppressLint("CheckResult")
    override fun maintainHistoryList(map: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getMaintainHistoryList(URLs.GET_MAINTAIN_HISTORY_LIST, StorageUtil.getLoginInfo().token ?: "", map), loadingDialog,
                object : SubscriberCallBack<Response<HistoryRepairBean>>() {
                    override fun onSuccess(t: Response<HistoryRepairBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Submits an OrderDetailBean to OPEN_ORDER. The response is typed Any, so whatever t.data
     * holds, including null, is passed to the view without a cast.
     */
    @SuppressLint("CheckResult")
    override fun openOrder(bean: OrderDetailBean, code: String) {
        Api.setSubscribe(Api.getAPIService().openOrder(URLs.OPEN_ORDER, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Fetches one order by the map's parameters from ORDER_DETAIL and returns an OrderDetailBean.
     */
    @SuppressLint("CheckResult")
    override fun orderDetail(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().orderDetail(URLs.ORDER_DETAIL, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<OrderDetailBean>>() {
                    override fun onSuccess(t: Response<OrderDetailBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Returns the same OrderDetailBean type as orderDetail, but from PROXY_MAINTAIN_LOG_DETAIL.
     */
    @SuppressLint("CheckResult")
    override fun proxyMaintainLogDetail(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().proxyMaintainLogDetail(URLs.PROXY_MAINTAIN_LOG_DETAIL, StorageUtil.getLoginInfo().token ?: "", maps), loadingDialog,
                object : SubscriberCallBack<Response<OrderDetailBean>>() {
                    override fun onSuccess(t: Response<OrderDetailBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Submits an OrderDetailBean to REPAIR_FINISH with the loading dialog; the untyped data is
     * forwarded to the view.
     */
    @SuppressLint("CheckResult")
    override fun repairFinish(bean: OrderDetailBean, code: String) {
        Api.setSubscribe(Api.getAPIService().repairFinish(URLs.REPAIR_FINISH, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Same request body and Any result as repairFinish, but sent to REPAIR_FINISH_EDIT.
     */
    @SuppressLint("CheckResult")
    override fun repairFinishEdit(bean: OrderDetailBean, code: String) {
        Api.setSubscribe(Api.getAPIService().repairFinishEdit(URLs.REPAIR_FINISH_EDIT, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Posts a ParameterBean to MAINTAIN_LOG_SCRAP; the untyped result is forwarded with code.
     */
    @SuppressLint("CheckResult")
    override fun maintainLogScrap(bean: ParameterBean, code: String) {
        Api.setSubscribe(Api.getAPIService().maintainLogScrap(URLs.MAINTAIN_LOG_SCRAP, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Posts a ParameterBean to WITHDRAW; the untyped result is forwarded with code.
     */
    @SuppressLint("CheckResult")
    override fun withdraw(bean: ParameterBean, code: String) {
        Api.setSubscribe(Api.getAPIService().withdraw(URLs.WITHDRAW, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<Any>>() {
                    override fun onSuccess(t: Response<Any>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Posts a ProjectParamBean to SLIDE_PROJECT_GROUP with the loading dialog and returns a
     * SlideProjectBean. Its errors are not prefixed with code.
     */
    @SuppressLint("CheckResult")
    override fun slideProjectGroup(bean: ProjectParamBean, code: String) {
        Api.setSubscribe(Api.getAPIService().slideProjectGroup(URLs.SLIDE_PROJECT_GROUP, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<SlideProjectBean>>() {
                    override fun onSuccess(t: Response<SlideProjectBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * Unlike slideProjectGroup, it reports errors with code prefixed and also overrides onFailure,
     * so the view can tell which request failed.
     */
    @SuppressLint("CheckResult")
    override fun slideProjectEntity(bean: ProjectParamBean, code: String) {
        Api.setSubscribe(Api.getAPIService().slideProjectEntity(URLs.SLIDE_PROJECT_ENTITY, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<SlideProjectBean>>() {
                    override fun onSuccess(t: Response<SlideProjectBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            // toString on a null message yields the text "null". For example, code
                            // "P1" with a null message sends "P1null", and with message "timeout"
                            // it sends "P1timeout".
                            view!!.showError(code + e.message.toString())
                        }
                        ToastUtils.showShort(e.message)
                    }

                    // super.onFailure runs first, then the view gets the bare code with no
                    // message. No toast is shown on this path.
                    override fun onFailure() {
                        super.onFailure()
                        if (isViewAttached) {
                            view!!.showError(code)
                        }
                    }
                }
        )
    }
    /**
     * Same endpoint, body and callbacks as slideProjectEntity, but with no dialog, and each call
     * disposes the pending requests from earlier calls before sending a new one.
     */
    @SuppressLint("CheckResult")
    override fun slideProjectEntitys(bean: ProjectParamBean, code: String) {
        // Disposes every held request and then empties the list, so only the request started below
        // can still deliver a result or error to the view.
        if (disposableProjectEntitys.size != 0) {
            for (disposable in disposableProjectEntitys) { disposable.dispose() }
            disposableProjectEntitys.clear()
        }
        Api.setSubscribe(Api.getAPIService().slideProjectEntity(URLs.SLIDE_PROJECT_ENTITY, StorageUtil.getLoginInfo().token ?: "", bean),
                object : SubscriberCallBack<Response<SlideProjectBean>>() {
                    override fun onSuccess(t: Response<SlideProjectBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(code + e.message.toString())
                        }
                        ToastUtils.showShort(e.message)
                    }

                    override fun onFailure() {
                        super.onFailure()
                        if (isViewAttached) {
                            view!!.showError(code)
                        }
                    }

                    // Keeps this request's Disposable so that the next slideProjectEntitys call
                    // can dispose it.
                    override fun onDispose(d: Disposable) {
                        super.onDispose(d)
                        disposableProjectEntitys.add(d)
                    }
                }
        )
    }
    /**
     * Posts a MaterialParamBean to SLIDE_MATERIAL_GROUP with the loading dialog; errors go to the
     * view without the code prefix.
     */
    @SuppressLint("CheckResult")
    override fun slideMaterialGroup(bean: MaterialParamBean, code: String) {
        Api.setSubscribe(Api.getAPIService().slideMaterialGroup(URLs.SLIDE_MATERIAL_GROUP, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<SlideMaterialBean>>() {
                    override fun onSuccess(t: Response<SlideMaterialBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }

                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(e.message ?: "")
                        }
                        ToastUtils.showShort(e.message)
                    }
                }
        )
    }
    /**
     * The service method called is slideMaterialGroup, but with URLs.SLIDE_MATERIAL_ENTITY as its
     * URL argument, and it returns the same SlideMaterialBean type.
     */
    @SuppressLint("CheckResult")
    override fun slideMaterialEntity(bean: MaterialParamBean, code: String) {
        Api.setSubscribe(Api.getAPIService().slideMaterialGroup(URLs.SLIDE_MATERIAL_ENTITY, StorageUtil.getLoginInfo().token ?: "", bean), loadingDialog,
                object : SubscriberCallBack<Response<SlideMaterialBean>>() {
                    override fun onSuccess(t: Response<SlideMaterialBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }
                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            // Concatenating a String with a nullable String also writes "null" for
                            // a missing message, so code "M2" gives "M2null".
                            view!!.showError(code + e.message)
                        }
                        ToastUtils.showShort(e.message)
                    }
                    // On failure the view gets only code, after the base class's own handling in
                    // super.onFailure.
                    override fun onFailure() {
                        super.onFailure()
                        if (isViewAttached) {
                            view!!.showError(code)
                        }
                    }
                }
        )
    }
    /**
     * The material counterpart of slideProjectEntitys: there is no dialog, earlier pending
     * requests are disposed first, and it uses the same URL and callbacks as slideMaterialEntity.
     */
    @SuppressLint("CheckResult")
    override fun slideMaterialEntitys(bean: MaterialParamBean, code: String) {
        // The list is emptied after each Disposable is disposed, so a request is never disposed
        // twice and the list does not grow across calls.
        if (disposableMaterialEntitys.size != 0) {
            for (disposable in disposableMaterialEntitys) { disposable.dispose() }
            disposableMaterialEntitys.clear()
        }
        Api.setSubscribe(Api.getAPIService().slideMaterialGroup(URLs.SLIDE_MATERIAL_ENTITY, StorageUtil.getLoginInfo().token ?: "", bean),
                object : SubscriberCallBack<Response<SlideMaterialBean>>() {
                    override fun onSuccess(t: Response<SlideMaterialBean>) {
                        if (isViewAttached) {
                            view!!.showResult(t.data, code)
                        }
                    }
                    override fun onError(e: ApiException) {
                        if (isViewAttached) {
                            view!!.showError(code + e.message)
                        }
                        ToastUtils.showShort(e.message)
                    }
                    override fun onFailure() {
                        super.onFailure()
                        if (isViewAttached) {
                            view!!.showError(code)
                        }
                    }

                    // Stores this request's Disposable in disposableMaterialEntitys, so the next
                    // slideMaterialEntitys call can dispose it.
                    override fun onDispose(d: Disposable) {
                        super.onDispose(d)
                        disposableMaterialEntitys.add(d)
                    }
                }
        )
    }
}
