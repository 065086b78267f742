/*
 * Holds the detail for one vehicle or facility, with project, driver and staff data in small
 * nested classes. driverVO and empVO may each be null.
 */
package com.obravik.maintzzcf.bean

/**
 * 车辆/设施详情
 */
class VehicleDetailBean {
    var vbiLicense: String? = null          //车牌号 / 设施名称
    var manufacturingNo: String? = null     //设备编号
    var vehTypeName: String? = null         //车型 / 设施类型
    var vehGroupName: String? = null        //车辆归属
    var lastMaintainMileage: String? = null
    var lastEnterMileage: String? = null
    var lastEnterTime: String? = null       //上次维修时间
    var enableFlag: String? = null          //0在用 1停用 2报废 3维修
    var projectVO: ProjectVOBean? = null
    var driverVO: ArrayList<DriverVOBean>? = null   //车辆的司机
    var empVO: ArrayList<EmpVOBean>? = null         //设施的负责人

    class ProjectVOBean {
        var projectName: String? = null
    }

    /**
     * A separate type from EmpVOBean and VehicleListBean.DriverVOBean even though the fields
     * match, so one cannot be assigned to another.
     */
    class DriverVOBean {
        var realName: String? = null
        var userContact: String? = null
    }

    class EmpVOBean {
        var realName: String? = null
        var userContact: String? = null
    }
}
