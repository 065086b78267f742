/*
 * Holds the server host and the path prefix, which URLs copies into its paths when it first
 * initializes.
 */
package com.obravik.maintzzcf.commons

object Router {
    // 服务器地址
    var HOST : String = "http://api.example"

    // 接口路径前缀
    var PATH: String = "merchant"
}
