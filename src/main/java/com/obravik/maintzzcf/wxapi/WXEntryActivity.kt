package com.obravik.maintzzcf.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat hands its answer to this activity. A granted login posts the code as EVENT_WX_AUTHORIZATION
 * (LoginActivity logs in with it); the activity shows nothing and closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Consts.APP_ID, false)
        // An intent WeChat did not send is not handled; close anyway.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // Only the login answer carries a code.
                if (resp is SendAuth.Resp) {
                    EventBusUtil.post(EventBusCode.EVENT_WX_AUTHORIZATION, resp.code)
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> ToastUtils.showShort("用户拒绝授权")
            BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showShort("用户取消授权")
            else -> ToastUtils.showShort("授权失败")
        }
        finish()
    }
}
