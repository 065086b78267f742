/*
 * Compile-time string constants for the app id and app secret, held in the wxapi package.
 */
package com.obravik.maintzzcf.wxapi

object Consts {
    const val APP_ID = "YOUR_WX_APP_ID"
    const val APP_SECRET = "YOUR_WX_APP_SECRET"
}
