package com.obravik.maintzzcf.network.exception

/**
 * A reply the server refused: its code and its msg, which presenters show as the message.
 */
class ApiException(val code: Int, message: String?) : Exception(message)
