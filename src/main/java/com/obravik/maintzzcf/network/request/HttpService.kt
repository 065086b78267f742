package com.obravik.maintzzcf.network.request

import com.obravik.maintzzcf.bean.DataExpressBean
import com.obravik.maintzzcf.bean.ForgetPasswordBean
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.HistoryTaskBean
import com.obravik.maintzzcf.bean.HomeStatisticsBean
import com.obravik.maintzzcf.bean.LastVersionBean
import com.obravik.maintzzcf.bean.LogInfoListBean
import com.obravik.maintzzcf.bean.LogStatisticsInfoBean
import com.obravik.maintzzcf.bean.LogStatisticsTotalBean
import com.obravik.maintzzcf.bean.LoginBean
import com.obravik.maintzzcf.bean.MaintConsumableBean
import com.obravik.maintzzcf.bean.MaintListBean
import com.obravik.maintzzcf.bean.MaintProjectBean
import com.obravik.maintzzcf.bean.MaintainSettlementListBean
import com.obravik.maintzzcf.bean.MaintainStatisticsBean
import com.obravik.maintzzcf.bean.MaterialParamBean
import com.obravik.maintzzcf.bean.MonthStatisticsInfoBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.bean.ProjectParamBean
import com.obravik.maintzzcf.bean.ServiceProjectBean
import com.obravik.maintzzcf.bean.SettlementLogDetailBean
import com.obravik.maintzzcf.bean.SettlementLogListBean
import com.obravik.maintzzcf.bean.SlideMaterialBean
import com.obravik.maintzzcf.bean.SlideProjectBean
import com.obravik.maintzzcf.bean.UserInfoBean
import com.obravik.maintzzcf.bean.VehicleDetailBean
import com.obravik.maintzzcf.bean.VehicleListBean
import com.obravik.maintzzcf.bean.VerificationCodeBean
import com.obravik.maintzzcf.network.response.Response
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Every request goes to a path the caller passes as a string. With encoded = true, Retrofit puts
 * it into the URL as given, without percent-encoding, so slashes and any query part pass through
 * unchanged. A caller must pass an already encoded path.
 */
interface HttpService {
    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun login(@Path(value = "url", encoded = true) url: String, @Body maps: Map<String, String>):
            Observable<Response<LoginBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun bindWx(@Path(value = "url", encoded = true) url: String, @Body maps: Map<String, String>):
            Observable<Response<LoginBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun loginWx(@Path(value = "url", encoded = true) url: String, @Body maps: Map<String, String>):
            Observable<Response<LoginBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun unBindWx(@Path(value = "url", encoded = true) url: String, @Body maps: Map<String, String>):
            Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun sendSmsCode(@Path(value = "url", encoded = true) url: String, @Body maps: Map<String, String>):
            Observable<Response<VerificationCodeBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun forgetPassword(
        @Path(value = "url", encoded = true) url: String,
        @Body bean: ForgetPasswordBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @Multipart
    @POST("{url}")
    fun uploadFile(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Part params: MultipartBody.Part
    ): Observable<Response<PhotoBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @Multipart
    @POST("{url}")
    fun uploadFiles(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Part params: ArrayList<MultipartBody.Part>
    ): Observable<Response<ArrayList<String>>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getUserInfo(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String
    ): Observable<Response<UserInfoBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun updateUserAvatar(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getVehicleList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<ArrayList<VehicleListBean>>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getMaintainList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<MaintListBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getVehicleDetail(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ParameterBean
    ):
            Observable<Response<VehicleDetailBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun materialListQuery(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<MaintConsumableBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun maintenanceListQuery(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<MaintProjectBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun serviceListQuery(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<MaintProjectBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun orderDetail(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ): Observable<Response<OrderDetailBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun repairFinish(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: OrderDetailBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun repairFinishEdit(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: OrderDetailBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun openOrder(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: OrderDetailBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun settlementLogDetailList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ): Observable<Response<SettlementLogDetailBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun settlementLogList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body map: HashMap<String, Any>
    ): Observable<Response<SettlementLogListBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun withdraw(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ParameterBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun maintainLogScrap(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ParameterBean
    ): Observable<Response<Any>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getMaintainHistoryList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<HistoryRepairBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun proxyMaintainLogDetail(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<OrderDetailBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun dataExpress(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String
    ):
            Observable<Response<DataExpressBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun maintainHisTaskList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ParameterBean
    ):
            Observable<Response<ArrayList<HistoryTaskBean>>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getAppMaintainItemAnalyzeList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<ArrayList<ServiceProjectBean>>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getMaintainSettlementList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<MaintainSettlementListBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getMonthStatisticsInfo(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<MonthStatisticsInfoBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getLogStatisticsTotal(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<LogStatisticsTotalBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getLogInfoList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<LogInfoListBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getLogStatisticsInfo(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: HashMap<String, String>
    ):
            Observable<Response<LogStatisticsInfoBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun todoInfo(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String
    ):
            Observable<Response<HomeStatisticsBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun slideProjectEntity(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ProjectParamBean
    ): Observable<Response<SlideProjectBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun slideProjectGroup(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: ProjectParamBean
    ): Observable<Response<SlideProjectBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun slideMaterialEntity(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: MaterialParamBean
    ): Observable<Response<SlideMaterialBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun slideMaterialGroup(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body bean: MaterialParamBean
    ): Observable<Response<SlideMaterialBean>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun maintainLogCountList(
        @Path(value = "url", encoded = true) url: String,
        @Header("token") token: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<ArrayList<MaintainStatisticsBean>>>

    /**
     * 根据字符串url 地址 post请求
     */
    @POST("{url}")
    fun getLastVersion(
        @Path(value = "url", encoded = true) url: String,
        @Body maps: Map<String, String>
    ):
            Observable<Response<LastVersionBean>>
}
