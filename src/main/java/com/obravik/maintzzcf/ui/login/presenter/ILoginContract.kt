/*
 * Declares the login screen's MVP contract: a view with no members beyond IBaseView, and a
 * presenter with seven request methods. Each takes request data plus a code string, which the
 * implementation hands back to the view with the result.
 */
package com.obravik.maintzzcf.ui.login.presenter

import com.obravik.maintzzcf.base.mvp.presenter.IPresenter
import com.obravik.maintzzcf.base.mvp.view.IBaseView
import com.obravik.maintzzcf.bean.ForgetPasswordBean

interface ILoginContract {
    interface View : IBaseView {

    }

    interface Presenter : IPresenter<View> {
        fun login(maps: Map<String, String>, code: String)
        fun bindWx(maps: Map<String, String>,code: String)
        fun loginWx(maps: Map<String, String>,code: String)
        fun unBindWx(maps: Map<String, String>,code: String)
        fun forgetPassword(bean: ForgetPasswordBean,code: String)
        fun sendSmsCode(maps: Map<String, String>, code: String)
        fun getLastVersion(maps: Map<String, String>,code: String)
    }
}
