/*
 * Drives a screen for opening or reopening a maintenance work order for either a vehicle
 * (orderType 0) or another asset (orderType 1), then hands the filled order to the next-step
 * screen. Every server call goes through mPresenter with a string tag, and showResult switches on
 * that tag to update the chooser dialog, the basic-info list and the photo sections. Photo results
 * come back through onActivityResult, where photoType picks one of five PhotoAdapter sections; the
 * image is compressed and uploaded, and the upload result adds the returned URL to that same
 * section. The nextStep methods validate the form, copy it into beanInfo, save it with StorageUtil
 * and open IssueOrderNextActivity1, and an EventBus event can later replace beanInfo.
 */
package com.obravik.maintzzcf.ui.order.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.qqtheme.framework.picker.DateTimePicker

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.yongchun.library.model.LocalMedia
import com.yongchun.library.view.ImageSelectorActivity
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.IssueBasicInfoAdapter
import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.IssueBasicInfoBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.bean.VehicleDetailBean
import com.obravik.maintzzcf.bean.VehicleListBean
import com.obravik.maintzzcf.ui.order.helper.MaintDeviceTypeDialog
import com.obravik.maintzzcf.ui.order.helper.MaintTypeDialog
import com.obravik.maintzzcf.ui.order.helper.RepairHistoryDialog
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.AlbumUtil
import com.obravik.maintzzcf.utils.CompressUtil
import com.obravik.maintzzcf.utils.ImageLubanUtil
import com.obravik.maintzzcf.utils.MLog
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.utils.eventbus.EventBusBean
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.dialog.PhotoPreviewDialog
import com.obravik.maintzzcf.widget.dialog.SingleDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_issue_order.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

/**
 * 开具工单
 */
class IssueOrderActivity : BaseMvpActivity<IOrderContract.Presenter>(), IOrderContract.View {

    /**
     * Selects vehicle mode (0) or facility mode (1). It decides which validation runs, which photo
     * section applies, which equipmentType ("1" or "2") is sent and which toast texts appear.
     */
    private var orderType = 0
    /**
     * Arrow drawn at the end of a section header while the section is collapsed; drawableDown
     * marks an expanded section, and onWidgetClick swaps between the two when a header is toggled.
     */
    private var drawableRight: Drawable? = null
    private var drawableDown: Drawable? = null
    /**
     * Marker drawn at the start of the photo header; every call that changes that header's end
     * arrow passes it again so the marker stays in place.
     */
    private var drawableMust: Drawable? = null
    /**
     * Date-time seed for the picker. It starts at the current time, is updated on each pick and is
     * overwritten from enterTime when an order loads; a year of 0 or less makes the tv_edit_time
     * click reseed all five fields from the clock.
     */
    private var pickerYear: Int = 0
    private var pickerMonth: Int = 0
    private var pickerDay: Int = 0
    private var pickerHour: Int = 0
    private var pickerMinute: Int = 0
    /**
     * Created on first use and kept for the life of the screen. Its list and selectedItem also
     * decide which vehicle id the order and the history lookup use.
     */
    private var dialogLicense: SingleDialog<VehicleListBean>? = null

    //车辆基本信息
    private lateinit var adapterBaseInfo: IssueBasicInfoAdapter
    /**
     * Upper bound for the general photo grid; the facility grid uses 15 and each of the three
     * single-photo sections uses 1.
     */
    val MAX_PHOTO_COUNT = 30
    /**
     * Labels at index 0 (vehicle) and 1 (other assets). The nextStep methods compare
     * tv_device_type text with these to derive equipmentType, so the text set in carBasic and
     * facilityBasic must match these entries exactly.
     */
    private val deviceTypes = arrayListOf<String>()

    /**
     * Order id from the launching intent. Empty means a new order; any other value switches the
     * form to edit mode and triggers the detail request in isStart.
     */
    private var id = ""
    /**
     * Holds the loaded order detail, or a fresh bean created by the first next-step call. The
     * next-step methods write into it in place, so edits carry over when the user comes back to
     * this screen.
     */
    private var beanInfo: OrderDetailBean? = null

    override fun getLayoutId(): Int = R.layout.activity_issue_order
    /**
     * Skips the request both for an empty id and for the literal text "null". The detail arrives
     * in showResult under the "orderDetail" tag.
     */
    override fun isStart() {
        //获取工单详情
        if (!StringUtils.isEmpty(id) && id != "null") {
            val map = HashMap<String, String>()
            map["id"] = id
            mPresenter?.orderDetail(map, "orderDetail")
        }
    }

    override fun getStatusBarView(): View = findViewById(R.id.auto_toolbar)
    override fun initPresenter() = OrderPresenter(this)

