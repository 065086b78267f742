/*
 * Shows one maintenance work order read-only and lets the user act on it. initEventAndData reads
 * the order id and logType from the intent, sets up the collapsible sections and their adapters,
 * and isStart asks the presenter for either the standard or the proxy detail. Every presenter
 * answer comes back through showResult, tagged with the string given when the request was made.
 * The detail tags store the bean in beanInfo and pass it to setDefaultValue, and every header
 * action except the section toggles then reads beanInfo, so they depend on the detail having
 * loaded. Picked images return through onActivityResult, are compressed, sent as multipart uploads
 * and appended to the merchant photo grid.
 */
package com.obravik.maintzzcf.ui.order.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.yongchun.library.model.LocalMedia
import com.yongchun.library.view.ImageSelectorActivity
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.OrderBaseAdapter
import com.obravik.maintzzcf.adapter.OrderConsumableAdapter
import com.obravik.maintzzcf.adapter.OrderProjectAdapter
import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.CarBase
import com.obravik.maintzzcf.bean.HisBpmTaskEntity
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.ui.order.helper.ProcessRecordDialog
import com.obravik.maintzzcf.ui.order.helper.RemarkDialog
import com.obravik.maintzzcf.ui.order.helper.RepairHistoryDialog
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.CompressUtil
import com.obravik.maintzzcf.utils.ImageLubanUtil
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.dialog.PhotoPreviewDialog
import kotlinx.android.synthetic.main.activity_maintenance_order_detail.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 类描述：工单详情
 */
class OrderDetailActivity : BaseMvpActivity<IOrderContract.Presenter>(), IOrderContract.View {
    private var itemAdapter: OrderProjectAdapter? = null//保养项目适配器
    private var consumableAdapter: OrderConsumableAdapter? = null//保养消耗品适配器
    private var repairItemAdapter: OrderProjectAdapter? = null//维修维修项目适配器
    private var repairConsumableAdapter: OrderConsumableAdapter? = null//维修消耗品适配器
    private var baseAdapter: OrderBaseAdapter? = null
    /**
     * Set only in showResult for the two detail tags. It stays null until then, so actions tapped
     * before the load send null or empty ids.
     */
    private var beanInfo: OrderDetailBean? = null
    /**
     * drawableDown marks an expanded section and drawableRight a collapsed one. Every toggle in
     * onWidgetClick swaps between these two instances.
     */
    private var drawableDown: Drawable? = null
    private var drawableRight: Drawable? = null
    private var photoAdapter: PhotoAdapter? = null//维修照片适配器
    private var photoOrderAdapter: PhotoAdapter? = null//工单照片适配器
    /**
     * Passed to handlePhoto when a result with request code 67 arrives. A null or empty value
     * makes handlePhoto show a toast and upload nothing.
     */
    var photoPath: String? = null
    /**
     * The upload results in showResult are appended to this adapter's list, so it is the only
     * photo grid whose contents change after setDefaultValue.
     */
    var repairPhotoAdapter: PhotoAdapter? = null//商家维修照片适配器
    /**
     * Taken from the "id" intent extra, or "" when the extra is missing. It is the only parameter
     * of both detail requests.
     */
    private var orderId = ""
    /**
     * "2" selects the proxy detail request in isStart. Any other value, including the empty
     * default, selects the standard detail.
     */
    private var logType = ""//1 保养工单·  2代办工单

    override fun getStatusBarView(): View {
        return toolbar_order_detail
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_maintenance_order_detail
    }

    override fun initPresenter(): IOrderContract.Presenter {
        return OrderPresenter(this)
    }

    /**
     * Creates every adapter that setDefaultValue and preview later use. They are reached through
     * safe calls, so an adapter that is still null is skipped silently rather than failing.
     */
    override fun initEventAndData() {
        // A null intent and a missing extra both yield an empty string, never null.
        orderId = intent?.getStringExtra("id") ?: ""
        logType = intent?.getStringExtra("logType") ?: ""

        drawableRight = ContextCompat.getDrawable(this, R.mipmap.icon_right)
        drawableDown = ContextCompat.getDrawable(this, R.mipmap.icon_down)
        // Each header starts with the down arrow because its content starts visible. onWidgetClick
        // decides the toggle from the content's visibility, not from the icon.
        tv_base_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_title0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_title1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_title2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_title3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_additional_cost.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_photo_order.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
        tv_history.setOnClickListener(this)
        tv_base_message.setOnClickListener(this)
        tv_title0.setOnClickListener(this)
        tv_title1.setOnClickListener(this)
        tv_title2.setOnClickListener(this)
        tv_title3.setOnClickListener(this)
        tv_additional_cost.setOnClickListener(this)
        tv_photo.setOnClickListener(this)
        tv_photo_order.setOnClickListener(this)
        tv_repair_photo.setOnClickListener(this)
        tv_process_desc.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
        // The four action buttons start hidden. setDefaultValue reveals some of them according to
        // approvalStatus.
        tv_edit.visibility = View.GONE
        tv_discard.setOnClickListener(this)
        tv_discard.visibility = View.GONE
        tv_submit_again.setOnClickListener(this)
        tv_submit_again.visibility = View.GONE
        tv_recall.setOnClickListener(this)
        tv_recall.visibility = View.GONE
        initAdapterBase()//基础信息适配器
        initAdapter0()//保养项目
        initAdapter1()//保养消耗品
        initAdapter2()//维修维修项目
        initAdapter3()//维修消耗品
        initPhoto()//维修照片
        initPhotoOrder()//工单照片
        initRepairPhoto()//商家维修照片
    }

