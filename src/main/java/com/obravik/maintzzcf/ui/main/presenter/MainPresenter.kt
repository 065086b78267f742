/*
 * Sends the main screen's network requests and routes each answer to the attached view. Each
 * method builds a call on Api.getAPIService() with a URL from URLs and the stored login token,
 * then hands it to Api.setSubscribe with a callback. Most calls pass the shared loadingDialog,
 * uploadPhoto passes uploadDialog and getMaintainLists passes none. Callbacks send response.data
 * with the caller's code to showResult, or the error message to showError, only while
 * isViewAttached holds. Only getMaintainLists keeps state across calls: it disposes earlier list
 * requests before starting a new one.
 */
package com.obravik.maintzzcf.ui.main.presenter

import android.content.Context

import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.presenter.BasePresenter
import com.obravik.maintzzcf.bean.DataExpressBean
import com.obravik.maintzzcf.bean.HomeStatisticsBean
import com.obravik.maintzzcf.bean.MaintListBean
import com.obravik.maintzzcf.bean.MaintainStatisticsBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.bean.UserInfoBean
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
 * Context must be non-null, because both dialog initializers below apply !! to it or to a value
 * read through it, so a null context throws during construction.
 */
class MainPresenter(val context: Context?) : BasePresenter<IMainContract.View>(),
    IMainContract.Presenter {

    /**
     * Created once and shared by every request except uploadPhoto and getMaintainLists, so those
     * requests all reuse this one instance.
     */
    private var loadingDialog: LoadingDialog =
        LoadingDialog(context, context?.resources?.getString(R.string.dialog_loading)!!)
    /**
     * Shown only while uploadPhoto runs; every other request uses loadingDialog.
     */
    private var uploadDialog: LoadingDialog =
        LoadingDialog(context, context!!.resources?.getString(R.string.dialog_upload)!!)
    /**
     * Holds the Disposables of getMaintainLists requests. Their onDispose callback fills it, and
     * the next call to that method empties it. No other method touches it.
     */
    private var disposableMaintainLists = ArrayList<Disposable>()

    override fun uploadPhoto(part: MultipartBody.Part, code: String) {
        Api.setSubscribe(
            Api.getAPIService().uploadFile(
                URLs.uploadPhoto,
                StorageUtil.getLoginInfo().token ?: "",
                part
            ), uploadDialog, object : SubscriberCallBack<Response<PhotoBean>>() {
                override fun onSuccess(response: Response<PhotoBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data, code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    // The toast sits outside the attachment check, so the message still shows
                    // after the view has detached.
                    ToastUtils.showShort(apiException.message)
                }
            }
        )
    }

    /**
     * Unlike uploadPhoto, this callback also overrides onFailure, so the view hears about failures
     * that SubscriberCallBack reports there rather than as an ApiException.
     */
    override fun todoInfo(code: String) {
        Api.setSubscribe(
            Api.getAPIService().todoInfo(URLs.TODO_INFO, StorageUtil.getLoginInfo().token ?: ""
            ), loadingDialog, object : SubscriberCallBack<Response<HomeStatisticsBean>>() {
                override fun onSuccess(response: Response<HomeStatisticsBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data, code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }

                override fun onFailure() {
                    // super.onFailure() runs first so the base callback's handling is kept. Then
                    // the view gets showError with no message text, since no ApiException is
                    // available here.
                    super.onFailure()
                    if (isViewAttached) {
                        view!!.showError("")
                    }
                }
            }
        )
    }

    override fun dataExpress(code: String) {
        Api.setSubscribe(
            Api.getAPIService().dataExpress(
                URLs.DATA_EXPRESS,
                StorageUtil.getLoginInfo().token ?: ""
            ), loadingDialog, object : SubscriberCallBack<Response<DataExpressBean>>() {
                override fun onSuccess(response: Response<DataExpressBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data, code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }

                override fun onFailure() {
                    super.onFailure()
                    if (isViewAttached) {
                        view!!.showError("")
                    }
                }
            }
        )
    }

    override fun maintainLogCountList(map: HashMap<String, String>, code: String) {
        Api.setSubscribe(
            Api.getAPIService().maintainLogCountList(
                URLs.MAINTAIN_LOG_COUNT_LIST,
                StorageUtil.getLoginInfo().token ?: "", map
            ), loadingDialog, object : SubscriberCallBack<Response<ArrayList<MaintainStatisticsBean>>>() {
                override fun onSuccess(response: Response<ArrayList<MaintainStatisticsBean>>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data, code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }
            }
        )
    }

    /**
     * Loads the maintenance list behind loadingDialog. getMaintainLists below calls the same
     * endpoint with the same arguments, but shows no dialog and cancels earlier calls.
     */
    override fun getMaintainList(map: HashMap<String, String>,code : String) {
        Api.setSubscribe(
            Api.getAPIService().getMaintainList(
                URLs.GET_MAINTAIN_LIST,
                StorageUtil.getLoginInfo().token ?: "", map
            ), loadingDialog, object : SubscriberCallBack<Response<MaintListBean>>() {
                override fun onSuccess(response: Response<MaintListBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data, code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }

                override fun onFailure() {
                    super.onFailure()
                    if (isViewAttached) {
                        view!!.showError("")
                    }
                }
            }
        )
    }

    override fun getMaintainLists(map: HashMap<String, String>,code : String) {
        // Disposing every stored request first means only the newest call can reach showResult.
        // For example, if calls A and B are made before A answers, A is disposed here when B
        // starts, and only B's MaintListBean arrives.
        for (disposable in disposableMaintainLists) {
            disposable.dispose()
        }
        // Clearing drops the handles just disposed, so the list then holds only the request
        // started below.
        disposableMaintainLists.clear()
        // This setSubscribe overload takes no dialog, so the request runs without a loading
        // indicator.
        Api.setSubscribe(
            Api.getAPIService().getMaintainList(
                URLs.GET_MAINTAIN_LIST,
                StorageUtil.getLoginInfo().token ?: "", map
            ), object : SubscriberCallBack<Response<MaintListBean>>() {
                override fun onDispose(d: Disposable) {
                    // super.onDispose(d) keeps the base handling. Storing d is what lets the next
                    // getMaintainLists call cancel this request.
                    super.onDispose(d)
                    disposableMaintainLists.add(d)
                }

                override fun onSuccess(response: Response<MaintListBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data,code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }
            }
        )
    }

    /**
     * Requests URLs.GET_USER_INFO with the stored token and returns the UserInfoBean with code.
     * onFailure keeps SubscriberCallBack's default.
     */
    override fun getUserInfo( code: String) {
        Api.setSubscribe(
            Api.getAPIService().getUserInfo(URLs.GET_USER_INFO
                , StorageUtil.getLoginInfo().token ?: ""
            ), loadingDialog, object : SubscriberCallBack<Response<UserInfoBean>>() {
                override fun onSuccess(response: Response<UserInfoBean>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data,code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }
            }
        )
    }

    override fun updateUserAvatar(path: String, code: String) {
        // Wraps path in a one-entry map under the key avatar; for example, path a.jpg becomes
        // {avatar=a.jpg}. The map goes to URLs.UPDATE_USER_AVATAR along with the token.
        val map = HashMap<String, String>()
        map.put("avatar",path)
        Api.setSubscribe(
            Api.getAPIService().updateUserAvatar(URLs.UPDATE_USER_AVATAR
                , StorageUtil.getLoginInfo().token ?: "",map
            ), loadingDialog, object : SubscriberCallBack<Response<Any>>() {
                // The response is typed Response<Any>, so the view gets response.data with no
                // typed bean and must check its type itself.
                override fun onSuccess(response: Response<Any>) {
                    if (isViewAttached) {
                        view!!.showResult(response.data,code)
                    }
                }

                override fun onError(apiException: ApiException) {
                    if (isViewAttached) {
                        view!!.showError(apiException.message ?: "")
                    }
                    ToastUtils.showShort(apiException.message)
                }
            }
        )
    }
}
