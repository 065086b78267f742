package com.obravik.maintzzcf.network.response

/**
 * The server's envelope: code 200 carries data, any other code carries msg as the reason.
 */
class Response<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
