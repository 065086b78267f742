package com.obravik.maintzzcf.commons

/**
 * 接口地址
 */
object URLs {

    //文件上传单张
    var uploadPhoto: String = "/" + Router.PATH + "/app/oss/upload"

    //文件上传多张
    var uploadPhotos: String = "/" + Router.PATH + "/app/oss/uploadList"

    //检查版本更新
    var GET_LAST_VERSION: String = "/" + Router.PATH + "/app/appVersion/getLastVersion"

    //获取验证码
    var SEND_SMS_CODE: String = "/" + Router.PATH + "/app/user/sendSmsCode"

    //忘记密码
    var FORGET_PASSWORD: String = "/" + Router.PATH + "/app/user/updateUserPwdByToken"


    //绑定微信
    var BINDWX: String = "/" + Router.PATH + "/app/user/bindWx"

    //微信登录/获取openId
    var LOGINWX: String = "/" + Router.PATH + "/app/user/loginWx"

    //解绑微信
    var UNBINDWX: String = "/" + Router.PATH + "/app/user/unBindWx"

    //系统登录
    var LOGIN: String = "/" + Router.PATH + "/app/user/login"

    //获取用户信息
    var GET_USER_INFO: String = "/" + Router.PATH + "/app/user/getUserInfo"

    // 待处理维保
    var TODO_INFO: String = "/" + Router.PATH + "/app/statistics/todoInfo"

    // 维保快报-总时长   维保快报-维保人数
    var DATA_EXPRESS: String = "/" + Router.PATH + "/app/statistics/dataExpress"

    // 工作台-维保日志统计图表数据查询
    var MAINTAIN_LOG_COUNT_LIST: String = "/" + Router.PATH + "/app/maintainLogInfo/maintainLogCountList"

    // 获取工作台维保日志列表
    var GET_MAINTAIN_LIST: String = "/" + Router.PATH + "/app/maintainLogInfo/getMaintainList"

    // 设置用户头像
    var UPDATE_USER_AVATAR: String = "/" + Router.PATH + "/app/user/updateUserAvatar"

    // 获取车辆列表
    var GET_VEHICLE_LIST: String = "/" + Router.PATH + "/app/vehicle/getVehicleList"

    // 车辆列表-车辆详情
    var GET_VEHICLE_DETAIL: String = "/" + Router.PATH + "/app/vehicle/getVehicleDetail"


    //获取项目分类
    var MAINTENANCE_LIST_QUERY: String = "/" + Router.PATH + "/app/materialType/maintenanceListQuery"


    //获取材料分类
    var MATERIAL_LIST_QUERY: String = "/" + Router.PATH + "/app/materialType/materialListQuery"

    //获取服务分类
    var SERVICE_LIST_QUERY: String = "/" + Router.PATH + "/app/materialType/serviceListQuery"

    // 获取历史维保任务
    var MAINTAIN_HIS_TASK_LIST: String = "/" + Router.PATH + "/app/maintainLogInfo/maintainHisTaskList"

    // 获取历史维保日志列表
    var GET_MAINTAIN_HISTORY_LIST: String = "/" + Router.PATH + "/app/maintainLogInfo/getMaintainHistoryList"

    // 开启维保
    var OPEN_ORDER: String = "/" + Router.PATH + "/app/maintainLogInfo/openOrder"

    // 维保日志详情-自己的订单
    var ORDER_DETAIL: String = "/" + Router.PATH + "/app/maintainLogInfo/detail"

    // 维保日志详情-代理维保
    var PROXY_MAINTAIN_LOG_DETAIL: String = "/" + Router.PATH + "/app/maintainLogInfo/proxyMaintainLogDetail"


    // 维保日志结束-结束维保
    var REPAIR_FINISH: String = "/" + Router.PATH + "/app/maintainLogInfo/finish"

    //维保任务修改
    var REPAIR_FINISH_EDIT: String = "/" + Router.PATH + "/app/maintainLogInfo/appFinish"

    //维报不予通过
    var MAINTAIN_LOG_SCRAP: String = "/" + Router.PATH + "/app/maintainLogInfo/maintainLogScrap"

    //维保撤回
    var WITHDRAW: String = "/" + Router.PATH + "/app/maintainLogInfo/withdraw"


    //侧滑项目
    var SLIDE_PROJECT_GROUP: String = "/" + Router.PATH + "/app/materialType/listPage"

    //侧滑项目实体
    var SLIDE_PROJECT_ENTITY: String = "/" + Router.PATH + "/app/materialType/listType"

    //侧滑耗材
    var SLIDE_MATERIAL_GROUP: String = "/" + Router.PATH + "/app/materialType/listQueryType"

    //侧滑耗材实体
    var SLIDE_MATERIAL_ENTITY: String = "/" + Router.PATH + "/app/materialType/materialListQuery"

    // 获取统计数据
    var LOG_STATISTICS_TOTAL: String = "/" + Router.PATH + "/app/statisticsLogInfo/getLogStatisticsTotal"

    // 获取统计详情日志列表
    var LOG_INFO_LIST: String = "/" + Router.PATH + "/app/statisticsLogInfo/getLogInfoList"

    // 每日详细数据
    var LOG_STATISTICS_INFO: String = "/" + Router.PATH + "/app/statisticsLogInfo/getLogStatisticsInfo"

    // 月维保统计数据
    var MONTH_STATISTICS_INFO: String = "/" + Router.PATH + "/app/statisticsLogInfo/getMonthStatisticsInfo"

    // 获取结算维保日志列表
    var MAINTAIN_SETTLEMENT_LIST: String = "/" + Router.PATH + "/app/flSettlementLog/getMaintainSettlementList"

    // 我的结算
    var SETTLEMENT_LOG_LIST: String = "/" + Router.PATH + "/app/flSettlement/settlementLogList"

    // 我的结算明细
    var SETTLEMENT_LOG_DETAIL_LIST: String = "/" + Router.PATH + "/app/flSettlement/settlementLogDetailList"

    // 服务项统计
    var SERVICE_PROJECT: String = "/" + Router.PATH + "/app/maintainAnalyze/getAppMaintainItemAnalyzeList"
}
