package com.obravik.maintzzcf.utils.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * EventBus 工具类
 */
object EventBusUtil {

    /**
     * 注册订阅者
     * @param any Object
     */
    fun register(any: Any) {
        EventBus.getDefault().register(any)
    }

    /**
     * 注销订阅者
     * @param any Object
     */
    fun unregister(any: Any) {
        EventBus.getDefault().unregister(any)
    }

    /**
     * 发送一个事件
     * @param code 事件类型
     */
    fun post(code: Int) {
        // Subscribers receive an empty string, not null, as data when no payload is given.
        EventBus.getDefault().post(EventBusBean(code, ""))
    }

    /**
     * 发送一个事件
     * @param code Int
     * @param data Object?
     */
    fun post(code: Int, data: Any?) {
        EventBus.getDefault().post(EventBusBean(code, data))
    }
}
