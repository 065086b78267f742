/*
 * Sends each login-screen request through Api.setSubscribe. Each call pairs a request built by
 * Api.getAPIService() and its URLs constant with the shared loadingDialog and an anonymous
 * SubscriberCallBack. Every callback first checks isViewAttached(), so a reply that arrives after
 * the view detaches is dropped instead of delivered. Successes go to showResult with the response
 * data and the caller's code, which lets one view tell the seven requests apart. Failures go to
 * showError.
 */
package com.obravik.maintzzcf.ui.login.presenter

import android.content.Context

import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.mvp.presenter.BasePresenter
import com.obravik.maintzzcf.bean.ForgetPasswordBean
import com.obravik.maintzzcf.bean.LastVersionBean
import com.obravik.maintzzcf.bean.LoginBean
import com.obravik.maintzzcf.bean.VerificationCodeBean
import com.obravik.maintzzcf.commons.URLs
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.network.SubscriberCallBack
import com.obravik.maintzzcf.network.exception.ApiException
import com.obravik.maintzzcf.network.response.Response
import com.obravik.maintzzcf.widget.dialog.LoadingDialog

class LoginPresenter(val context: Context?) : BasePresenter<ILoginContract.View>(), ILoginContract.Presenter {
    /**
     * Handed to every request in this class, so all of them show the dialog_loading text.
     */
    private var loadingDialog = LoadingDialog(context, context?.resources?.getString(R.string.dialog_loading)!!)

    /**
     * A null context has already thrown at the !! on the line above, so context!! here never
     * throws.
     */
    private var uploadDialog = LoadingDialog(context, context!!.resources?.getString(R.string.dialog_upload)!!)


    /**
     * Only this request overrides onFailure and puts the code in front of error messages; the
     * other six pass the bare message. For example, code "update" with message "timeout" reaches
     * showError as "updatetimeout", and a null message gives "updatenull" because String plus null
     * appends the text null.
     */
    override fun getLastVersion(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().getLastVersion(URLs.GET_LAST_VERSION,maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LastVersionBean>>() {

            override fun onFailure() {
                // super.onFailure() runs first so the base class handling still happens; showError
                // then receives the code alone, with no message.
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

            override fun onSuccess(t: Response<LastVersionBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }


    /**
     * 获取验证码
     */
    override fun sendSmsCode(maps: Map<String, String>, code: String) {
        // Posts the maps to URLs.SEND_SMS_CODE and forwards the VerificationCodeBean data with
        // code. An error with a null message is shown as an empty string, and the code is not
        // added.
        Api.setSubscribe(Api.getAPIService().sendSmsCode(URLs.SEND_SMS_CODE, maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<VerificationCodeBean>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<VerificationCodeBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * 忘记密码
     */
    override fun forgetPassword(bean: ForgetPasswordBean, code: String) {
        // The body is a ForgetPasswordBean instead of a map. The reply is typed Response<Any>, so
        // the view receives whatever data holds, with no bean type.
        Api.setSubscribe(Api.getAPIService().forgetPassword(URLs.FORGET_PASSWORD, bean)
                , loadingDialog
                , object : SubscriberCallBack<Response<Any>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<Any>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * Same flow as bindWx and loginWx. All three expect a LoginBean payload and differ only in the
     * service method and URLs constant.
     */
    override fun login(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().login(URLs.LOGIN, maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LoginBean>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<LoginBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    override fun bindWx(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().bindWx(URLs.BINDWX, maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LoginBean>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<LoginBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    override fun loginWx(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().loginWx(URLs.LOGINWX, maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<LoginBean>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<LoginBean>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }

    /**
     * The reply is typed Response<Any>, as in forgetPassword, so showResult gets untyped data
     * together with code.
     */
    override fun unBindWx(maps: Map<String, String>, code: String) {
        Api.setSubscribe(Api.getAPIService().unBindWx(URLs.UNBINDWX, maps)
                , loadingDialog
                , object : SubscriberCallBack<Response<Any>>() {

            override fun onError(e: ApiException) {
                if (isViewAttached()) {
                    view?.showError(e.message ?: "")
                }
            }

            override fun onSuccess(t: Response<Any>) {
                if (isViewAttached()) {
                    view?.showResult(t.data, code)
                }
            }
        })
    }
}