    /**
     * Registers for EventBus here and unregisters in onDestroy, so the order-return event only
     * reaches a live screen.
     */
    override fun initEventAndData() {
        EventBusUtil.register(this)
        // Read first, because the id == "" branch below chooses between the new-order and the edit
        // layout.
        id = intent?.getStringExtra("id") ?: ""
        drawableRight = ContextCompat.getDrawable(this, R.mipmap.icon_right)
        drawableDown = ContextCompat.getDrawable(this, R.mipmap.icon_down)
        drawableMust = ContextCompat.getDrawable(this, R.mipmap.icon_must_input)
        // All three section headers start with the expanded arrow; the photo header also carries
        // the must-input marker at its start.
        tv_base.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null, drawableDown, null
        );
        tv_message.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null, drawableDown, null
        )
        tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawableMust,
            null, drawableDown, null
        )
        deviceTypes.add("车辆")
        deviceTypes.add("其他资产")
        initBaseInfoAdapter()//车辆基本信息
        // New orders get five empty basic-info rows; an existing order also gets order-number and
        // status rows, and setValue builds the complete list once the detail arrives.
        var list = ArrayList<IssueBasicInfoBean>()
        if (id == "") {
            list.add(IssueBasicInfoBean("车型", ""))
            list.add(IssueBasicInfoBean("公司", ""))
            list.add(IssueBasicInfoBean("车辆归属", ""))
            list.add(IssueBasicInfoBean("上次保养里程", ""))
            list.add(IssueBasicInfoBean("上次进厂里程", ""))
            adapterBaseInfo.setList(list)
            //可编辑设置
            tv_device_type.isEnabled = true
            tv_device_type.isClickable = true
            tv_device_type.hint = "请选择设备类别"
            tv_device_type.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
            tv_edit_license.isEnabled = true
            tv_edit_license.isClickable = true
            tv_edit_license.hint = "请选择车辆"
            tv_edit_license.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
            et_submit_name.isEnabled = true
            et_submit_name.hint = "请填写送修人姓名"
            et_submit_phone.isEnabled = true
            et_submit_phone.hint = "请填写送修人手机"
        } else {
            list.add(IssueBasicInfoBean("单号", ""))
            list.add(IssueBasicInfoBean("工单状态", ""))
            list.add(IssueBasicInfoBean("车型", ""))
            list.add(IssueBasicInfoBean("公司", ""))
            list.add(IssueBasicInfoBean("车辆归属", ""))
            list.add(IssueBasicInfoBean("上次保养里程", ""))
            list.add(IssueBasicInfoBean("上次进厂里程", ""))

            //编辑设置  不可编辑
            tv_device_type.isEnabled = false
            tv_device_type.isClickable = false
            tv_device_type.hint = ""
            tv_device_type.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tv_edit_license.isEnabled = false
            tv_edit_license.isClickable = false
            tv_edit_license.hint = ""
            tv_edit_license.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            et_submit_name.isEnabled = false
            et_submit_name.hint = ""
            et_submit_phone.isEnabled = false
            et_submit_phone.hint = ""
        }

        // Entry time defaults to the current time string, and the five picker fields below are
        // split from the same clock so the picker first opens on it.
        tv_edit_time.text = (TimeUtils.getNowString())
        pickerYear = TimeUtils.getNowString(SimpleDateFormat("yyyy")).toInt()
        pickerMonth = TimeUtils.getNowString(SimpleDateFormat("MM")).toInt()
        pickerDay = TimeUtils.getNowString(SimpleDateFormat("dd")).toInt()
        pickerHour = TimeUtils.getNowString(SimpleDateFormat("HH")).toInt()
        pickerMinute = TimeUtils.getNowString(SimpleDateFormat("mm")).toInt()

        // The activity itself is the click listener; onWidgetClick dispatches on the view id.
        auto_toolbar.findViewById<LinearLayout>(R.id.lin_close).setOnClickListener(this)
        tv_base.setOnClickListener(this)
        tv_message.setOnClickListener(this)
        tv_photo.setOnClickListener(this)
        tv_device_type.setOnClickListener(this)
        tv_edit_license.setOnClickListener(this)
        tv_edit_time.setOnClickListener(this)
        tv_edit_type.setOnClickListener(this)
        tv_history.setOnClickListener(this)
        tv_next.setOnClickListener(this)

        // Sets up the five photo sections before carBasic runs, because carBasic changes their
        // visibility.
        initPhoto0()
        initPhoto1()
        initPhoto2()
        initPhoto()
        initPhotoFacility()

        // Every screen starts in vehicle mode; setValue switches to facility mode later if the
        // loaded order has equipmentType "2".
        carBasic()
    }

    //车辆基本信息
    private fun initBaseInfoAdapter(){
        // Shows one row per list entry, each a label/value pair held in an IssueBasicInfoBean.
        rv_basic_info.layoutManager = LinearLayoutManager(this)
        adapterBaseInfo = IssueBasicInfoAdapter()
        rv_basic_info.adapter = adapterBaseInfo
    }

    var photoAdapter: PhotoAdapter? = null
    private var photoAdapter0: PhotoAdapter? = null
    /**
     * Single-slot section for the whole-vehicle photo: one column, at most one image and a fixed
     * caption the user cannot edit. Uploads land here when photoType is 0, and so do saved images
     * with imgType "21".
     */
    private fun initPhoto0() {
        rv_photo0.layoutManager = GridLayoutManager(this, 1)
        photoAdapter0 = PhotoAdapter(this)
        photoAdapter0?.setMaxSelect(1)
        photoAdapter0?.setTextDefault("车辆整体照")
        photoAdapter0?.setHintDefault("")
        photoAdapter0?.setTextEnable(false)
        rv_photo0.adapter = photoAdapter0
        // The add listener receives this activity; the section choice and path it records are
        // decided inside that listener.
        photoAdapter0?.setOnAddListener(IssueOrderActivityPhoto0AddListener(this))
        // Passes the tapped image's URL, and preview() finds that URL in the combined list of all
        // vehicle sections.
        photoAdapter0?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                preview(photoAdapter0?.list?.get(position)?.pathUrl)
            }
        })
    }

    /**
     * Same layout as photo0, but for the odometer photo; it uses photoType 1 and imgType "22".
     */
    private var photoAdapter1: PhotoAdapter? = null
    private fun initPhoto1() {
        rv_photo1.layoutManager = GridLayoutManager(this, 1)
        photoAdapter1 = PhotoAdapter(this)
        photoAdapter1?.setMaxSelect(1)
        photoAdapter1?.setTextDefault("里程表照")
        photoAdapter1?.setHintDefault("")
        photoAdapter1?.setTextEnable(false)
        rv_photo1.adapter = photoAdapter1
        photoAdapter1?.setOnAddListener(IssueOrderActivityPhoto1AddListener(this))
        photoAdapter1?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                preview(photoAdapter1?.list?.get(position)?.pathUrl)
            }
        })
    }

    /**
     * Same layout for the signature photo; it uses photoType 2 and imgType "23".
     */
    private var photoAdapter2: PhotoAdapter? = null
    private fun initPhoto2() {
        rv_photo2.layoutManager = GridLayoutManager(this, 1)
        photoAdapter2 = PhotoAdapter(this)
        photoAdapter2?.setMaxSelect(1)
        photoAdapter2?.setTextDefault("签字照")
        photoAdapter2?.setHintDefault("")
        photoAdapter2?.setTextEnable(false)
        rv_photo2.adapter = photoAdapter2
        photoAdapter2?.setOnAddListener(IssueOrderActivityPhoto2AddListener(this))
        photoAdapter2?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                preview(photoAdapter2?.list?.get(position)?.pathUrl)
            }
        })
    }

    /**
     * General vehicle photos: three columns, up to MAX_PHOTO_COUNT images, each with an editable
     * description. Uses photoType 3 and an empty imgType when saved.
     */
    private fun initPhoto() {
        rv_photo.layoutManager = GridLayoutManager(this, 3)
        photoAdapter = PhotoAdapter(this)
        photoAdapter?.setMaxSelect(MAX_PHOTO_COUNT)
        photoAdapter?.setTextDefault("")
        photoAdapter?.setHintDefault("请输入描述")
        photoAdapter?.setTextEnable(true)
        rv_photo.adapter = photoAdapter
        photoAdapter?.setOnAddListener(IssueOrderActivityPhotoAddListener(this))
        photoAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                preview(photoAdapter?.list?.get(position)?.pathUrl)
            }
        })
    }

    /**
     * Facility photos: three columns, up to 15 images, editable descriptions and photoType 4. Its
     * preview shows only its own list, not the combined vehicle list.
     */
    var photoAdapterFacility: PhotoAdapter? = null
    private fun initPhotoFacility() {
        rv_photo_facility.layoutManager = GridLayoutManager(this, 3)
        photoAdapterFacility = PhotoAdapter(this)
        photoAdapterFacility?.setMaxSelect(15)
        photoAdapterFacility?.setTextDefault("")
        photoAdapterFacility?.setHintDefault("请输入描述")
        photoAdapterFacility?.setTextEnable(true)
        rv_photo_facility.adapter = photoAdapterFacility
        photoAdapterFacility?.setOnAddListener(IssueOrderActivityPhotoFacilityAddListener(this))
        photoAdapterFacility?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                PhotoPreviewDialog(this@IssueOrderActivity, photoAdapterFacility?.list, position).show()
            }
        })
    }

    /**
     * Builds one gallery from sections 0, 1, 2 and the general section, in that order, then opens
     * it at the tapped image. For example, with one image in each of the first three sections and
     * two general images, tapping the second general image gives index 4. If several entries share
     * the URL the last match wins, and if none matches the gallery opens at 0.
     */
    private fun preview(path: String?) {
        var currentIndex = 0
        val list = ArrayList<LocalMedia>()
        photoAdapter0?.list?.let {
            for (bean in it) {
                list.add(LocalMedia().apply {
                    pathUrl = bean.pathUrl
                })
            }
        }
        photoAdapter1?.list?.let {
            for (bean in it) {
                list.add(LocalMedia().apply {
                    pathUrl = bean.pathUrl
                })
            }
        }
        photoAdapter2?.list?.let {
            for (bean in it) {
                list.add(LocalMedia().apply {
                    pathUrl = bean.pathUrl
                })
            }
        }
        photoAdapter?.list?.let {
            for (bean in it) {
                list.add(LocalMedia().apply {
                    pathUrl = bean.pathUrl
                })
            }
        }
        // Empty URLs never match, so an image without a URL cannot select an index.
        for (index in 0 until list.size) {
            if (list[index].pathUrl != "" && path != "" && list[index].pathUrl == path) {
                currentIndex = index
            }
        }
        PhotoPreviewDialog(this, list, currentIndex).show()
    }

    /**
     * Configures the shared vehicle chooser. Searches and item picks trigger later presenter
     * calls; the dialog itself is shown only from the list result in showResult or from the click
     * handler.
     */
    private fun editLicense() {
        dialogLicense = SingleDialog(this)
        dialogLicense?.setTitle("请选择")
        dialogLicense?.setSearchHint("设备名称/设备编号")
        dialogLicense?.setSearchShow(true)
        dialogLicense?.setOnItemClickListener(object : SingleDialog.OnItemClickListener<VehicleListBean> {
            override fun onItemClick(bean: VehicleListBean?, position: Int) {
                // Display text is "license/manufacturingNo" when both exist, otherwise whichever
                // one exists, otherwise empty; the nextStep checks treat empty text as nothing
                // chosen.
                if (!StringUtils.isEmpty(bean?.vbiLicense) && !StringUtils.isEmpty(bean?.manufacturingNo)) {
                    tv_edit_license.text = "${bean?.vbiLicense}/${bean?.manufacturingNo}"
                } else if (!StringUtils.isEmpty(bean?.vbiLicense)) {
                    tv_edit_license.text = bean?.vbiLicense
                } else if (!StringUtils.isEmpty(bean?.manufacturingNo)) {
                    tv_edit_license.text = bean?.manufacturingNo
                } else {
                    tv_edit_license.text = ""
                }
                // Sender name and phone come from the first driver entry; getOrNull(0) avoids an
                // index error when the driver list is empty.
                et_submit_name.setText(bean?.driverVO?.getOrNull(0)?.realName)
                et_submit_phone.setText(bean?.driverVO?.getOrNull(0)?.userContact)
                // The detail request then replaces the row values, the chooser text and the sender
                // fields with the vehicle's own data in the "getVehicleDetail" branch of
                // showResult.
                getVehicleDetail(bean?.id ?: "")
            }
        })
        dialogLicense?.setOnSearchListener(object: SingleDialog.OnSearchListener {
            override fun onText(text: String) {
                // Search results use the same "getVehicleList" tag, so they replace the dialog
                // list and show the dialog again through that branch.
                getVehicleLists(text)
            }
        })
    }

    /**
     * Opens a 24-hour date-time wheel seeded with the picker fields. The range runs ten years
     * either side of the current year Y, from January 1 of Y-10 at 00:00 to December 31 of Y+10 at
     * 23:59.
     */
    private fun editTime() {
        val picker = DateTimePicker(
            this,
            DateTimePicker.HOUR_24
        )
        picker.setCancelText("取消")
        picker.setSubmitText("确定")
        picker.setGravity(Gravity.BOTTOM)
        picker.setCycleDisable(true)
        picker.setSubmitTextColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setCancelTextColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setTextColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setDividerColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setTopLineColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setLabelTextColor(ContextCompat.getColor(this, R.color.color_main))
        picker.setDateRangeStart(getIntDate("yyyy") - 10, 1, 1)
        picker.setTimeRangeStart(0, 0)
        picker.setDateRangeEnd(getIntDate("yyyy") + 10, 12, 31)
        picker.setTimeRangeEnd(23, 59)
        picker.setSelectedItem(pickerYear, pickerMonth, pickerDay, pickerHour, pickerMinute)
        // The callback receives the strings shown on the wheel. They are parsed into the picker
        // fields so that a reopened picker starts from the last pick, and the displayed time
        // always ends with ":00" seconds.
        picker.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(year: String?, month: String?, day: String?, hour: String?, minute: String?) {
                pickerYear = year!!.toInt()
                pickerMonth = month!!.toInt()
                pickerDay = day!!.toInt()
                pickerHour = hour!!.toInt()
                pickerMinute = minute!!.toInt()
                tv_edit_time.text = "$year-$month-$day $hour:$minute:00"
            }
        })
        picker.show()
    }

    /**
     * Formats the current time with pattern and parses the result as Int. The pattern must
     * yield digits only, e.g. "yyyy".
     */
    private fun getIntDate(pattern: String): Int {
        return SimpleDateFormat(pattern).format(Date()).toInt()
    }

    /**
     * Switching between vehicle and other assets resets dependent state: the maintenance type,
     * every basic-info value and the chooser's cached list, then applies the mode's layout through
     * carBasic or facilityBasic. Emptying the chooser list makes the next vehicle click fetch a
     * new list with the new equipmentType.
     */
    private fun editDeviceType() {
        val dialog = MaintDeviceTypeDialog(this)
        dialog.setOnItemClickListener(object : MaintDeviceTypeDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (position) {
                    0 -> tv_device_type.text = deviceTypes[0]
                    1 -> tv_device_type.text = deviceTypes[1]
                }
                // Position 2 returns after the label step, so nothing is cleared or switched for
                // it.
                if (position == 2) return
                //清空数据
                tv_edit_type.text = ""
                adapterBaseInfo.data.forEach { it.value = "" }
                adapterBaseInfo.notifyDataSetChanged()
                when (position) {
                    0 -> {
                        orderType = 0
                        carBasic()
                    }
                    1 -> {
                        orderType = 1
                        facilityBasic()
                    }
                }
                //清空车辆设备列表
                dialogLicense?.list = arrayListOf()
            }
        })
        dialog.show()
    }

    /**
     * Passes orderType to MaintTypeDialog and maps positions 0–2 to the three type labels, which
     * nextStep later turns into maintainType "1", "2" or "3".
     */
    private fun editType() {
        MLog.e("IssueOrderActivity", "orderType::::$orderType")
        val dialog = MaintTypeDialog(this, orderType)
        dialog.setOnItemClickListener(object : MaintTypeDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                when (position) {
                    0 -> tv_edit_type.text = "维修"
                    1 -> tv_edit_type.text = "保养"
                    2 -> tv_edit_type.text = "维保"
                }
            }
        })
        dialog.show()
    }

    /**
     * 获取车辆数据
     */
    private fun getVehicleList() {
        // orderType 0 requests equipmentType "1" and orderType 1 requests "2"; the result comes
        // back under the "getVehicleList" tag.
        val map = java.util.HashMap<String, String>()
        when (orderType) {
            0 -> map["equipmentType"] = "1"
            1 -> map["equipmentType"] = "2"
        }
        mPresenter?.getVehicleList(map, "getVehicleList")
    }

    /**
     * 获取车辆数据
     */
    private fun getVehicleLists(text: String) {
        // Same request as getVehicleList with an added vbiLicense filter set to the search text;
        // the result uses the same tag.
        val map = java.util.HashMap<String, String>()
        map["vbiLicense"] = text
        when (orderType) {
            0 -> map["equipmentType"] = "1"
            1 -> map["equipmentType"] = "2"
        }
        mPresenter?.getVehicleLists(map, "getVehicleList")
    }

    /**
     * 获取车辆详情
     */
    private fun getVehicleDetail(id: String) {
        // The detail request carries the chosen vehicle id and the mapped equipmentType, and
        // showResult fills the rows according to orderType. When the picked item has no id, an
        // empty id is sent.
        val bean = ParameterBean()
        bean.id = id
        when (orderType) {
            0 -> bean.equipmentType = "1"
            1 -> bean.equipmentType = "2"
        }
        mPresenter?.getVehicleDetail(bean, "getVehicleDetail")
    }

    /**
     * Section headers toggle visibility and their arrow, picker fields open their dialogs, and the
     * next button dispatches by orderType.
     */
    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.lin_close -> dialogExit() //返回
            R.id.tv_base -> //展开基本信息
                if (rv_basic_info.visibility == View.VISIBLE) {
                    rv_basic_info.visibility = View.GONE
                    tv_base.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_basic_info.visibility = View.VISIBLE
                    tv_base.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            R.id.tv_device_type -> { //设备类型
                editDeviceType()
            }
            R.id.tv_message -> //展开留言
                if (lin_message.visibility == View.VISIBLE) {
                    lin_message.visibility = View.GONE
                    tv_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    lin_message.visibility = View.VISIBLE
                    tv_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            // In vehicle mode the header toggles the whole lin_photo block; in facility mode it
            // toggles only the facility grid.
            R.id.tv_photo -> //展开拍照
                when(orderType) {
                    0 -> {
                        if (lin_photo.visibility == View.VISIBLE) {
                            lin_photo.visibility = View.GONE
                            tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableMust, null, drawableRight, null)
                        } else {
                            lin_photo.visibility = View.VISIBLE
                            tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableMust, null, drawableDown, null)
                        }
                    }
                    1 -> {
                        if (rv_photo_facility.visibility == View.VISIBLE) {
                            rv_photo_facility.visibility = View.GONE
                            tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableMust, null, drawableRight, null)
                        } else {
                            rv_photo_facility.visibility = View.VISIBLE
                            tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableMust, null, drawableDown, null)
                        }
                    }
                }
            // With no cached list, the click fetches one and the dialog opens from showResult;
            // with a cached list, the existing dialog opens directly.
            R.id.tv_edit_license -> { //选择车辆
                if (dialogLicense?.list == null || dialogLicense?.list?.size == 0) {
                    getVehicleList()
                } else {
                    if (dialogLicense == null) {
                        editLicense()
                    }
                    dialogLicense?.show()
                }
            }
            R.id.tv_edit_time -> { //进厂时间
                // setValue stores 0 for a part it cannot read from beanInfo, and reseeding from
                // the clock keeps the wheel from opening on year 0.
                if (pickerYear <= 0) {
                    pickerYear = TimeUtils.getNowString(SimpleDateFormat("yyyy")).toInt()
                    pickerMonth = TimeUtils.getNowString(SimpleDateFormat("MM")).toInt()
                    pickerDay = TimeUtils.getNowString(SimpleDateFormat("dd")).toInt()
                    pickerHour = TimeUtils.getNowString(SimpleDateFormat("HH")).toInt()
                    pickerMinute = TimeUtils.getNowString(SimpleDateFormat("mm")).toInt()
                }
                editTime()
            }
            R.id.tv_edit_type -> { //维保类别
                editType()
            }
            R.id.tv_history -> { //维保历史
                // Prefers the vehicle picked in the chooser; it falls back to the loaded order's
                // vehicleId when the dialog does not exist or its selection is -1.
                val vehicleId = if (dialogLicense != null && dialogLicense?.selectedItem != -1) dialogLicense?.bean?.id else beanInfo?.vehicleId
                if (StringUtils.isEmpty(vehicleId)) {
                    when (orderType) {
                        0 -> ToastUtils.showShort("请选择车辆")
                        1 -> ToastUtils.showShort("请选择设施")
                    }
                    return
                }
                // Requests page 1 with a limit of 9999 so the history dialog gets every row in one
                // response; the result is handled under "maintainHistoryList".
                val map = HashMap<String, String>()
                map["limit"] = "9999"
                map["page"] = "1"
                map["vehicleId"] = vehicleId!!
                when (orderType) {
                    0 -> map["equipmentType"] = "1"
                    1 -> map["equipmentType"] = "2"
                }
                mPresenter?.maintainHistoryList(map, "maintainHistoryList")
            }
            R.id.tv_next -> //下一步
                when(orderType) {
                    0 -> nextStepCar()
                    1 -> nextStepFacility()
                }
        }
    }

    /**
     * Asks for confirmation before leaving: the negative button only dismisses the dialog, and the
     * positive button finishes the activity. The back key also comes here.
     */
    private fun dialogExit() {
        AlertDialog.Builder(this)
            .setMessage("请确定是否取消开具工单")
            .setNegativeButton("返回", null)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    finish()
                }

            }).show()
    }

    /**
     * Vehicle layout: shows mileage and the block with three single photos plus the general grid,
     * hides the facility photos, and clears the chosen vehicle text and the mileage. It leaves
     * orderType unchanged, so callers set it themselves.
     */
    private fun carBasic() {
        tv_device_type.text = deviceTypes[0]
        tv_edit_license_text.text = "车牌号"
        tv_edit_license.hint = "请选择车辆"
        lin_edit_mile.visibility = View.VISIBLE
        lin_photo.visibility = View.VISIBLE
        rv_photo_facility.visibility = View.GONE
        tv_edit_license.text = ""
        et_edit_mile.setText("")
    }

    /**
     * Facility layout: hides mileage and the vehicle photos, shows the facility grid, sets the
     * maintenance type to the repair label ("维修") and clears the chosen item and the mileage.
     */
    private fun facilityBasic() {
        tv_device_type.text = deviceTypes[1]
        tv_edit_license_text.text = "设施编号"
        tv_edit_license.hint = "请选择设施编号"
        tv_edit_type.text = "维修"
        lin_edit_mile.visibility = View.GONE
        lin_photo.visibility = View.GONE
        rv_photo_facility.visibility = View.VISIBLE
        tv_edit_license.text = ""
        et_edit_mile.setText("")
    }

    /**
     * 回显数据
     */
    private fun setValue(bean: OrderDetailBean?) {
        // Fills the form from a loaded order. The mode is set first, because carBasic and
        // facilityBasic clear fields that are filled below; an equipmentType other than "1" or "2"
        // keeps the current mode. Vehicle and device type stay locked, while the sender fields
        // become editable.
        when(bean?.equipmentType) {
            "1" -> {
                orderType = 0
                carBasic()
            }
            "2" -> {
                orderType = 1
                facilityBasic()
            }
        }
        tv_device_type.isEnabled = false
        tv_device_type.isClickable = false
        tv_device_type.hint = ""
        tv_device_type.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        tv_edit_license.isEnabled = false
        tv_edit_license.isClickable = false
        tv_edit_license.hint = ""
        tv_edit_license.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        et_submit_name.isEnabled = true
        et_submit_name.hint = "请填写送修人姓名"
        et_submit_phone.isEnabled = true
        et_submit_phone.hint = "请填写送修人手机"
        var list = ArrayList<IssueBasicInfoBean>()
        list.add(IssueBasicInfoBean("单号", bean?.maintainOrderNum))
        // approvalStatus values "1" to "10" map to status labels; any other value shows an empty
        // status.
        when(bean?.approvalStatus) {
            "1" -> list.add(IssueBasicInfoBean("工单状态", "待开单"))
            "2" -> list.add(IssueBasicInfoBean("工单状态", "待提交"))
            "3" -> list.add(IssueBasicInfoBean("工单状态", "待审核"))
            "4" -> list.add(IssueBasicInfoBean("工单状态", "维修中"))
            "5" -> list.add(IssueBasicInfoBean("工单状态", "待总检"))
            "6" -> list.add(IssueBasicInfoBean("工单状态", "审核驳回"))
            "7" -> list.add(IssueBasicInfoBean("工单状态", "总检驳回"))
            "8" -> list.add(IssueBasicInfoBean("工单状态", "废弃"))
            "9" -> list.add(IssueBasicInfoBean("工单状态", "待接车"))
            "10" -> list.add(IssueBasicInfoBean("工单状态", "已完成"))
            else -> list.add(IssueBasicInfoBean("工单状态", ""))
        }
        // Which rows are built depends on equipmentType; for anything other than "1" or "2" the
        // adapter keeps its previous rows.
        when(bean?.equipmentType) {
            "1" -> {
                list.add(IssueBasicInfoBean("车型", bean?.vehicleType))
                list.add(IssueBasicInfoBean("公司", bean?.vehcileBean?.projectName ))
                list.add(IssueBasicInfoBean("车辆归属", bean?.vehcileBean?.vehGroupName))
                list.add(IssueBasicInfoBean("上次保养里程", bean?.vehcileBean?.lastMaintainMileage))
                list.add(IssueBasicInfoBean("上次进厂里程", bean?.vehcileBean?.lastEnterMileage))
                adapterBaseInfo.setList(list)
            }
            "2" -> {
                list.add(IssueBasicInfoBean("设施名称", bean?.vehicileLisence))
                list.add(IssueBasicInfoBean("设施类型", bean?.vehicleType))
                list.add(IssueBasicInfoBean("所属项目", bean?.vehcileBean?.projectName ))
                // An unknown enableFlag adds no status row, so the facility list then has one row
                // fewer.
                when(bean?.enableFlag) {
                    "0" -> list.add(IssueBasicInfoBean("设施状态", "在用"))
                    "1" -> list.add(IssueBasicInfoBean("设施状态", "停用"))
                    "2" -> list.add(IssueBasicInfoBean("设施状态", "报废"))
                    "3" -> list.add(IssueBasicInfoBean("设施状态", "维修"))
                    else -> { }
                }
                list.add(IssueBasicInfoBean("上次维修时间", bean?.vehcileBean?.lastEnterTime))
                adapterBaseInfo.setList(list)
            }
        }
        // Uses the same license/manufacturing-number rule as the chooser, but with the order's own
        // fields.
        if (!StringUtils.isEmpty(bean?.vehicileLisence) && !StringUtils.isEmpty(bean?.vehcileBean?.manufacturingNo)) {
            tv_edit_license.text = "${bean?.vehicileLisence}/${bean?.vehcileBean?.manufacturingNo}"
        } else if (!StringUtils.isEmpty(bean?.vehicileLisence)) {
            tv_edit_license.text = bean?.vehicileLisence
        } else if (!StringUtils.isEmpty(bean?.vehcileBean?.manufacturingNo)) {
            tv_edit_license.text = bean?.vehcileBean?.manufacturingNo
        } else {
            tv_edit_license.text = ""
        }

        et_submit_name.setText(bean?.applyUserName)
        et_submit_phone.setText(bean?.applyUserPhone)

        //是否刷新时间
        if (!StringUtils.isEmpty(bean?.enterTime) && bean?.enterTime != "null") {
            tv_edit_time.text = bean?.enterTime
            try {
                pickerYear = this.beanInfo?.enterTime?.substring(0, 4)?.toInt() ?: 0
                pickerMonth = this.beanInfo?.enterTime?.substring(5, 7)?.toInt() ?: 0
                pickerDay = this.beanInfo?.enterTime?.substring(8, 10)?.toInt() ?: 0
                pickerHour = this.beanInfo?.enterTime?.substring(11, 13)?.toInt() ?: 0
                pickerMinute = this.beanInfo?.enterTime?.substring(14, 16)?.toInt() ?: 0
            } catch (e: Exception) {
            }
        }

        // maintainType "1" to "3" map back to the labels that nextStep converts again; any other
        // value leaves the type empty, and nextStep then rejects the form.
        when(bean?.maintainType) {
            "1" -> tv_edit_type.text = "维修"
            "2" -> tv_edit_type.text = "保养"
            "3" -> tv_edit_type.text = "维保"
            else -> tv_edit_type.text = ""
        }
        et_edit_mile.setText(bean?.maintainMileage)
        et_remark.setText(bean?.remark)

        // Saved images are sorted back into sections. For vehicles, imgType "21", "22" and "23"
        // fill the three single sections and any other type goes to the general grid with editable
        // text; for facilities every image goes to the facility grid. Images with an empty URL are
        // skipped.
        when(bean?.equipmentType) {
            "1" -> {
                bean?.maintainImgList?.forEach {
                    if (!StringUtils.isEmpty(it.imgUrl)) {
                        val media = LocalMedia()
                        when (it.imgType) {
                            "21" -> {
                                media.pathUrl = it.imgUrl
                                media.text = it.imgName
                                media.isTextEnable = false
                                photoAdapter0?.list?.add(media)
                                photoAdapter0?.notifyDataSetChanged()
                            }
                            "22" -> {
                                media.pathUrl = it.imgUrl
                                media.text = it.imgName
                                media.isTextEnable = false
                                photoAdapter1?.list?.add(media)
                                photoAdapter1?.notifyDataSetChanged()
                            }
                            "23" -> {
                                media.pathUrl = it.imgUrl
                                media.text = it.imgName
                                media.isTextEnable = false
                                photoAdapter2?.list?.add(media)
                                photoAdapter2?.notifyDataSetChanged()
                            }
                            else -> {
                                media.pathUrl = it.imgUrl
                                media.text = it.imgName
                                media.isTextEnable = true
                                photoAdapter?.list?.add(media)
                                photoAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            "2" -> {
                bean?.maintainImgList?.forEach {
                    if (!StringUtils.isEmpty(it.imgUrl)) {
                        val media = LocalMedia()
                        media.pathUrl = it.imgUrl
                        media.text = it.imgName
                        media.isTextEnable = true
                        photoAdapterFacility?.list?.add(media)
                        photoAdapterFacility?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: device type, vehicle, time,
     * maintenance type, mileage, then each of the three single photos. Only when all of those pass
     * does the last branch check that every general photo has a URL and a description; an empty
     * general grid passes.
     */
    private fun nextStepCar() {
        when {
            tv_device_type.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择设备类别")
                return
            }
            tv_edit_license.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择车辆")
                return
            }
            tv_edit_time.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择进厂时间")
                return
            }
            tv_edit_type.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择维保类别")
                return
            }
            et_edit_mile.text.toString().isEmpty() -> {
                ToastUtils.showShort("请输入本次里程")
                return
            }
            photoAdapter0?.list?.isEmpty()!! -> {
                ToastUtils.showShort("请上传车辆整体照")
                return
            }
            photoAdapter1?.list?.isEmpty()!! -> {
                ToastUtils.showShort("请上传里程表照")
                return
            }
            photoAdapter2?.list?.isEmpty()!! -> {
                ToastUtils.showShort("请上传签字照")
                return
            }
            !ObjectUtils.isEmpty(photoAdapter?.list) -> {
                photoAdapter?.list?.let {
                    for (photo in it) {
                        if (StringUtils.isEmpty(photo.pathUrl)) {
                            ToastUtils.showShort("图片路径不能为空")
                            return
                        }
                        if (StringUtils.isEmpty(photo.text)) {
                            ToastUtils.showShort("请输入图片描述")
                            return
                        }
                    }
                }
            }
        }

        // Reuses beanInfo so that data from the loaded order or an earlier pass, such as
        // vehicleId, is kept. A new bean is stored back so the next pass and the return event
        // share the same object.
        val bean = beanInfo ?: OrderDetailBean().also { beanInfo = it }
        // vehicleId changes only when the chooser has a selection; otherwise the loaded order's id
        // stays.
        if (dialogLicense != null && dialogLicense?.selectedItem != -1)
            bean.vehicleId = dialogLicense?.bean?.id.toString()
        bean.applyUserName = et_submit_name.text.toString()
        bean.applyUserPhone = et_submit_phone.text.toString()
        bean.enterTime = tv_edit_time.text.toString()
        // Reverses the label mapping used in editType and setValue; an unrecognised label leaves
        // maintainType as it was.
        when(tv_edit_type.text.toString()) {
            "保养" -> bean.maintainType = "2"
            "维保" -> bean.maintainType = "3"
            "维修" -> bean.maintainType = "1"
        }
        bean.maintainMileage = et_edit_mile.text.toString()
        bean.remark = et_remark.text.toString()
        // Images are written in section order, each with its imgType, so that setValue can sort
        // them back into the same sections.
        val imgList: MutableList<OrderDetailBean.MaintainImgListBean> = ArrayList()
        photoAdapter0?.list?.let {
            for (image in it) {
                val imgListBean = OrderDetailBean.MaintainImgListBean()
                imgListBean.imgUrl = image.pathUrl
                imgListBean.imgName = image.text
                imgListBean.imgType = "21"
                imgList.add(imgListBean)
            }
        }
        photoAdapter1?.list?.let {
            for (image in it) {
                val imgListBean = OrderDetailBean.MaintainImgListBean()
                imgListBean.imgUrl = image.pathUrl
                imgListBean.imgName = image.text
                imgListBean.imgType = "22"
                imgList.add(imgListBean)
            }
        }
        photoAdapter2?.list?.let {
            for (image in it) {
                val imgListBean = OrderDetailBean.MaintainImgListBean()
                imgListBean.imgUrl = image.pathUrl
                imgListBean.imgName = image.text
                imgListBean.imgType = "23"
                imgList.add(imgListBean)
            }
        }
        photoAdapter?.list?.let {
            for (image in it) {
                val imgListBean = OrderDetailBean.MaintainImgListBean()
                imgListBean.imgUrl = image.pathUrl
                imgListBean.imgName = image.text
                imgListBean.imgType = ""
                imgList.add(imgListBean)
            }
        }
        bean.maintainImgList = imgList

        // Derived from the label text rather than from orderType; a label matching neither entry
        // gives an empty equipmentType.
        if (tv_device_type.text.toString() == deviceTypes[0]) {
            bean.equipmentType = "1"
        } else if (tv_device_type.text.toString() == deviceTypes[1]) {
            bean.equipmentType = "2"
        } else {
            bean.equipmentType = ""
        }
        // Stores the "mtype" preference through SPUtils: 0 for other assets and -1 for any other
        // label.
        if (StringUtils.equals("其他资产", tv_device_type.text.toString())) {
            SPUtils.getInstance().put("mtype", 0)
        } else {
            SPUtils.getInstance().put("mtype", -1)
        }
        // Saves the bean through StorageUtil before opening IssueOrderNextActivity1.
        StorageUtil.keepOrderInfo(bean)
        if (StringUtils.equals("其他资产", tv_device_type.text.toString())) {
            SPUtils.getInstance().put("mtype", 0)
        } else {
            SPUtils.getInstance().put("mtype", -1)
        }
        readyGo(IssueOrderNextActivity1::class.java)
    }

    /**
     * Facility variant of nextStepCar: there is no mileage check, and the facility grid must hold
     * at least one image, each with a URL and a description.
     */
    private fun nextStepFacility() {
        when {
            tv_device_type.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择设备类别")
                return
            }
            tv_edit_license.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择设施")
                return
            }
            tv_edit_time.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择进厂时间")
                return
            }
            tv_edit_type.text.toString().isEmpty() -> {
                ToastUtils.showShort("请选择维保类别")
                return
            }
            photoAdapterFacility?.list?.isEmpty()!! -> {
                ToastUtils.showShort("请上传设施照片")
                return
            }
            !ObjectUtils.isEmpty(photoAdapterFacility?.list) -> {
                photoAdapterFacility?.list?.let {
                    for (photo in it) {
                        if (StringUtils.isEmpty(photo.pathUrl)) {
                            ToastUtils.showShort("图片路径不能为空")
                            return
                        }
                        if (StringUtils.isEmpty(photo.text)) {
                            ToastUtils.showShort("请输入图片描述")
                            return
                        }
                    }
                }
            }
        }

        val bean = beanInfo ?: OrderDetailBean().also { beanInfo = it }
        if (dialogLicense != null && dialogLicense?.selectedItem != -1)
            bean.vehicleId = dialogLicense?.bean?.id.toString()
        bean.applyUserName = et_submit_name.text.toString()
        bean.applyUserPhone = et_submit_phone.text.toString()
        bean.enterTime = tv_edit_time.text.toString()
        when(tv_edit_type.text.toString()) {
            "保养" -> bean.maintainType = "2"
            "维保" -> bean.maintainType = "3"
            "维修" -> bean.maintainType = "1"
        }
        // Mileage is always sent empty for facilities.
        bean.maintainMileage = ""
        bean.remark = et_remark.text.toString()
        val imgList: MutableList<OrderDetailBean.MaintainImgListBean> = ArrayList()
        // Facility images carry no imgType, so setValue routes them by equipmentType "2" instead
        // of by image type.
        photoAdapterFacility?.list?.let {
            for (image in it) {
                val imgListBean = OrderDetailBean.MaintainImgListBean()
                imgListBean.imgUrl = image.pathUrl
                imgListBean.imgName = image.text
                imgList.add(imgListBean)
            }
        }
        bean.maintainImgList = imgList

        if (tv_device_type.text.toString() == deviceTypes[0]) {
            bean.equipmentType = "1"
        } else if (tv_device_type.text.toString() == deviceTypes[1]) {
            bean.equipmentType = "2"
        } else {
            bean.equipmentType = ""
        }
        StorageUtil.keepOrderInfo(bean)
        if (StringUtils.equals("其他资产", tv_device_type.text.toString())) {
            SPUtils.getInstance().put("mtype", 0)
        } else {
            SPUtils.getInstance().put("mtype", -1)
        }
        readyGo(IssueOrderNextActivity1::class.java)
    }

    /**
     * Presenter errors are not shown on this screen.
     */
    override fun showError(errorMessage: String) {}
    /**
     * Single dispatch point for presenter callbacks; the code string is the tag that was passed
     * with each request.
     */
    override fun showResult(result: Any?, code: String) {
        when (code) {
            // 获取车辆数据
            "getVehicleList" -> {
                // The dialog is created on the first result. Search results from the same dialog
                // also arrive here, so the list is replaced and the dialog is shown again.
                if (dialogLicense == null) {
                    editLicense()
                }
                // A null result becomes an empty list, and the dialog still opens.
                var list = result as ArrayList<VehicleListBean>?
                if (list == null) {
                    list = ArrayList()
                }
                dialogLicense?.list = list
                // Preselects the row whose id equals the loaded order's vehicleId; if several rows
                // match, the last one is kept.
                for (i in list.indices) {
                    //回显车辆
                    if (!StringUtils.isEmpty(beanInfo?.vehicleId) && !ObjectUtils.isEmpty(list[i])) {
                        if (beanInfo?.vehicleId == list[i].id) {
                            dialogLicense?.selectedItem = i
                        }
                    }
                }
                dialogLicense?.show()
            }
            // 获取车辆详情
            "getVehicleDetail" -> {
                // Fills the rows and the chooser text for the picked item according to the current
                // mode; vehicle mode takes the sender from driverVO and facility mode takes it
                // from empVO.
                val bean = result as VehicleDetailBean?
                when(orderType) {
                    0 -> {
                        var list = ArrayList<IssueBasicInfoBean>()
                        list.add(IssueBasicInfoBean("车型", bean?.vehTypeName))
                        list.add(IssueBasicInfoBean("公司", bean?.projectVO?.projectName ))
                        list.add(IssueBasicInfoBean("车辆归属", bean?.vehGroupName))
                        list.add(IssueBasicInfoBean("上次保养里程", bean?.lastMaintainMileage))
                        list.add(IssueBasicInfoBean("上次进厂里程", bean?.lastEnterMileage))
                        adapterBaseInfo.setList(list)
                        if (!StringUtils.isEmpty(bean?.vbiLicense) && !StringUtils.isEmpty(bean?.manufacturingNo)) {
                            tv_edit_license.text = "${bean?.vbiLicense}/${bean?.manufacturingNo}"
                        } else if (!StringUtils.isEmpty(bean?.vbiLicense)) {
                            tv_edit_license.text = bean?.vbiLicense
                        } else if (!StringUtils.isEmpty(bean?.manufacturingNo)) {
                            tv_edit_license.text = bean?.manufacturingNo
                        } else {
                            tv_edit_license.text = ""
                        }
                        et_submit_name.setText(bean?.driverVO?.getOrNull(0)?.realName)
                        et_submit_phone.setText(bean?.driverVO?.getOrNull(0)?.userContact)

                    }
                    1 -> {
                        var list = ArrayList<IssueBasicInfoBean>()
                        list.add(IssueBasicInfoBean("设施名称", bean?.vbiLicense))
                        list.add(IssueBasicInfoBean("设施类型", bean?.vehTypeName))
                        list.add(IssueBasicInfoBean("所属项目", bean?.projectVO?.projectName ))
                        when(bean?.enableFlag) {
                            "0" -> list.add(IssueBasicInfoBean("设施状态", "在用"))
                            "1" -> list.add(IssueBasicInfoBean("设施状态", "停用"))
                            "2" -> list.add(IssueBasicInfoBean("设施状态", "报废"))
                            "3" -> list.add(IssueBasicInfoBean("设施状态", "维修"))
                            else -> { }
                        }
                        list.add(IssueBasicInfoBean("上次维修时间", bean?.lastEnterTime))
                        adapterBaseInfo.setList(list)
                        if (!StringUtils.isEmpty(bean?.vbiLicense) && !StringUtils.isEmpty(bean?.manufacturingNo)) {
                            tv_edit_license.text = "${bean?.vbiLicense}/${bean?.manufacturingNo}"
                        } else if (!StringUtils.isEmpty(bean?.vbiLicense)) {
                            tv_edit_license.text = bean?.vbiLicense
                        } else if (!StringUtils.isEmpty(bean?.manufacturingNo)) {
                            tv_edit_license.text = bean?.manufacturingNo
                        } else {
                            tv_edit_license.text = ""
                        }
                        et_submit_name.setText(bean?.empVO?.getOrNull(0)?.realName)
                        et_submit_phone.setText(bean?.empVO?.getOrNull(0)?.userContact)
                    }
                }
            }
            // 上传图片
            "uploadFile" -> {
                // photoType decides the target section. The single sections get the adapter's
                // default caption, which cannot be edited; the general and facility grids take
                // textCallback and allow editing. A photoType outside 0–4 only shows the success
                // toast.
                val photoBean = result as PhotoBean
                ToastUtils.showShort("图片上传成功")
                when(photoType) {
                    0 -> {
                        val photo = LocalMedia()
                        photo.pathUrl = photoBean.url
                        photo.text = photoAdapter0?.textDefault
                        photo.isTextEnable = false
                        photoAdapter0?.list?.add(photo)
                        photoAdapter0?.notifyDataSetChanged()
                    }
                    1 -> {
                        val photo = LocalMedia()
                        photo.pathUrl = photoBean.url
                        photo.text = photoAdapter1?.textDefault
                        photo.isTextEnable = false
                        photoAdapter1?.list?.add(photo)
                        photoAdapter1?.notifyDataSetChanged()
                    }
                    2 -> {
                        val photo = LocalMedia()
                        photo.pathUrl = photoBean.url
                        photo.text = photoAdapter2?.textDefault
                        photo.isTextEnable = false
                        photoAdapter2?.list?.add(photo)
                        photoAdapter2?.notifyDataSetChanged()
                    }
                    3 -> {
                        val photo = LocalMedia()
                        photo.pathUrl = photoBean.url
                        photo.text = photoAdapter?.textCallback
                        photo.isTextEnable = true
                        photoAdapter?.list?.add(photo)
                        photoAdapter?.notifyDataSetChanged()
                    }
                    4 -> {
                        val photo = LocalMedia()
                        photo.pathUrl = photoBean.url
                        photo.text = photoAdapterFacility?.textCallback
                        photo.isTextEnable = true
                        photoAdapterFacility?.list?.add(photo)
                        photoAdapterFacility?.notifyDataSetChanged()
                    }
                }
            }
            // 上传图片多张图片
            "uploadFiles" -> {
                // Batch uploads apply only to the general grid (3) and the facility grid (4). Each
                // URL becomes one item, and textCallback is copied only for a batch of one. For
                // example, three URLs give three items with empty descriptions, and nextStep then
                // asks for a description before it continues.
                val photoPaths = result as ArrayList<String>?
                photoPaths?.let {
                    when(photoType) {
                        3 -> {
                            for (str in it) {
                                val photo = LocalMedia()
                                photo.pathUrl = str
                                photo.text = if (it.size == 1) photoAdapter?.textCallback else ""
                                photo.isTextEnable = true
                                photoAdapter?.list?.add(photo)
                            }
                            photoAdapter?.notifyDataSetChanged()
                        }
                        4 -> {
                            for (str in it) {
                                val photo = LocalMedia()
                                photo.pathUrl = str
                                photo.text = if (it.size == 1) photoAdapterFacility?.textCallback else ""
                                photo.isTextEnable = true
                                photoAdapterFacility?.list?.add(photo)
                            }
                            photoAdapterFacility?.notifyDataSetChanged()
                        }
                        else -> {}
                    }
                }
            }
            // 维保历史列表
            "maintainHistoryList" -> {
                // An empty rows list ends with a toast that depends on the mode; otherwise the
                // dialog gets beanInfo's equipmentType, or "" while beanInfo is null.
                val bean = result as HistoryRepairBean?
                if (ObjectUtils.isEmpty(bean?.rows)) {
                    when (orderType) {
                        0 -> ToastUtils.showShort("该车辆无维保历史")
                        1 -> ToastUtils.showShort("该设施无维保历史")
                    }
                    return
                }
                RepairHistoryDialog(
                    this,
                    beanInfo?.equipmentType ?: "",
                    bean?.rows!!
                ).show()
            }
            // 获取工单详情
            "orderDetail" -> {
                // beanInfo is stored first so that the time parsing in setValue, which reads
                // beanInfo, sees this same order.
                beanInfo = result as OrderDetailBean?
                setValue(beanInfo)
            }
        }
    }

    /**
     * The untagged result callback is ignored, because every request on this screen passes a tag.
     */
    override fun showResult(result: Any?) {}

    /**
     * Section that the pending photo belongs to: 0, 1 and 2 are the single sections, 3 the general
     * grid and 4 the facility grid. It stays -1 until set, and -1 matches no branch in
     * onActivityResult or showResult.
     */
    var photoType = -1

    /**
     * Capture paths for each section, read when request 67 returns; each must be non-empty, or a
     * toast stops the handling.
     */
    var photoPath0: String? = ""
    var photoPath1: String? = ""
    var photoPath2: String? = ""
    var photoPath: String? = ""
    var photoPathFacility: String? = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 67 takes the path from the photoPath* field of the active section, not from
        // the returned Intent. REQUEST_IMAGE reads the list under REQUEST_OUTPUT.
        if (requestCode == 67 && resultCode == Activity.RESULT_OK) {
            // After the empty check, the path is compressed and uploaded through handlePhoto and
            // is also passed to AlbumUtil.keepAlbum.
            when (photoType) {
                0 -> {
                    if (StringUtils.isEmpty(photoPath0)) {
                        ToastUtils.showShort("照片路径为空!")
                        return
                    }
                    handlePhoto(photoPath0)
                    AlbumUtil.keepAlbum(this, photoPath0)
                }
                1 -> {
                    if (StringUtils.isEmpty(photoPath1)) {
                        ToastUtils.showShort("照片路径为空!")
                        return
                    }
                    handlePhoto(photoPath1)
                    AlbumUtil.keepAlbum(this, photoPath1)
                }
                2 -> {
                    if (StringUtils.isEmpty(photoPath2)) {
                        ToastUtils.showShort("照片路径为空!")
                        return
                    }
                    handlePhoto(photoPath2)
                    AlbumUtil.keepAlbum(this, photoPath2)
                }
                3 -> {
                    if (StringUtils.isEmpty(photoPath)) {
                        ToastUtils.showShort("照片路径为空!")
                        return
                    }
                    handlePhoto(photoPath)
                    AlbumUtil.keepAlbum(this, photoPath)
                }
                4 -> {
                    if (StringUtils.isEmpty(photoPathFacility)) {
                        ToastUtils.showShort("照片路径为空!")
                        return
                    }
                    handlePhoto(photoPathFacility)
                    AlbumUtil.keepAlbum(this, photoPathFacility)
                }
            }
        } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            val paths = data?.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT) as List<String>?
            when(photoType) {
                0 -> {
                    // The single sections take the last path of the returned list; for [a, b, c],
                    // reversed()[0] is c.
                    handlePhoto(paths?.reversed()?.get(0))
                }
                1 -> {
                    handlePhoto(paths?.reversed()?.get(0))
                }
                2 -> {
                    handlePhoto(paths?.reversed()?.get(0))
                }
                3 -> {
                    //调用多张图片上传接口
                    CompressUtil.compress(this@IssueOrderActivity, paths, object : CompressUtil.OnPathCallback {
                        override fun onBack(files: MutableList<File>) {
                            val parts = ArrayList<MultipartBody.Part>()
                            for (file in files) {
                                val form = RequestBody.create(MediaType.parse("image/png"), file)
                                parts.add(MultipartBody.Part.createFormData("editorFiles", file.name, form))
                            }
                            mPresenter?.uploadFiles(parts, "uploadFiles")
                        }
                    })
                }
                4 -> {
                    //调用多张图片上传接口
                    CompressUtil.compress(this@IssueOrderActivity, paths, object : CompressUtil.OnPathCallback {
                        override fun onBack(files: MutableList<File>) {
                            val parts = ArrayList<MultipartBody.Part>()
                            for (file in files) {
                                val form = RequestBody.create(MediaType.parse("image/png"), file)
                                parts.add(MultipartBody.Part.createFormData("editorFiles", file.name, form))
                            }
                            mPresenter?.uploadFiles(parts, "uploadFiles")
                        }
                    })
                }
            }
        }
    }

    /**
     * Single-image path: checks that the path is set and the file exists, then compresses the file
     * behind a progress dialog and uploads the result. If compression fails, the original file is
     * uploaded instead; a null success result uploads nothing and shows a toast.
     */
    private fun handlePhoto(path: String?) {
        //有一种情况就是，有的时候后确实返回了正确的路径path，但是这个path所对应的文件却不存在，那么此时我们应该还是让用户选择其它图片
        when {
            StringUtils.isEmpty(path) -> {
                ToastUtils.showShort("图片选择路径获取失败")
            }
            !FileUtils.isFileExists(path) -> {
                ToastUtils.showShort("选择的图片不存在")
            }
            else -> {
                //调用压缩插件，对单张图片进行压缩
                dialog?.setTitle("压缩中...")
                dialog?.show()
                ImageLubanUtil.lubanImageZIP(this, path, object : ImageLubanUtil.LubanCallbackListener {
                    override fun onSuccess(file: File?) {
                        dialog?.dismiss()
                        if (file == null) {
                            ToastUtils.showShort("压缩无法正确返回图片")
                        } else {
                            uploadFile(file)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        dialog?.dismiss()
                        if (e != null) {
                            e.printStackTrace()
                            ToastUtils.showShort("图片压缩失败，异常说明：" + e.message)
                        }
                        uploadFile(File(path))
                    }
                })
            }
        }
    }

    /**
     * Sends one file under the form field "file" as image/png; the URL comes back under
     * "uploadFile" and is added to the section selected by photoType.
     */
    private fun uploadFile(file: File?) {
        if (StringUtils.isEmpty(file.toString())) {
            ToastUtils.showLong("异常：空文件")
            return
        }
        val form = RequestBody.create(MediaType.parse("image/png"), file)
        val part = MultipartBody.Part.createFormData("file", file?.name, form)
        mPresenter?.uploadFile(part, "uploadFile")
    }

    /**
     * A back-key press is consumed and replaced by the exit confirmation; other keys get the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            //返回
            dialogExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe   // 订阅事件
    fun onEvent(event: EventBusBean?) {
        // EVENT_ORDER_RETURN replaces beanInfo, which the next-step methods then update in
        // place.
        if (event != null && event.code == EventBusCode.EVENT_ORDER_RETURN) {
            beanInfo = event.data as OrderDetailBean?
        }
    }
    /**
     * Unregisters the EventBus subscription made in initEventAndData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }
}
