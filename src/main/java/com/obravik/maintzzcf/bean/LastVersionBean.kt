package com.obravik.maintzzcf.bean

/**
 * 最新版本信息
 */
class LastVersionBean {
    var versionCode: String? = null     //与本地 versionCode 比较的整数文本
    var versionDesc: String? = null
    var downloadUrl: String? = null
    var forceUpdate: String? = null     //"1" 强制升级
}
