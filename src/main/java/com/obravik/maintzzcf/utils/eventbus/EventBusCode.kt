package com.obravik.maintzzcf.utils.eventbus

/**
 * EventBus 消息类型
 */
object EventBusCode {

    /**
     * 工单进度回传
     */
    const val EVENT_ORDER_RETURN = 1

    /**
     * 工单刷新
     */
    const val EVENT_ORDER_REFRESH = 2

    /**
     * 工单申领下一工序
     */
    const val EVENT_APPLY_ORDER_NEXT = 3

    /**
     * 工单申领状态不一致(强制修改成功)
     */
    const val EVENT_ORDER_FORCE_COMMIT = 4

    /**
     * 微信授权登录
     */
    const val EVENT_WX_AUTHORIZATION = 5

    /**
     * 进度录入新增卡片成功事件
     */
    const val EVENT_ADD_SLIDE = 6

    /**
     * 删除卡片事件
     */
    const val EVENT_DELETE_SLIDE = 7

    /**
     * 选择滑动卡片项目
     */
    const val EVENT_SLIDE_SELECT_PROJECT = 8

    /**
     * 选择滑动卡片自由分包物料
     */
    const val EVENT_SLIDE_SELECT_MATERIAL = 9
}
