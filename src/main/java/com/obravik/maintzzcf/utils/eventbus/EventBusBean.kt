package com.obravik.maintzzcf.utils.eventbus

import java.io.Serializable

/**
 * EventBus 消息对象
 */
class EventBusBean(var code: Int, var data: Any?) : Serializable
