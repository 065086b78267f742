package com.obravik.maintzzcf.ui

import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.Utils
import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.wxapi.Consts
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class GlobalApp : Application() {
    companion object {
        lateinit var instance: GlobalApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        // The stored host setting points the app at its server; without one it keeps Router.HOST.
        val host = StorageUtil.getHost()
        if (host.isNotEmpty()) {
            Router.HOST = host
        }
        Api.initRetrofit()
        // SDKs start only once the user has agreed to the privacy terms.
        if (StorageUtil.getPrivacy()) {
            initSdk()
        }
    }

    /**
     * Starts the push and WeChat SDKs.
     */
    fun initSdk() {
        JPushInterface.init(this)
        WXAPIFactory.createWXAPI(this, Consts.APP_ID, true).registerApp(Consts.APP_ID)
    }
}
