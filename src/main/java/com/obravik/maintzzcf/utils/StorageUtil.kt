/*
 * Persists app settings in shared preferences through SPUtils, with one keep/get pair per value.
 * The privacy and WX_NOTICE flags each live in a store of their own, while the host, code, login
 * and order values share the default store. Objects are saved as Gson JSON text and read back by
 * parsing it, with a new default object as the fallback.
 */
package com.obravik.maintzzcf.utils

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.obravik.maintzzcf.bean.LoginBean
import com.obravik.maintzzcf.bean.OrderDetailBean

object StorageUtil {
    private const val WX_NOTICE = "WX_NOTICE"
    fun keepPrivacy(isShow: Boolean) {
        SPUtils.getInstance("privacy").put("privacy", isShow)

    }

    fun getPrivacy(): Boolean {
        // The call already falls back to false when nothing is stored.
        return SPUtils.getInstance("privacy").getBoolean("privacy", false)

    }

    fun keepHost(host: String) {
        SPUtils.getInstance().put("host", host)

    }

    fun getHost(): String {
        // Returns an empty string until keepHost has stored a value.
        return SPUtils.getInstance().getString("host", "")

    }
    fun keepWxCode(code:String) {
        SPUtils.getInstance().put("wxCode", code)

    }

    fun getWxCode(): String {
        return SPUtils.getInstance().getString("wxCode", "")

    }

    fun keepLoginInfo(bean: LoginBean?) {
        // A null bean is still written, as Gson's JSON text for null, so the entry is not cleared.
        SPUtils.getInstance().put("loginBean", Gson().toJson(bean))

    }

    fun getLoginInfo(): LoginBean {
        val loginStr = SPUtils.getInstance().getString("loginBean")
        // Both missing text and any Gson parse error yield a new LoginBean, so callers get an
        // object even before a login has been saved.
        return try {
            if (StringUtils.isEmpty(loginStr)) {
                LoginBean()
            } else {
                Gson().fromJson(loginStr, LoginBean::class.java)
            }

        } catch (e: Exception) {
            LoginBean()
        }
    }
    fun keepOrderInfo(bean: OrderDetailBean?) {
        SPUtils.getInstance().put("orderBean", Gson().toJson(bean))

    }
    fun getOrderInfo(): OrderDetailBean {
        val loginStr = SPUtils.getInstance().getString("orderBean")
        return try {
            if (StringUtils.isEmpty(loginStr)) {
                OrderDetailBean()
            } else {
                Gson().fromJson(loginStr, OrderDetailBean::class.java)
            }

        } catch (e: Exception) {
            OrderDetailBean()
        }
    }

    fun keepWxNotice(isNotice: Boolean) {
        SPUtils.getInstance(WX_NOTICE).put(WX_NOTICE, isNotice)
    }

    fun getWxNotice(): Boolean {
        return SPUtils.getInstance(WX_NOTICE).getBoolean(WX_NOTICE, false)

    }


    /**
     * Clears only the default store, so the privacy and WX_NOTICE flags survive because they sit
     * in named stores.
     */
    fun clean() {
        SPUtils.getInstance().clear()

    }

}