    /**
     * 初始化基础信息适配器
     */
    private fun initAdapterBase() {
        rv_list_base.layoutManager = LinearLayoutManager(this)
        baseAdapter = OrderBaseAdapter()
        rv_list_base.adapter = baseAdapter
        // Taps on a base-info row depend on the row name set in setDefaultValue. A name containing
        // 手机 or 电话, such as 送修人手机 or 联系电话, dials the value. The exact name 故障描述 opens the value in
        // a RemarkDialog. An empty value does nothing in either case.
        baseAdapter?.setOnItemClickListener { _, _, position ->
            val base = baseAdapter?.data?.get(position) ?: return@setOnItemClickListener
            if (base.name?.contains("手机") == true || base.name?.contains("电话") == true) {
                if (!StringUtils.isEmpty(base.value)) {
                    PhoneUtils.dial(base.value)
                }
            } else if (base.name == "故障描述") {
                if (!StringUtils.isEmpty(base.value)) {
                    RemarkDialog(this, "故障描述", base.value).show()
                }
            }
        }
    }

    /**
     * 初始化保养项目适配器
     */
    private fun initAdapter0() {
        rv_list0.layoutManager = LinearLayoutManager(this)
        itemAdapter = OrderProjectAdapter()
        rv_list0.adapter = itemAdapter
    }

    /**
     * 初始化保养消耗品适配器
     */
    private fun initAdapter1() {
        rv_list1.layoutManager = LinearLayoutManager(this)
        consumableAdapter = OrderConsumableAdapter()
        rv_list1.adapter = consumableAdapter
    }

    /**
     * 初始化维修项目适配器
     */
    private fun initAdapter2() {
        rv_list2.layoutManager = LinearLayoutManager(this)
        repairItemAdapter = OrderProjectAdapter()
        rv_list2.adapter = repairItemAdapter
    }

    /**
     * 初始化维修消耗品适配器
     */
    private fun initAdapter3() {
        rv_list3.layoutManager = LinearLayoutManager(this)
        repairConsumableAdapter = OrderConsumableAdapter()
        rv_list3.adapter = repairConsumableAdapter
    }

