/*
 * Retrofit service that streams the body of a GET on a full URL.
 */
package com.obravik.maintzzcf.utils.download

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {
    @Streaming
    @GET
    fun download(@Url url: String?): Call<ResponseBody?>?
}
