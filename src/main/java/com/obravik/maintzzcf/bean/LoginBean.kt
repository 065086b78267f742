package com.obravik.maintzzcf.bean

/**
 * 登录结果，StorageUtil 以 JSON 保存；token 为空即未登录
 */
class LoginBean {
    var token: String? = null
    var user: UserInfoBean? = null
}
