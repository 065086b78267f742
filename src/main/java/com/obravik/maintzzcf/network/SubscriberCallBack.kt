package com.obravik.maintzzcf.network

import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.network.exception.ApiException
import com.obravik.maintzzcf.network.response.Response
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Splits a request's outcome: onSuccess for code 200, onError for a code the server refused (its
 * msg is shown to the user first), and onFailure when no answer could be read (network, HTTP status
 * or parse errors). An order whose status changed since it was loaded (CODE_STATUS_CHANGED) posts
 * EVENT_ORDER_FORCE_COMMIT with the server's msg instead, so the order screen can ask to force the
 * action.
 */
abstract class SubscriberCallBack<T> : Observer<T> {
    companion object {
        const val CODE_STATUS_CHANGED = 1001
    }

    abstract fun onSuccess(t: T)

    abstract fun onError(e: ApiException)

    open fun onFailure() {
        ToastUtils.showShort("网络请求失败")
    }

    open fun onDispose(d: Disposable) {}

    override fun onSubscribe(d: Disposable) {
        onDispose(d)
    }

    override fun onNext(t: T) {
        val response = t as Response<*>
        if (response.code == 200) {
            onSuccess(t)
        } else if (response.code == CODE_STATUS_CHANGED) {
            EventBusUtil.post(EventBusCode.EVENT_ORDER_FORCE_COMMIT, response.msg)
        } else {
            ToastUtils.showShort(response.msg)
            onError(ApiException(response.code, response.msg))
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onFailure()
    }

    override fun onComplete() {}
}