    /**
     * 维修照片适配器
     */
    private fun initPhoto() {
        // The grid has three columns. The limit of 12 only holds until setDefaultValue resets it
        // to the number of loaded photos.
        rv_photo.layoutManager = GridLayoutManager(this, 3)
        photoAdapter = PhotoAdapter(this)
        photoAdapter?.setMaxSelect(12)
        photoAdapter?.setEnableDelete(false)
        photoAdapter?.setTextDefault("")
        photoAdapter?.setHintDefault("")
        photoAdapter?.setTextEnable(false)
        rv_photo.adapter = photoAdapter
        // AddPhotoListener has an empty onAdd, so the add cell of this grid does nothing.
        photoAdapter?.setOnAddListener(AddPhotoListener())
        photoAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                // Type 0 makes preview read its paths from photoAdapter.
                preview(0, position)
            }
        })
    }

    /**
     * 工单照片
     */
    private fun initPhotoOrder() {
        rv_photo_order.layoutManager = GridLayoutManager(this, 3)
        photoOrderAdapter = PhotoAdapter(this)
        photoOrderAdapter?.setMaxSelect(12)
        photoOrderAdapter?.setEnableDelete(false)
        photoOrderAdapter?.setTextDefault("")
        photoOrderAdapter?.setHintDefault("")
        photoOrderAdapter?.setTextEnable(false)
        rv_photo_order.adapter = photoOrderAdapter
        photoOrderAdapter?.setOnAddListener(AddPhotoOrderListener())
        photoOrderAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                preview(1, position)
            }
        })
    }

    /**
     * 商家维修照片适配器
     */
    private fun initRepairPhoto() {
        rv_repair_photo.layoutManager = GridLayoutManager(this, 3)
        repairPhotoAdapter = PhotoAdapter(this)
        // The starting cap of 9 matches the count that AddRepairPhotoListener requests from the
        // selector. setDefaultValue later replaces it with the number of loaded merchant photos.
        repairPhotoAdapter?.setMaxSelect(9)
        repairPhotoAdapter?.setEnableDelete(false)
        repairPhotoAdapter?.setTextDefault("")
        repairPhotoAdapter?.setHintDefault("")
        repairPhotoAdapter?.setTextEnable(false)
        rv_repair_photo.adapter = repairPhotoAdapter
        repairPhotoAdapter?.setOnAddListener(OrderDetailActivityRepairPhotoAddListener(this))
        repairPhotoAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                // Type 2 makes preview read its paths from repairPhotoAdapter.
                preview(2, position)
            }
        })
    }

    /**
     * Opens ImageSelectorActivity in multiple mode with a count of 9. The chosen paths come back
     * to onActivityResult under ImageSelectorActivity.REQUEST_IMAGE.
     */
    private class AddRepairPhotoListener(private val activity: OrderDetailActivity) : PhotoAdapter.OnAddListener {
        override fun onAdd() {
            ImageSelectorActivity.start(activity, 9, ImageSelectorActivity.MODE_MULTIPLE, true, true, false)
        }
    }

    //详情页只展示照片，不支持添加
    private class AddPhotoListener : PhotoAdapter.OnAddListener {
        override fun onAdd() {
        }
    }

    /**
     * Like AddPhotoListener, this has an empty onAdd, so the order-photo grid offers no adding.
     */
    private class AddPhotoOrderListener : PhotoAdapter.OnAddListener {
        override fun onAdd() {
        }
    }

    /**
     * type picks the source grid: 0 is photoAdapter, 1 is photoOrderAdapter and 2 is
     * repairPhotoAdapter. Only pathUrl is copied into fresh LocalMedia objects, so captions are
     * not passed to the preview. position is handed on as the starting index. Any other type shows
     * no dialog.
     */
    private fun preview(type: Int, position: Int) {
        val selectList = arrayListOf<LocalMedia>()
        if (type == 0) {
            photoAdapter?.list?.forEach {
                val media = LocalMedia()
                media.pathUrl = it.pathUrl
                selectList.add(media)
            }
            PhotoPreviewDialog(this, selectList, position).show()
        } else if (type == 1) {
            photoOrderAdapter?.list?.forEach {
                val media = LocalMedia()
                media.pathUrl = it.pathUrl
                selectList.add(media)
            }
            PhotoPreviewDialog(this, selectList, position).show()
        } else if (type == 2) {
            repairPhotoAdapter?.list?.forEach {
                val media = LocalMedia()
                media.pathUrl = it.pathUrl
                selectList.add(media)
            }
            PhotoPreviewDialog(this, selectList, position).show()
        }
    }

    /**
     * The tag chosen here ("orderDetail1" or "orderDetail2") decides which branch of showResult
     * receives the answer. Both branches end in setDefaultValue.
     */
    override fun isStart() {
        if (logType == "2") {
            getProxyDetail()
        } else {
            getOrderDetail()
        }
    }

    /**
     * 1 保养工单详情
     */
    private fun getOrderDetail() {
        val params = HashMap<String, String>()
        // The order id is the only parameter. An empty orderId is sent as "".
        params["id"] = orderId
        mPresenter?.orderDetail(params, "orderDetail1")
    }

    /**
     * 2 代办详情
     */
    private fun getProxyDetail() {
        val params = HashMap<String, String>()
        params["id"] = orderId
        mPresenter?.proxyMaintainLogDetail(params, "orderDetail2")
    }

    /**
     * Dispatches header and button taps by view id. The section cases all share one toggle
     * pattern. The remaining cases build requests or dialogs from beanInfo.
     */
    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.tv_history -> {
                // ObjectUtils.isEmpty catches both a detail that has not loaded (null beanInfo)
                // and an order with an empty vehicleId.
                if (ObjectUtils.isEmpty(beanInfo?.vehicleId)) {
                    ToastUtils.showShort("车辆信息未找到")
                    return
                }
                val params = HashMap<String, String>()
                params["equipmentType"] = beanInfo?.equipmentType ?: ""//设备类型 1车辆 2设施
                // Page 1 with a limit of 9999 fetches the whole history in one request, so the
                // dialog needs no paging.
                params["limit"] = "9999"
                params["page"] = "1"
                params["vehicleId"] = beanInfo?.vehicleId ?: ""
                // The answer arrives in showResult under "maintainHistoryList".
                mPresenter?.maintainHistoryList(params, "maintainHistoryList")
            }
            R.id.tv_base_message -> {
                // A visible list is hidden and gets the right arrow. Any other state, GONE or
                // INVISIBLE, becomes visible and gets the down arrow.
                if (rv_list_base.visibility == View.VISIBLE) {
                    rv_list_base.visibility = View.GONE
                    tv_base_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_list_base.visibility = View.VISIBLE
                    tv_base_message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_title0 -> {
                if (rv_list0.visibility == View.VISIBLE) {
                    rv_list0.visibility = View.GONE
                    tv_title0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_list0.visibility = View.VISIBLE
                    tv_title0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_title1 -> {
                if (rv_list1.visibility == View.VISIBLE) {
                    rv_list1.visibility = View.GONE
                    tv_title1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_list1.visibility = View.VISIBLE
                    tv_title1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_title2 -> {
                if (rv_list2.visibility == View.VISIBLE) {
                    rv_list2.visibility = View.GONE
                    tv_title2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_list2.visibility = View.VISIBLE
                    tv_title2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_title3 -> {
                if (rv_list3.visibility == View.VISIBLE) {
                    rv_list3.visibility = View.GONE
                    tv_title3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_list3.visibility = View.VISIBLE
                    tv_title3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_additional_cost -> {
                // This case toggles the fee container lin_additional_cost rather than a
                // RecyclerView, using the same arrow swap.
                if (lin_additional_cost.visibility == View.VISIBLE) {
                    lin_additional_cost.visibility = View.GONE
                    tv_additional_cost.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    lin_additional_cost.visibility = View.VISIBLE
                    tv_additional_cost.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_photo -> {
                if (rv_photo.visibility == View.VISIBLE) {
                    rv_photo.visibility = View.GONE
                    tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_photo.visibility = View.VISIBLE
                    tv_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_photo_order -> {
                if (rv_photo_order.visibility == View.VISIBLE) {
                    rv_photo_order.visibility = View.GONE
                    tv_photo_order.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_photo_order.visibility = View.VISIBLE
                    tv_photo_order.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            R.id.tv_repair_photo -> {
                if (rv_repair_photo.visibility == View.VISIBLE) {
                    rv_repair_photo.visibility = View.GONE
                    tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null)
                } else {
                    rv_repair_photo.visibility = View.VISIBLE
                    tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                }
            }
            // Requests the process records for this order. The answer arrives under
            // "maintainHisTaskList" and opens ProcessRecordDialog.
            R.id.tv_process_desc -> {
                val bean = ParameterBean()
                bean.id = beanInfo?.id
                bean.equipmentType = beanInfo?.equipmentType
                mPresenter?.maintainHisTaskList(bean, "maintainHisTaskList")
            }
            // Edit and resubmit both open IssueOrderActivity with the same "id" bundle. They
            // differ only in which approvalStatus reveals them.
            R.id.tv_edit -> {
                val bundle = Bundle()
                bundle.putString("id", beanInfo?.id)
                readyGo(IssueOrderActivity::class.java, bundle)
            }
            R.id.tv_discard -> {
                // The scrap request is sent only from the positive button. Cancel closes the
                // dialog without a request.
                AlertDialog.Builder(this)
                        .setMessage("请确定是否废弃此工单")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("废弃") { _: DialogInterface, _: Int ->
                            val bean = ParameterBean()
                            bean.id = beanInfo?.id
                            bean.equipmentType = beanInfo?.equipmentType
                            mPresenter?.maintainLogScrap(bean, "maintainLogScrap")
                        }
                        .show()
            }
            R.id.tv_submit_again -> {
                val bundle = Bundle()
                bundle.putString("id", beanInfo?.id)
                readyGo(IssueOrderActivity::class.java, bundle)
            }
            R.id.tv_recall -> {
                // Like discard, the withdraw request is sent only after the positive button. It
                // answers under "withdraw".
                AlertDialog.Builder(this)
                        .setMessage("请确定是否撤回此工单")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("撤回") { _: DialogInterface, _: Int ->
                            val bean = ParameterBean()
                            bean.id = beanInfo?.id
                            bean.equipmentType = beanInfo?.equipmentType
                            mPresenter?.withdraw(bean, "withdraw")
                        }
                        .show()
            }
        }
    }

    override fun showError(errorMessage: String) {

    }

    override fun showResult(result: Any?) {

    }

    /**
     * Dispatches by the tag string given with each request, and tags not listed here are ignored.
     * The nullable casts accept a null result for the detail, history and task tags.
     */
    override fun showResult(result: Any?, code: String) {
        when (code) {
            "orderDetail1" -> {
                // beanInfo must be assigned before rendering so that the later header actions read
                // the same bean that is on screen.
                beanInfo = result as OrderDetailBean?
                setDefaultValue(beanInfo)
            }
            "orderDetail2" -> {
                beanInfo = result as OrderDetailBean?
                setDefaultValue(beanInfo)
            }
            "maintainHistoryList" -> {
                val historyRepairBean = result as HistoryRepairBean?
                if (ObjectUtils.isEmpty(historyRepairBean?.rows)) {
                    when (beanInfo?.equipmentType) {
                        "1" -> ToastUtils.showShort("该车辆无维保历史")
                        "2" -> ToastUtils.showShort("该设施无维保历史")
                    }
                    return
                }
                // rows cannot be null here, because the isEmpty check above has already returned
                // for null.
                RepairHistoryDialog(this, beanInfo?.equipmentType
                        ?: "", historyRepairBean?.rows!!).show()
            }
            "maintainHisTaskList" -> {
                val records = result as ArrayList<HisBpmTaskEntity>?
                if (ObjectUtils.isEmpty(records)) {
                    ToastUtils.showShort("未查询到历史流程")
                    return
                }
                ProcessRecordDialog(this, records!!).show()
            }
            "uploadFiles" -> {
                // The uploaded URLs are appended to the merchant photos. The adapter's text
                // callback is copied only when exactly one file came back; with several, each gets
                // empty text.
                val listPath = result as ArrayList<String>? ?: return
                listPath.forEach {
                    val media = LocalMedia()
                    media.pathUrl = it
                    if (listPath.size == 1) {
                        media.setText(repairPhotoAdapter?.textCallback)
                    } else {
                        media.setText("")
                    }
                    media.setTextEnable(true)
                    repairPhotoAdapter?.list?.add(media)
                }
                // The grid is refreshed once, after all new entries are in.
                repairPhotoAdapter?.notifyDataSetChanged()
            }
            "uploadFile" -> {
                // Unlike the batch branch, this always copies textCallback and shows a success
                // toast.
                val bean = result as PhotoBean
                ToastUtils.showShort("图片上传成功")
                val media = LocalMedia()
                media.pathUrl = bean.url
                media.setText(repairPhotoAdapter?.textCallback)
                media.setTextEnable(true)
                repairPhotoAdapter?.list?.add(media)
                repairPhotoAdapter?.notifyDataSetChanged()
            }
            "withdraw" -> {
                ToastUtils.showShort("撤回成功")
                // The refresh event is posted before the screens close, so other screens can
                // reload the order list.
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                // Walks a reversed copy of the activity list and finishes every open
                // OrderDetailActivity, this one included. All stacked detail screens close
                // together.
                ActivityUtils.getActivityList().reversed()
                        .filterIsInstance<OrderDetailActivity>()
                        .forEach { it.finish() }
            }
            "maintainLogScrap" -> {
                ToastUtils.showShort("操作成功")
                // Same close-out as withdraw: a toast, a refresh event, then every
                // OrderDetailActivity is finished.
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                ActivityUtils.getActivityList().reversed()
                        .filterIsInstance<OrderDetailActivity>()
                        .forEach { it.finish() }
            }
            "repairFinish" -> {
                ToastUtils.showShort("操作成功")
                // Same close-out again, under the "repairFinish" tag.
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                ActivityUtils.getActivityList().reversed()
                        .filterIsInstance<OrderDetailActivity>()
                        .forEach { it.finish() }
            }
        }
    }

    /**
     * Renders in a fixed order: action buttons by approvalStatus, the four item sections by
     * maintainType, base rows by equipmentType, the item lists, fees, the three photo grids, then
     * the total. With a null bean all four item sections are hidden, no base rows are added, every
     * fee reads ¥0.00 and the photo grids get empty lists.
     */
    private fun setDefaultValue(bean: OrderDetailBean?) {
        // "3" shows recall and "4" shows edit. "6" and "7" both show discard and resubmit. By the
        // labels below these statuses are 待审核, 维修中, 审核驳回 and 总检驳回. Other statuses reveal no
        // button.
        when (bean?.approvalStatus) {
            "3" -> {
                tv_recall.visibility = View.VISIBLE
            }
            "4" -> {
                tv_edit.visibility = View.VISIBLE
            }
            "6" -> {
                tv_discard.visibility = View.VISIBLE
                tv_submit_again.visibility = View.VISIBLE
            }
            "7" -> {
                tv_discard.visibility = View.VISIBLE
                tv_submit_again.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // All four item sections are hidden first, so only the maintainType branch below decides
        // which appear.
        tv_title0.visibility = View.GONE
        rv_list0.visibility = View.GONE
        tv_title1.visibility = View.GONE
        rv_list1.visibility = View.GONE
        tv_title2.visibility = View.GONE
        rv_list2.visibility = View.GONE
        tv_title3.visibility = View.GONE
        rv_list3.visibility = View.GONE

        // "1" shows the repair sections (lists 2 and 3), "2" the maintenance sections (0 and 1),
        // and "3" all four. Any other value leaves all four hidden. Shown headers get the down
        // arrow again to match their visible lists.
        when (bean?.maintainType) {
            "1" -> {//维修
                tv_title2.visibility = View.VISIBLE
                tv_title3.visibility = View.VISIBLE
                rv_list2.visibility = View.VISIBLE
                rv_list3.visibility = View.VISIBLE
                tv_title2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                tv_title3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
            }
            "2" -> {//保养
                tv_title0.visibility = View.VISIBLE
                tv_title1.visibility = View.VISIBLE
                rv_list0.visibility = View.VISIBLE
                rv_list1.visibility = View.VISIBLE
                tv_title0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                tv_title1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
            }
            "3" -> {//维保
                tv_title0.visibility = View.VISIBLE
                tv_title1.visibility = View.VISIBLE
                tv_title2.visibility = View.VISIBLE
                tv_title3.visibility = View.VISIBLE
                rv_list0.visibility = View.VISIBLE
                rv_list1.visibility = View.VISIBLE
                rv_list2.visibility = View.VISIBLE
                rv_list3.visibility = View.VISIBLE
                tv_title0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                tv_title1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                tv_title2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
                tv_title3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableDown, null)
            }
            else -> {
            }
        }

        // Base rows are built only for equipmentType "1" (vehicle) or "2" (facility). The row
        // names matter because the click handler in initAdapterBase matches 手机, 电话 and 故障描述.
        if (bean != null) {
            when (bean.equipmentType) {
                "1" -> {
                    baseAdapter?.addData(CarBase("单号", bean.maintainOrderNum ?: ""))
                    // Maps the status code to its label. An unknown code gives an empty label.
                    val message = when (bean.approvalStatus) {
                        "1" -> "待开单"
                        "2" -> "待提交"
                        "3" -> "待审核"
                        "4" -> "维修中"
                        "5" -> "待总检"
                        "6" -> "审核驳回"
                        "7" -> "总检驳回"
                        "8" -> "废弃"
                        "9" -> "待接车"
                        "10" -> "已完成"
                        else -> ""
                    }
                    baseAdapter?.addData(CarBase("工单状态", message))

                    val messageType = when (bean.maintainType) {
                        "1" -> "维修"//维修类型 1 维修  2 保养  3 维保
                        "2" -> "保养"
                        "3" -> "维保"
                        else -> ""
                    }
                    baseAdapter?.addData(CarBase("维保类型", messageType))
                    // License and manufacturingNo together give "license/no", for example
                    // "A123/M9". If only one is non-empty, that one is shown. With neither, the
                    // row is empty.
                    baseAdapter?.addData(CarBase("车牌号", if (!StringUtils.isEmpty(bean.vehicileLisence) && !StringUtils.isEmpty(bean.vehcileBean?.manufacturingNo)) "${bean.vehicileLisence}/${bean.vehcileBean?.manufacturingNo}" else if (!StringUtils.isEmpty(bean.vehicileLisence)) bean.vehicileLisence
                            ?: "" else if (!StringUtils.isEmpty(bean.vehcileBean?.manufacturingNo)) bean.vehcileBean?.manufacturingNo
                            ?: "" else ""))
                    baseAdapter?.addData(CarBase("车型", bean.vehicleType ?: ""))
                    baseAdapter?.addData(CarBase("公司", bean.vehcileBean?.projectName ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("车辆归属", bean.vehcileBean?.vehGroupName ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("进厂时间", bean.enterTime ?: ""))
                    baseAdapter?.addData(CarBase("进厂里程", bean.maintainMileage ?: ""))
                    baseAdapter?.addData(CarBase("上次保养里程", bean.vehcileBean?.lastMaintainMileage ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("上次进厂里程", bean.vehcileBean?.lastEnterMileage ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("送修人", bean.applyUserName ?: ""))
                    baseAdapter?.addData(CarBase("送修人手机", bean.applyUserPhone ?: ""))
                    baseAdapter?.addData(CarBase("服务门店", bean.sysManufactorEntity?.name ?: ""))
                    baseAdapter?.addData(CarBase("联系电话", bean.sysManufactorEntity?.phone ?: ""))
                    baseAdapter?.addData(CarBase("故障描述", bean.remark ?: ""))
                }
                "2" -> {
                    // The facility branch shares the first three rows and the last five rows with
                    // the vehicle branch. The middle rows come from vehcileBean.
                    baseAdapter?.addData(CarBase("单号", bean.maintainOrderNum ?: ""))
                    val message = when (bean.approvalStatus) {
                        "1" -> "待开单"
                        "2" -> "待提交"
                        "3" -> "待审核"
                        "4" -> "维修中"
                        "5" -> "待总检"
                        "6" -> "审核驳回"
                        "7" -> "总检驳回"
                        "8" -> "废弃"
                        "9" -> "待接车"
                        "10" -> "已完成"
                        else -> ""
                    }
                    baseAdapter?.addData(CarBase("工单状态", message))
                    val messageType = when (bean.maintainType) {
                        "1" -> "维修"//维修类型 1 维修  2 保养  3 维保
                        "2" -> "保养"
                        "3" -> "维保"
                        else -> ""
                    }
                    baseAdapter?.addData(CarBase("维保类型", messageType))
                    // The facility name is taken from vehcileBean.vbiLicense.
                    baseAdapter?.addData(CarBase("设施名称", bean.vehcileBean?.vbiLicense
                            ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("设施类型", bean.vehcileBean?.vehTypeName
                            ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("所属项目", bean.vehcileBean?.projectName ?: ""))//车辆信息
                    // Maps enableFlag to a status label. An unknown flag gives an empty label.
                    val projectStatus = when (bean.vehcileBean?.enableFlag) {
                        "0" -> "在用"//0在用 1停用 2报废 3维修
                        "1" -> "停用"
                        "2" -> "报废"
                        "3" -> "维修"
                        else -> ""
                    }
                    baseAdapter?.addData(CarBase("设施状态", projectStatus))//车辆信息
                    baseAdapter?.addData(CarBase("上次维修时间", bean.vehcileBean?.lastEnterTime ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("设施编号", bean.vehcileBean?.manufacturingNo
                            ?: ""))//车辆信息
                    baseAdapter?.addData(CarBase("送修人", bean.applyUserName ?: ""))
                    baseAdapter?.addData(CarBase("送修人手机", bean.applyUserPhone ?: ""))
                    baseAdapter?.addData(CarBase("服务门店", bean.sysManufactorEntity?.name ?: ""))
                    baseAdapter?.addData(CarBase("联系电话", bean.sysManufactorEntity?.phone ?: ""))
                    baseAdapter?.addData(CarBase("故障描述", bean.remark ?: ""))
                }
            }
        }
        // The four item lists are replaced from the bean on every call.
        itemAdapter?.setList(bean?.maintainItemList)
        consumableAdapter?.setList(bean?.maintainMaterialList)
        repairItemAdapter?.setList(bean?.repairItemList)
        repairConsumableAdapter?.setList(bean?.repairMaterialList)

        // Fees arrive as strings. An empty or null value, or the literal text "null", shows ¥0.00.
        // Any other value is shown unformatted after ¥, so "12.5" appears as ¥12.5.
        if (StringUtils.isEmpty(bean?.agentFee) || bean?.agentFee == "null") {
            tv_surcharge0.text = "¥0.00"
        } else {
            tv_surcharge0.text = "¥${bean?.agentFee}"
        }
        if (StringUtils.isEmpty(bean?.examFee) || bean?.examFee == "null") {
            tv_surcharge1.text = "¥0.00"
        } else {
            tv_surcharge1.text = "¥${bean?.examFee}"
        }
        if (StringUtils.isEmpty(bean?.dragVehFee) || bean?.dragVehFee == "null") {
            tv_surcharge2.text = "¥0.00"
        } else {
            tv_surcharge2.text = "¥${bean?.dragVehFee}"
        }
        if (StringUtils.isEmpty(bean?.otherFee) || bean?.otherFee == "null") {
            tv_surcharge3.text = "¥0.00"
        } else {
            tv_surcharge3.text = "¥${bean?.otherFee}"
        }

        // Order photos are rebuilt from maintainImgList. Each gets imgName as its caption, but
        // caption display is turned off.
        val orderPhotos = arrayListOf<LocalMedia>()
        bean?.maintainImgList?.forEach {
            val media = LocalMedia()
            media.pathUrl = it.imgUrl
            media.setText(it.imgName)
            media.setTextEnable(false)
            orderPhotos.add(media)
        }
        photoOrderAdapter?.setList(orderPhotos)
        // The limit is set to the photo count, so the grid holds exactly what was loaded. With no
        // photos the limit is 0.
        photoOrderAdapter?.setMaxSelect(orderPhotos.size)
        photoOrderAdapter?.setEnableDelete(false)
        photoOrderAdapter?.setTextDefault("")
        photoOrderAdapter?.setTextEnable(false)
        photoOrderAdapter?.notifyDataSetChanged()

        // Repair-content photos go to photoAdapter, the grid that preview type 0 reads.
        val repairPhotos = arrayListOf<LocalMedia>()
        bean?.repairContentImgList?.forEach {
            val media = LocalMedia()
            media.pathUrl = it.imgUrl
            media.setText(it.imgName)
            media.setTextEnable(false)
            repairPhotos.add(media)
        }
        photoAdapter?.setList(repairPhotos)
        photoAdapter?.setMaxSelect(repairPhotos.size)
        photoAdapter?.setEnableDelete(false)
        photoAdapter?.setTextDefault("")
        photoAdapter?.setTextEnable(false)
        photoAdapter?.notifyDataSetChanged()

        // Merchant photos go to repairPhotoAdapter, which showResult later appends uploads to.
        val merchantPhotos = arrayListOf<LocalMedia>()//商家照片
        bean?.repairMerchantImgList?.forEach {
            val media = LocalMedia()
            media.pathUrl = it.imgUrl
            media.setText(it.imgName)
            media.setTextEnable(false)
            merchantPhotos.add(media)
        }
        repairPhotoAdapter?.setList(merchantPhotos)
        // This replaces the cap of 9 set in initRepairPhoto with the number of loaded merchant
        // photos.
        repairPhotoAdapter?.setMaxSelect(merchantPhotos.size)
        repairPhotoAdapter?.setEnableDelete(false)
        repairPhotoAdapter?.setTextDefault("")
        repairPhotoAdapter?.setTextEnable(false)
        repairPhotoAdapter?.notifyDataSetChanged()

        when {
            // As with the four fees above, an empty total or the literal "null" shows ¥0.00.
            StringUtils.isEmpty(bean?.totalFee) || bean?.totalFee == "null" -> {
                tv_total_money.text = "¥0.00"
            }
            else -> {
                tv_total_money.text = "¥${bean?.totalFee}"
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Cancelled or other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request ImageSelectorActivity.REQUEST_IMAGE delivers paths in the
        // ImageSelectorActivity.REQUEST_OUTPUT extra. Request 67 reuses the photoPath
        // field instead of reading the intent.
        if (requestCode == 67 && resultCode == Activity.RESULT_OK) {
            handlePhoto(photoPath)
        } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val selectList = data?.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT) as ArrayList<String>?
            selectList?.let {
                // One path goes through handlePhoto, which compresses it and sends a single
                // "uploadFile" request. Any other size, including an empty list, takes the batch
                // branch, which sends one "uploadFiles" request.
                if (it.size == 1) {
                    handlePhoto(it[0])
                } else {
                    CompressUtil.compress(this, it, object : CompressUtil.OnPathCallback {
                        override fun onBack(files: MutableList<File>) {
                            val list = ArrayList<MultipartBody.Part>()
                            files.forEach {
                                // Each compressed file becomes a part named "editorFiles" with its
                                // own file name, always typed image/png.
                                val body = RequestBody
                                        .create(MediaType.parse("image/png"), it)
                                val formData = MultipartBody.Part
                                        .createFormData("editorFiles", it.name, body)
                                list.add(formData)
                            }
                            mPresenter?.uploadFiles(list, "uploadFiles")
                        }
                    })
                }
            }
        }
    }

    /**
     * Checks that the path is non-empty and that the file exists, each with its own toast. It then
     * shows the progress dialog and compresses the file. The dialog is dismissed in both callbacks
     * before anything else happens.
     */
    private fun handlePhoto(path: String?) {
        if (StringUtils.isEmpty(path)) {
            ToastUtils.showShort("图片选择路径获取失败")
            return
        }
        if (!FileUtils.isFileExists(path)) {
            ToastUtils.showShort("选择的图片不存在")
            return
        }
        dialog?.setTitle("压缩中...")
        dialog?.show()
        ImageLubanUtil.lubanImageZIP(this, path, object : ImageLubanUtil.LubanCallbackListener {
            override fun onSuccess(file: File?) {
                dialog?.dismiss()
                // A successful call that returns no file shows a toast and uploads nothing.
                if (file == null) ToastUtils.showShort("压缩无法正确返回图片") else uploadFile(file)
            }

            override fun onError(e: Throwable?) {
                dialog?.dismiss()
                ToastUtils.showShort("图片压缩失败")
                // After a failed compression the original file at path is uploaded instead, so the
                // picture is still sent.
                uploadFile(File(path))
            }
        })
    }

    /**
     * Sends one part under the form field "file", typed image/png. The tag "uploadFile" routes the
     * answer to the showResult branch that appends to the merchant grid.
     */
    private fun uploadFile(file: File?) {
        val body = RequestBody
                .create(MediaType.parse("image/png"), file)
        val formData = MultipartBody.Part
                .createFormData("file", file?.name, body)
        mPresenter?.uploadFile(formData, "uploadFile")
    }
}
