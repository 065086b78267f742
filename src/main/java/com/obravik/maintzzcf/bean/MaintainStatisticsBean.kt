/*
 * Pairs one approvalStatus code with its order count, both as text.
 */
package com.obravik.maintzzcf.bean

/**
 * 各工单状态的数量
 */
class MaintainStatisticsBean {
    var approvalStatus: String? = null
    var countNum: String? = null
}
