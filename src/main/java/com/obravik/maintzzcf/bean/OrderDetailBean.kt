package com.obravik.maintzzcf.bean

/**
 * 维保工单：详情接口的返回，也是开单、保存、提交、维修完成的请求体。
 * 开单两步之间经 StorageUtil 以 JSON 保存。
 */
class OrderDetailBean {
    var id: String? = null
    var maintainOrderNum: String? = null    //单号
    /**
     * 1待开单 2待提交 3待审核 4维修中 5待总检 6审核驳回 7总检驳回 8废弃 9待接车 10已完成
     */
    var approvalStatus: String? = null
    var maintainType: String? = null        //1维修 2保养 3维保
    var equipmentType: String? = null       //1车辆 2设施

    // Read both as a property and through getVehicleId(), so the property getter takes another
    // JVM name.
    @get:JvmName("vehicleId")
    var vehicleId: String? = null
    var vehicileLisence: String? = null     //车牌号 / 设施名称
    var vehicleType: String? = null         //车型 / 设施类型
    var enableFlag: String? = null          //设施状态：0在用 1停用 2报废 3维修
    var vehcileBean: VehcileBeanBean? = null
    var sysManufactorEntity: SysManufactorEntityBean? = null    //服务门店

    var applyUserName: String? = null       //送修人
    var applyUserPhone: String? = null
    var createDate: String? = null          //申请时间
    var maintainContent: String? = null     //维修原因
    var enterTime: String? = null           //进厂时间 yyyy-MM-dd HH:mm:ss
    var maintainMileage: String? = null     //进厂里程
    var remark: String? = null              //故障描述

    var maintainItemList: MutableList<UnityProjectBean>? = null     //保养项目
    var maintainMaterialList: MutableList<UnityMaterialBean>? = null    //保养耗材
    var repairItemList: MutableList<UnityProjectBean>? = null       //维修项目
    var repairMaterialList: MutableList<UnityMaterialBean>? = null  //维修耗材

    var agentFee: String? = null            //中间人费用
    var examFee: String? = null             //检测费用
    var dragVehFee: String? = null          //拖车费用
    var otherFee: String? = null            //其他费用
    var totalFee: String? = null            //总金额

    var maintainImgList: MutableList<MaintainImgListBean>? = null   //工单照片
    var repairContentImgList: MutableList<RepairContentImgListBean>? = null    //报修照片
    var repairMerchantImgList: MutableList<RepairMerchantImgListBean>? = null  //商家维修照片

    private var forceCommit: String? = null //"1" 强制提交
    private var taskStatus: String? = null  //2保存 3提交

    fun getVehicleId(): String? = vehicleId

    fun isForceCommit(): String? = forceCommit

    fun setForceCommit(forceCommit: String?) {
        this.forceCommit = forceCommit
    }

    fun setTaskStatus(taskStatus: String?) {
        this.taskStatus = taskStatus
    }

    class VehcileBeanBean {
        var vbiLicense: String? = null
        var manufacturingNo: String? = null     //设备编号
        var vehTypeName: String? = null
        var projectName: String? = null         //公司 / 所属项目
        var vehGroupName: String? = null        //车辆归属
        var lastMaintainMileage: String? = null
        var lastEnterMileage: String? = null
        var lastEnterTime: String? = null
        var enableFlag: String? = null          //0在用 1停用 2报废 3维修
    }

    class SysManufactorEntityBean {
        var name: String? = null
        var phone: String? = null
    }

    class MaintainImgListBean {
        var imgUrl: String? = null
        var imgName: String? = null
        var imgType: String? = null     //21车辆整体照 22里程表照 23签字照，其他为普通照片
    }

    class RepairContentImgListBean {
        var imgUrl: String? = null
        var imgName: String? = null
    }

    class RepairMerchantImgListBean {
        var imgUrl: String? = null
        var imgName: String? = null
    }
}
