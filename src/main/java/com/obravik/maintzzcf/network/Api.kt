package com.obravik.maintzzcf.network

import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.network.request.HttpService
import com.obravik.maintzzcf.widget.dialog.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's one HttpService on Router.HOST. initRetrofit builds it again after the host changes.
 */
object Api {
    private lateinit var apiService: HttpService

    fun initRetrofit() {
        apiService = ApiHelper.getInstance().buildRetrofit(Router.HOST)
            .createService(HttpService::class.java)!!
    }

    fun getAPIService(): HttpService = apiService

    /**
     * Runs the request off the main thread and answers on it; the dialog shows while it runs.
     */
    fun <T> setSubscribe(observable: Observable<T>, dialog: LoadingDialog?, callBack: SubscriberCallBack<T>) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialog?.show() }
            .doFinally { dialog?.dismiss() }
            .subscribe(callBack)
    }

    fun <T> setSubscribe(observable: Observable<T>, callBack: SubscriberCallBack<T>) {
        setSubscribe(observable, null, callBack)
    }
}
