/*
 * One vehicle or facility entry for a picker, carrying its id, plate, equipment number and
 * drivers.
 */
package com.obravik.maintzzcf.bean

/**
 * 车辆/设施列表条目
 */
class VehicleListBean {
    var id: String? = null
    var vbiLicense: String? = null          //车牌号 / 设施名称
    var manufacturingNo: String? = null     //设备编号
    var driverVO: ArrayList<DriverVOBean>? = null   //司机，第一个作为送修人

    class DriverVOBean {
        var realName: String? = null
        var userContact: String? = null
    }

    /**
     * 选择列表显示的文字："车牌号/设备编号"，缺一项只显示另一项
     */
    override fun toString(): String {
        val license = vbiLicense ?: ""
        val number = manufacturingNo ?: ""
        // Null fields count as empty. For example, license "A123" with number "N1" gives
        // "A123/N1", license "A123" with a null number gives "A123", and both null give "".
        return when {
            license.isNotEmpty() && number.isNotEmpty() -> "$license/$number"
            license.isNotEmpty() -> license
            else -> number
        }
    }
}
