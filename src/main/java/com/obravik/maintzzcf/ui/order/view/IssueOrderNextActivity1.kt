/*
 * Drives the screen where a maintenance or repair work order is filled in and then discarded,
 * saved or submitted. The order comes from StorageUtil. Its maintainType picks which of four lists
 * are shown: maintenance items, maintenance materials, repair items and repair materials. Its
 * approvalStatus picks which action buttons and the repair photo section appear. Lists are edited
 * in place or picked in a right-hand drawer whose fragments post EventBus events back here, and
 * every change recomputes the subtotals and the grand total with the four surcharge fields.
 * Actions go through the presenter, whose answers return to showResult keyed by the tag string
 * passed with each call.
 */
package com.obravik.maintzzcf.ui.order.view

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.yongchun.library.model.LocalMedia
import com.yongchun.library.view.ImageSelectorActivity
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.OrderDetailProjectAdapter
import com.obravik.maintzzcf.adapter.OrderDetailMaterialAdapter
import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.bean.ParameterBean
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.bean.ProcessRecordBean
import com.obravik.maintzzcf.bean.UnityMaterialBean
import com.obravik.maintzzcf.bean.UnityProjectBean
import com.obravik.maintzzcf.ui.order.helper.ProcessRecordDialog
import com.obravik.maintzzcf.ui.order.helper.RepairHistoryDialog
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.ui.order.slide.SlideMaterialGroupFragment
import com.obravik.maintzzcf.ui.order.slide.SlideProjectGroupFragment
import com.obravik.maintzzcf.utils.CompressUtil
import com.obravik.maintzzcf.utils.ImageLubanUtil
import com.obravik.maintzzcf.utils.ListUtil
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.utils.eventbus.EventBusBean
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.dialog.PhotoPreviewDialog

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_issue_order_next1.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

/**
 * 提交保养、维修工单
 */
class IssueOrderNextActivity1 : BaseMvpActivity<IOrderContract.Presenter>(), IOrderContract.View {

    /**
     * Upper limit on repair photos. It is given to the photo adapter as maxSelect at setup and
     * again in isStart, after the adapter's list is replaced.
     */
    val MAX_PHOTO_COUNT = 30

    /**
     * Set by the discard, save and submit clicks right before uploadData. onEvent reads it again
     * when a force-commit event arrives, so it must still hold the last chosen action at that
     * time.
     */
    private var actionType = 0         //0废弃、1保存、2提交
    /**
     * Chooses which list the drawer builds its root fragment for in onDrawerOpened, and which
     * adapter receives the lists posted by EVENT_SLIDE_SELECT_PROJECT and
     * EVENT_SLIDE_SELECT_MATERIAL. Its starting value is set from maintainType in
     * initEventAndData.
     */
    private var slideType = 0         //0保养项目，1保养耗材，2维修项目，3维修耗材
    /**
     * Arrow drawables for the collapsible surcharge and repair photo headers: iconDown is shown
     * while the section is expanded and iconRight while it is collapsed.
     */
    private var iconDown: Drawable? = null
    private var iconRight: Drawable? = null

    /**
     * Adapters 0 to 3 back rv_list0 to rv_list3 in the same order as the slideType codes. Their
     * data is what the totals are computed from and what gets written back into beanInfo.
     */
    private var maintainItemAdapter: OrderDetailProjectAdapter? = null
    private var maintainMaterialAdapter: OrderDetailMaterialAdapter? = null
    private var repairItemAdapter: OrderDetailProjectAdapter? = null
    private var repairMaterialAdapter: OrderDetailMaterialAdapter? = null

    /**
     * Its list holds the repair photos as LocalMedia: pathUrl is the uploaded URL and text is the
     * description. repairSubmit turns this list into repairMerchantImgList.
     */
    var repairPhotoAdapter: PhotoAdapter? = null        //维修照片
    /**
     * Read when request code 67 comes back with RESULT_OK and passed to handlePhoto.
     */
    var photoPath: String? = null          //拍照的图片的路径

    /**
     * The order being edited. Every action copies the adapters' lists and the fee fields into it
     * before it is sent or posted back.
     */
    private var beanInfo: OrderDetailBean? = null     //工单详情

    /**
     * Each surcharge field has a watcher plus the text and cursor position captured in
     * beforeTextChanged. When an edit breaks the number format, onTextChanged restores that
     * snapshot. The cursor stays -1 until the first edit.
     */
    private var watcherSurcharge0: TextWatcher? = null
    private var beforeSurcharge0 = ""
    private var cursorSurcharge0 = -1
    private var watcherSurcharge1: TextWatcher? = null
    private var beforeSurcharge1 = ""
    private var cursorSurcharge1 = -1
    private var watcherSurcharge2: TextWatcher? = null
    private var beforeSurcharge2 = ""
    private var cursorSurcharge2 = -1
    private var watcherSurcharge3: TextWatcher? = null
    private var beforeSurcharge3 = ""
    private var cursorSurcharge3 = -1

    /**
     * Stack of fragments shown in the drawer's frame_layout. The last element is the visible one,
     * and an empty stack means the next opening of the drawer builds a new root fragment.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Gates editing: it enables the fee fields, keeps the add icons and lets the section headers
     * open the drawer. It is also passed to every list adapter.
     */
    private var isEdit = true

    override fun initPresenter(): IOrderContract.Presenter {
        return OrderPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_issue_order_next1
    }

    override fun getStatusBarView(): View? {
        return drawer_layout
    }

    override fun initEventAndData() {
        // Registration has to come before any drawer fragment can post selection or slide events.
        // onDestroy undoes it.
        EventBusUtil.register(this)
        beanInfo = StorageUtil.getOrderInfo()

        et_surcharge0.isEnabled = isEdit
        et_surcharge1.isEnabled = isEdit
        et_surcharge2.isEnabled = isEdit
        et_surcharge3.isEnabled = isEdit

        if (!isEdit) {
            findViewById<ImageView>(R.id.iv_title0).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_title1).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_title2).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_title3).visibility = View.GONE
        }

        // The discard button is shown only for approvalStatus "2", "6" and "7". Every other
        // status, null included, hides it.
        if (beanInfo?.approvalStatus == "2") {
            tv_disuse.visibility = View.VISIBLE
        } else when (beanInfo?.approvalStatus) {
            "6" -> tv_disuse.visibility = View.VISIBLE
            "7" -> {
                tv_disuse.visibility = View.VISIBLE
            }
            else -> {
                tv_disuse.visibility = View.GONE
            }
        }

        //隐藏检测费用、拖车费用
        if (SPUtils.getInstance().getInt("mtype", -1) == 0) {
            // When the stored int "mtype" is 0, the exam fee and towing fee rows are hidden. They
            // are only hidden: isStart still fills those fields from the order, and their values
            // still count in both totals.
            findViewById<View>(R.id.lin_et_surcharge1).visibility = View.GONE
            findViewById<View>(R.id.lin_et_surcharge2).visibility = View.GONE
        }


        //隐藏保存
        when (beanInfo?.approvalStatus) {
            "4" -> tv_keep.visibility = View.GONE
            "6" -> tv_keep.visibility = View.GONE
            "7" -> tv_keep.visibility = View.GONE
            else -> {
            }
        }

        // Every listed view uses the activity as its click listener. The click is then handled by
        // view id in onWidgetClick.
        auto_toolbar.findViewById<LinearLayout>(R.id.ll_return).setOnClickListener(this)
        ll_title0.setOnClickListener(this)
        ll_title1.setOnClickListener(this)
        ll_title2.setOnClickListener(this)
        ll_title3.setOnClickListener(this)
        tv_surcharge.setOnClickListener(this)
        tv_history.setOnClickListener(this)
        tv_process_desc.setOnClickListener(this)
        tv_repair_photo.setOnClickListener(this)
        tv_disuse.setOnClickListener(this)
        tv_keep.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Both sections start expanded, so their headers start with the down arrow.
        iconRight = ContextCompat.getDrawable(this, R.mipmap.icon_right)
        iconDown = ContextCompat.getDrawable(this, R.mipmap.icon_down)
        tv_surcharge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDown, null)
        tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDown, null)


        // Removes a watcher left from an earlier call before attaching a new one, so each field
        // has at most one SurchargeWatcher and a single keystroke is not validated twice.
        if (watcherSurcharge0 != null) {
            et_surcharge0.removeTextChangedListener(watcherSurcharge0)
            watcherSurcharge0 = null
        }
        watcherSurcharge0 = SurchargeWatcher0()
        et_surcharge0.addTextChangedListener(watcherSurcharge0)
        // When the field gains focus and holds a zero value it is cleared, so typing does not
        // start after a leading zero. For example "0" or "0.00" parses to 0.0 and is emptied,
        // while "0.5" is kept.
        et_surcharge0.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !StringUtils.isEmpty(et_surcharge0.text.toString())) {
                if (et_surcharge0.text.toString().toDouble() == 0.0) {
                    et_surcharge0.setText("")
                }
            }
        }

        if (watcherSurcharge1 != null) {
            et_surcharge1.removeTextChangedListener(watcherSurcharge1)
            watcherSurcharge1 = null
        }
        watcherSurcharge1 = SurchargeWatcher1()
        et_surcharge1.addTextChangedListener(watcherSurcharge1)
        et_surcharge1.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !StringUtils.isEmpty(et_surcharge1.text.toString())) {
                if (et_surcharge1.text.toString().toDouble() == 0.0) {
                    et_surcharge1.setText("")
                }
            }
        }

        if (watcherSurcharge2 != null) {
            et_surcharge2.removeTextChangedListener(watcherSurcharge2)
            watcherSurcharge2 = null
        }
        watcherSurcharge2 = SurchargeWatcher2()
        et_surcharge2.addTextChangedListener(watcherSurcharge2)
        et_surcharge2.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !StringUtils.isEmpty(et_surcharge2.text.toString())) {
                if (et_surcharge2.text.toString().toDouble() == 0.0) {
                    et_surcharge2.setText("")
                }
            }
        }

        if (watcherSurcharge3 != null) {
            et_surcharge3.removeTextChangedListener(watcherSurcharge3)
            watcherSurcharge3 = null
        }
        watcherSurcharge3 = SurchargeWatcher3()
        et_surcharge3.addTextChangedListener(watcherSurcharge3)
        et_surcharge3.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !StringUtils.isEmpty(et_surcharge3.text.toString())) {
                if (et_surcharge3.text.toString().toDouble() == 0.0) {
                    et_surcharge3.setText("")
                }
            }
        }

        // The adapters are built before the sections are shown or hidden. Because initSubtotalN
        // reads the title's visibility, the subtotal rows are only final once they are recomputed,
        // as isStart does after setList.
        initAdapter0()
        initAdapter1()
        initAdapter2()
        initAdapter3()
        initRepairPhoto()

        // Every section is hidden first and then only the sections for maintainType are shown. A
        // null or unknown type leaves all four hidden, and slideType stays 0.
        ll_title0.visibility = View.GONE
        rv_list0.visibility = View.GONE
        ll_title1.visibility = View.GONE
        rv_list1.visibility = View.GONE
        ll_title2.visibility = View.GONE
        rv_list2.visibility = View.GONE
        ll_title3.visibility = View.GONE
        rv_list3.visibility = View.GONE
        when (beanInfo?.maintainType) {
            "1" -> {
                // Type "1" is repair only, so the drawer starts on repair items (2). Types "2" and
                // "3" start on maintenance items (0).
                slideType = 2
                ll_title2.visibility = View.VISIBLE
                rv_list2.visibility = View.VISIBLE
                ll_title3.visibility = View.VISIBLE
                rv_list3.visibility = View.VISIBLE
            }
            "2" -> {
                slideType = 0
                ll_title0.visibility = View.VISIBLE
                rv_list0.visibility = View.VISIBLE
                ll_title1.visibility = View.VISIBLE
                rv_list1.visibility = View.VISIBLE
            }
            "3" -> {
                slideType = 0
                ll_title0.visibility = View.VISIBLE
                rv_list0.visibility = View.VISIBLE
                ll_title1.visibility = View.VISIBLE
                rv_list1.visibility = View.VISIBLE
                ll_title2.visibility = View.VISIBLE
                rv_list2.visibility = View.VISIBLE
                ll_title3.visibility = View.VISIBLE
                rv_list3.visibility = View.VISIBLE
            }
        }
        // The drawer listener is attached last, once slideType and the adapters it reads exist.
        initSlide()
    }

    /**保养项目*/
    private fun initAdapter0() {
        // Maintenance item list. Each row's cost is price × workHour, and rows can be deleted or
        // edited in place.
        rv_list0.layoutManager = LinearLayoutManager(this)
        maintainItemAdapter = OrderDetailProjectAdapter(this, isEdit)
        rv_list0.adapter = maintainItemAdapter
        // A deleted row also closes the drawer and empties the fragment stack. The drawer's root
        // fragment was built from the list as it stood when the drawer opened, so emptying the
        // stack makes the next opening rebuild it from the current list. Then the subtotal and the
        // total are recomputed.
        maintainItemAdapter?.addChildClickViewIds(R.id.lin_delete)
        maintainItemAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.lin_delete) {
                drawer_layout.closeDrawers()
                removeAllFragment()
                maintainItemAdapter?.remove(position)
                initSubtotal0()
                getTotalMoney()
            }
        }
        // An inline edit of a row recomputes the figures and drops the drawer fragments, for the
        // same reason as a deletion.
        maintainItemAdapter?.setOnValueChangeListener(object : OrderDetailProjectAdapter.OnValueChangeListener {
            override fun onChange() {
                initSubtotal0()
                getTotalMoney()
                drawer_layout.closeDrawers()
                removeAllFragment()
            }
        })
        // With an empty adapter this shows ¥0.00 and hides the subtotal row.
        initSubtotal0()
    }

    /**保养耗材*/
    private fun initAdapter1() {
        // Maintenance material list. Each row's cost is materialQuantity × singlePrice. Deleting
        // or editing a row follows the same steps as in initAdapter0.
        rv_list1.layoutManager = LinearLayoutManager(this)
        maintainMaterialAdapter = OrderDetailMaterialAdapter(this, isEdit)
        rv_list1.adapter = maintainMaterialAdapter
        maintainMaterialAdapter?.addChildClickViewIds(R.id.lin_delete)
        maintainMaterialAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.lin_delete) {
                drawer_layout.closeDrawers()
                removeAllFragment()
                maintainMaterialAdapter?.remove(position)
                initSubtotal1()
                getTotalMoney()
            }
        }
        maintainMaterialAdapter?.setOnValueChangeListener(object : OrderDetailMaterialAdapter.OnValueChangeListener {
            override fun onChange() {
                initSubtotal1()
                getTotalMoney()
                drawer_layout.closeDrawers()
                removeAllFragment()
            }
        })
        initSubtotal1()
    }

    /**维修项目*/
    private fun initAdapter2() {
        // Repair item list, wired the same way as the maintenance items but feeding initSubtotal2.
        rv_list2.layoutManager = LinearLayoutManager(this)
        repairItemAdapter = OrderDetailProjectAdapter(this, isEdit)
        rv_list2.adapter = repairItemAdapter
        repairItemAdapter?.addChildClickViewIds(R.id.lin_delete)
        repairItemAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.lin_delete) {
                drawer_layout.closeDrawers()
                removeAllFragment()
                repairItemAdapter?.remove(position)
                initSubtotal2()
                getTotalMoney()
            }
        }
        repairItemAdapter?.setOnValueChangeListener(object : OrderDetailProjectAdapter.OnValueChangeListener {
            override fun onChange() {
                initSubtotal2()
                getTotalMoney()
                drawer_layout.closeDrawers()
                removeAllFragment()
            }
        })
        initSubtotal2()
    }

    /**维修耗材*/
    private fun initAdapter3() {
        // Repair material list, wired the same way as the maintenance materials but feeding
        // initSubtotal3.
        rv_list3.layoutManager = LinearLayoutManager(this)
        repairMaterialAdapter = OrderDetailMaterialAdapter(this, isEdit)
        rv_list3.adapter = repairMaterialAdapter
        repairMaterialAdapter?.addChildClickViewIds(R.id.lin_delete)
        repairMaterialAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.lin_delete) {
                drawer_layout.closeDrawers()
                removeAllFragment()
                repairMaterialAdapter?.remove(position)
                initSubtotal3()
                getTotalMoney()
            }
        }
        repairMaterialAdapter?.setOnValueChangeListener(object : OrderDetailMaterialAdapter.OnValueChangeListener {
            override fun onChange() {
                initSubtotal3()
                getTotalMoney()
                drawer_layout.closeDrawers()
                removeAllFragment()
            }
        })
        initSubtotal3()
    }

    /**维修照片*/
    private fun initRepairPhoto() {
        // Three photos per row. Every photo has a description field that is on at setup.
        rv_repair_photo.layoutManager = GridLayoutManager(this, 3)        //横向 3 个条目
        repairPhotoAdapter = PhotoAdapter(this)
        repairPhotoAdapter?.maxSelect = MAX_PHOTO_COUNT   //最大选择数量
        // Deleting photos is off here. isStart turns it on when the repair photo section is shown
        // for approvalStatus "4" or "7".
        repairPhotoAdapter?.setEnableDelete(false)   //不可删除
        repairPhotoAdapter?.setTextDefault("")
        repairPhotoAdapter?.setHintDefault("请输入描述")
        repairPhotoAdapter?.setTextEnable(true)
        rv_repair_photo.adapter = repairPhotoAdapter

        repairPhotoAdapter?.setOnAddListener(IssueOrderNextActivity1RepairPhotoAddListener(this))
        // The preview dialog gets the adapter's whole list and the tapped position, so the user
        // can page through all the photos.
        repairPhotoAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                //预览图片
                PhotoPreviewDialog(this@IssueOrderNextActivity1,
                    repairPhotoAdapter?.list, position).show()
            }
        })
    }

    /**小计：保养项目*/
    private fun initSubtotal0() {
        // The subtotal row shows only when its section is visible and its list is not empty. A
        // hidden section always hides its subtotal row.
        if (ll_title0.visibility != View.GONE) {
            if (maintainItemAdapter?.data?.size == 0) {
                lin_subtotal0.visibility = View.GONE
            } else {
                lin_subtotal0.visibility = View.VISIBLE
            }
        } else {
            lin_subtotal0.visibility = View.GONE
        }

        // Each row with both values set is multiplied and rounded half-up to 2 decimals before it
        // is added. Rows missing either value are skipped. For example, price 80.5 × workHour 1.5
        // gives 120.75, and 33.335 × 1 rounds to 33.34.
        var subtotal = BigDecimal("0.00")
        maintainItemAdapter?.data?.let {
            for (bean in it) {
                if (!ObjectUtils.isEmpty(bean.price) && !ObjectUtils.isEmpty(bean.workHour)) {
                    subtotal = subtotal.add(BigDecimal(bean.price).multiply(
                        BigDecimal(bean.workHour)).setScale(2, BigDecimal.ROUND_HALF_UP))
                }
            }
        }
        // The start value "0.00" has scale 2, so an empty list shows ¥0.00.
        tv_subtotal0.text = "¥$subtotal"
    }

    /**小计：保养耗材*/
    private fun initSubtotal1() {
        // Same visibility rule as initSubtotal0, applied to the maintenance materials section.
        if (ll_title1.visibility != View.GONE) {
            if (maintainMaterialAdapter?.data?.size == 0) {
                lin_subtotal1.visibility = View.GONE
            } else {
                lin_subtotal1.visibility = View.VISIBLE
            }
        } else {
            lin_subtotal1.visibility = View.GONE
        }

        // materialQuantity × singlePrice for each row, rounded half-up to 2 decimals. For example,
        // 3 × 12.5 adds 37.50.
        var subtotal = BigDecimal("0.00")
        maintainMaterialAdapter?.data?.let {
            for (bean in it) {
                if (!ObjectUtils.isEmpty(bean.materialQuantity) && !ObjectUtils.isEmpty(bean.singlePrice)) {
                    subtotal = subtotal.add(BigDecimal(bean.materialQuantity).multiply(
                        BigDecimal(bean.singlePrice)).setScale(2, BigDecimal.ROUND_HALF_UP))
                }
            }
        }
        tv_subtotal1.text = "¥$subtotal"
    }

    /**小计：维修项目*/
    private fun initSubtotal2() {
        // Same visibility rule, applied to the repair items section.
        if (ll_title2.visibility != View.GONE) {
            if (repairItemAdapter?.data?.size == 0) {
                lin_subtotal2.visibility = View.GONE
            } else {
                lin_subtotal2.visibility = View.VISIBLE
            }
        } else {
            lin_subtotal2.visibility = View.GONE
        }

        // Repair items use price × workHour in the same way as the maintenance items.
        var subtotal = BigDecimal("0.00")
        repairItemAdapter?.data?.let {
            for (bean in it) {
                if (!ObjectUtils.isEmpty(bean.price) && !ObjectUtils.isEmpty(bean.workHour)) {
                    subtotal = subtotal.add(BigDecimal(bean.price).multiply(
                        BigDecimal(bean.workHour)).setScale(2, BigDecimal.ROUND_HALF_UP))
                }
            }
        }
        tv_subtotal2.text = "¥$subtotal"
    }

    /**小计：维修耗材*/
    private fun initSubtotal3() {
        // Same visibility rule, applied to the repair materials section.
        if (ll_title3.visibility != View.GONE) {
            if (repairMaterialAdapter?.data?.size == 0) {
                lin_subtotal3.visibility = View.GONE
            } else {
                lin_subtotal3.visibility = View.VISIBLE
            }
        } else {
            lin_subtotal3.visibility = View.GONE
        }

        // Repair materials use materialQuantity × singlePrice in the same way as the maintenance
        // materials.
        var subtotal = BigDecimal("0.00")
        repairMaterialAdapter?.data?.let {
            for (bean in it) {
                if (!ObjectUtils.isEmpty(bean.materialQuantity) && !ObjectUtils.isEmpty(bean.singlePrice)) {
                    subtotal = subtotal.add(BigDecimal(bean.materialQuantity).multiply(
                        BigDecimal(bean.singlePrice)).setScale(2, BigDecimal.ROUND_HALF_UP))
                }
            }
        }
        tv_subtotal3.text = "¥$subtotal"
    }

    /**附加费用总计*/
    private fun getSurchargeMoney() {
        // Adds the four fee fields and skips empty ones. It relies on the watchers to keep each
        // field a parsable number. For example, agent 100 plus other 20.5 shows ¥120.50.
        var money = BigDecimal("0.00")
        if (et_surcharge0.text.toString() != "") {
            money = money.add(BigDecimal(et_surcharge0.text.toString()))
        }
        if (et_surcharge1.text.toString() != "") {
            money = money.add(BigDecimal(et_surcharge1.text.toString()))
        }
        if (et_surcharge2.text.toString() != "") {
            money = money.add(BigDecimal(et_surcharge2.text.toString()))
        }
        if (et_surcharge3.text.toString() != "") {
            money = money.add(BigDecimal(et_surcharge3.text.toString()))
        }
        tv_surcharge_money.text = "¥" + money.setScale(2, BigDecimal.ROUND_HALF_UP)
    }

    /**总金额*/
    private fun getTotalMoney() {
        // Adds every row of all four adapters, whatever the sections' visibility, and then the
        // four fees. Row products are added unrounded and only the final sum is rounded. For
        // example, rows 33.335 and 33.335 give 66.67 here, while their subtotal rows show 33.34
        // each.
        var totalMaintainFee = BigDecimal("0.00")
        if (!ObjectUtils.isEmpty(maintainItemAdapter?.data)) {
            maintainItemAdapter?.data?.let {
                for (bean in it) {
                    if (!StringUtils.isEmpty(bean.price) && !StringUtils.isEmpty(bean.workHour)) {
                        totalMaintainFee = totalMaintainFee.add(BigDecimal(bean.price).multiply(BigDecimal(bean.workHour)))
                    }
                }
            }
        }
        println("0000000===$totalMaintainFee")
        if (!ObjectUtils.isEmpty( maintainMaterialAdapter?.data)) {
            maintainMaterialAdapter?.data?.let {
                for (bean in it) {
                    if (!StringUtils.isEmpty(bean.materialQuantity) && !StringUtils.isEmpty(bean.singlePrice)) {
                        totalMaintainFee = totalMaintainFee.add(BigDecimal(bean.materialQuantity).multiply(BigDecimal(bean.singlePrice)))
                        println("0===$totalMaintainFee")
                    }
                }
            }
        }
        println("0000001===$totalMaintainFee")
        if (!ObjectUtils.isEmpty(repairItemAdapter?.data)) {
            repairItemAdapter?.data?.let {
                for (bean in it) {
                    if (!StringUtils.isEmpty(bean.price) && !StringUtils.isEmpty(bean.workHour)) {
                        totalMaintainFee = totalMaintainFee.add(BigDecimal(bean.price).multiply(BigDecimal(bean.workHour)))
                    }
                }
            }
        }
        println("0000002===$totalMaintainFee")
        if (!ObjectUtils.isEmpty(repairMaterialAdapter?.data)) {
            repairMaterialAdapter?.data?.let {
                for (bean in it) {
                    if (!StringUtils.isEmpty(bean.materialQuantity) && !StringUtils.isEmpty(bean.singlePrice)) {
                        totalMaintainFee = totalMaintainFee.add(BigDecimal(bean.materialQuantity).multiply(BigDecimal(bean.singlePrice)))
                    }
                }
            }
        }
        println("0000003===$totalMaintainFee")

        // The surcharges are added with the same empty-field rule as getSurchargeMoney, so the two
        // totals always count the same fee values.
        if (et_surcharge0.text.toString() != "") {
            totalMaintainFee = totalMaintainFee.add(BigDecimal(et_surcharge0.text.toString()))
        }
        if (et_surcharge1.text.toString() != "") {
            totalMaintainFee = totalMaintainFee.add(BigDecimal(et_surcharge1.text.toString()))
        }
        if (et_surcharge2.text.toString() != "") {
            totalMaintainFee = totalMaintainFee.add(BigDecimal(et_surcharge2.text.toString()))
        }
        if (et_surcharge3.text.toString() != "") {
            totalMaintainFee = totalMaintainFee.add(BigDecimal(et_surcharge3.text.toString()))
        }
        // Rounded half-up to 2 decimals only at display time.
        tv_total_money.text = "¥" + totalMaintainFee.setScale(2, BigDecimal.ROUND_HALF_UP)
    }

    /**重新赋值*/
    private fun returnAssignment() {
        // Only the lists of the current maintainType are written back. The edited order is then
        // posted as EVENT_ORDER_RETURN. This runs on back navigation, so edits are handed back even
        // without saving.
        when (beanInfo?.maintainType) {
            "1" -> {
                beanInfo?.repairItemList = repairItemAdapter?.data
                beanInfo?.repairMaterialList = repairMaterialAdapter?.data
            }
            "2" -> {
                beanInfo?.maintainItemList = maintainItemAdapter?.data
                beanInfo?.maintainMaterialList = maintainMaterialAdapter?.data
            }
            "3" -> {
                beanInfo?.maintainItemList = maintainItemAdapter?.data
                beanInfo?.maintainMaterialList = maintainMaterialAdapter?.data
                beanInfo?.repairItemList = repairItemAdapter?.data
                beanInfo?.repairMaterialList = repairMaterialAdapter?.data
            }
        }
        // The fees are copied as the raw field text, so an empty field is written as "".
        beanInfo?.agentFee = et_surcharge0.text.toString()        //中间人费用
        beanInfo?.examFee = et_surcharge1.text.toString()         //检测费用
        beanInfo?.dragVehFee = et_surcharge2.text.toString()      //拖车费用
        beanInfo?.otherFee = et_surcharge3.text.toString()        //其他费用

        EventBusUtil.post(EventBusCode.EVENT_ORDER_RETURN, beanInfo)    //返回单据详情返回赋值
    }

    /**侧滑编辑*/
    private fun initSlide() {
        // Only onDrawerOpened does any work. Closing the drawer keeps the fragment stack, so
        // reopening it shows the same nested fragment unless something emptied the stack
        // meanwhile.
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // A root fragment is added only when the stack is empty. If the user had drilled down
            // before closing, the drawer reopens where they left off.
            override fun onDrawerOpened(drawerView: View) {
                when (slideType) {
                    0 -> {
                        //保养项目
                        if (fragments.size == 0) {
                            // The root gets a title, the order's equipmentType ("" when null) and
                            // the current list. For project fragments the third argument is "0"
                            // for maintenance items and "1" for repair items. The picked list
                            // comes back through EVENT_SLIDE_SELECT_PROJECT.
                            addFragment(
                                SlideProjectGroupFragment.newInstance(
                                    "保养项目", beanInfo?.equipmentType ?: "", "0",
                                    "0", ListUtil.copy(maintainItemAdapter?.data)
                                )
                            )
                        }
                    }
                    1 -> {
                        //保养耗材
                        if (fragments.size == 0) {
                            // Material fragments take only a title, equipmentType and the current
                            // list. Their result returns through EVENT_SLIDE_SELECT_MATERIAL.
                            addFragment(
                                SlideMaterialGroupFragment.newInstance(
                                    "保养耗材", beanInfo?.equipmentType ?: "", ListUtil.copy(maintainMaterialAdapter?.data)
                                )
                            )
                        }
                    }
                    2 -> {
                        //维修项目
                        if (fragments.size == 0) {
                            addFragment(
                                SlideProjectGroupFragment.newInstance(
                                    "维修项目", beanInfo?.equipmentType ?: "",
                                    "1", "0", ListUtil.copy(repairItemAdapter?.data)
                                )
                            )
                        }
                    }
                    3 -> {
                        //维修耗材
                        if (fragments.size == 0) {
                            addFragment(
                                SlideMaterialGroupFragment.newInstance(
                                    "维修耗材",
                                    beanInfo?.equipmentType ?: "", ListUtil.copy(repairMaterialAdapter?.data)
                                )
                            )
                        }
                    }
                }
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    /**添加侧滑布局*/
    private fun addFragment(fragment: Fragment) {
        // Hides every fragment already on the stack and adds the new one into frame_layout, so
        // only the top one is visible.
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEach {
            ft.hide(it)
        }
        ft.add(R.id.frame_layout, fragment)
        ft.show(fragment)
        ft.commit()

        // The stack is updated right away, although the transaction is committed asynchronously,
        // so a later size check sees the new fragment.
        fragments.add(fragment)
    }

    /**删除Fragment*/
    private fun returnFragment() {
        // With one fragment or none there is nothing to go back to. The root is kept, and the
        // drawer is closed instead.
        if (fragments.size < 2) {
            drawer_layout.closeDrawers()
            return
        }

        val ft = supportFragmentManager.beginTransaction()
        // Pops the top fragment and shows the one under it. For example, a stack of [root, detail]
        // becomes [root] with root visible.
        val oldF = fragments[fragments.size - 1]
        ft.hide(oldF)
        ft.remove(oldF)
        val newF = fragments[fragments.size - 2]
        ft.show(newF)
        ft.commit()

        fragments.remove(oldF)
    }

    /**移除所有侧滑布局*/
    private fun removeAllFragment() {
        // Removes every drawer fragment in one transaction and empties the stack, so the next
        // opening of the drawer rebuilds a root from the current list.
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEach {
            ft.hide(it)
            ft.remove(it)
        }
        ft.commit()
        fragments.clear()
    }


    override fun isStart() {
        // Loads the order's saved lists into the adapters that match maintainType and refreshes
        // each subtotal after its setList. It then fills the fees and both totals, and sets up the
        // repair photo section from approvalStatus.
        when (beanInfo?.maintainType) {
            "1" -> {
                repairItemAdapter?.setList(beanInfo?.repairItemList)
                initSubtotal2()
                repairMaterialAdapter?.setList(beanInfo?.repairMaterialList)
                initSubtotal3()
            }
            "2" -> {
                maintainItemAdapter?.setList(beanInfo?.maintainItemList)
                initSubtotal0()
                maintainMaterialAdapter?.setList(beanInfo?.maintainMaterialList)
                initSubtotal1()
            }
            "3" -> {
                maintainItemAdapter?.setList(beanInfo?.maintainItemList)
                initSubtotal0()
                maintainMaterialAdapter?.setList(beanInfo?.maintainMaterialList)
                initSubtotal1()
                repairItemAdapter?.setList(beanInfo?.repairItemList)
                initSubtotal2()
                repairMaterialAdapter?.setList(beanInfo?.repairMaterialList)
                initSubtotal3()
            }
        }

        // setText runs through each SurchargeWatcher, which recomputes the totals. A saved value
        // the watcher rejects, such as one with three decimals, is restored to the field's
        // previous text.
        et_surcharge0.setText(beanInfo?.agentFee)
        et_surcharge1.setText(beanInfo?.examFee)
        et_surcharge2.setText(beanInfo?.dragVehFee)
        et_surcharge3.setText(beanInfo?.otherFee)
        // Called explicitly as well, so the totals are current even when no fee text changed.
        getSurchargeMoney()
        getTotalMoney()

        // Repair photos are shown only for approvalStatus "4" or "7", the same statuses for which
        // submit goes through repairSubmit.
        if (beanInfo?.approvalStatus == "4" || beanInfo?.approvalStatus == "7") {
            lin_repair_photo.visibility = View.VISIBLE

            // Photos already on the order are loaded with their descriptions locked (textEnable
            // false). Photos uploaded on this screen get textEnable true.
            val list = ArrayList<LocalMedia>()
            beanInfo?.let { order ->
                order.repairMerchantImgList?.let {
                    for (bean in it) {
                        val media = LocalMedia()
                        media.pathUrl = bean.imgUrl
                        media.text = bean.imgName
                        media.textEnable = false
                        list.add(media)
                    }
                }
            }

            // After the list is replaced, the adapter settings are applied again and the adapter
            // is rebound in full.
            repairPhotoAdapter?.list = list
            repairPhotoAdapter?.maxSelect = MAX_PHOTO_COUNT
            repairPhotoAdapter?.setEnableDelete(true)
            repairPhotoAdapter?.setTextDefault("")
            repairPhotoAdapter?.setHintDefault("请输入描述")
            repairPhotoAdapter?.setTextEnable(true)
            repairPhotoAdapter?.notifyDataSetChanged()
        } else {
            lin_repair_photo.visibility = View.GONE
        }
    }

    override fun onWidgetClick(view: View?) {
        // While the drawer is open, every click on the main layout is ignored, so no section
        // switch or action can run over a half-finished selection.
        if (drawer_layout.isDrawerOpen(GravityCompat.END)) return

        when (view?.id) {
            R.id.ll_title0 -> {
                //保养项目——添加 收集
                if (!isEdit) return
                // Switching to another section empties the stack so the drawer rebuilds for that
                // list. Tapping the same header again keeps the current stack.
                if (slideType != 0) removeAllFragment()
                slideType = 0
                drawer_layout.openDrawer(GravityCompat.END)
            }
            R.id.ll_title1 -> {
                //保养耗材——添加 收集
                if (!isEdit) return
                if (slideType != 1) removeAllFragment()
                slideType = 1
                drawer_layout.openDrawer(GravityCompat.END)
            }
            R.id.ll_title2 -> {
                //维修项目——添加 收集
                if (!isEdit) return
                if (slideType != 2) removeAllFragment()
                slideType = 2
                drawer_layout.openDrawer(GravityCompat.END)
            }
            R.id.ll_title3 -> {
                //维修耗材——添加 收集
                if (!isEdit) return
                if (slideType != 3) removeAllFragment()
                slideType = 3
                drawer_layout.openDrawer(GravityCompat.END)
            }
            R.id.tv_surcharge -> {
                //附加费用：展开 收缩
                if (lin_surcharge_cost.visibility == View.VISIBLE) {
                    tv_surcharge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconRight, null)
                    lin_surcharge_cost.visibility = View.GONE
                } else {
                    tv_surcharge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDown, null)
                    lin_surcharge_cost.visibility = View.VISIBLE
                }
            }
            R.id.tv_history -> {
                //维保历史
                if (ObjectUtils.isEmpty(beanInfo?.getVehicleId())) {
                    ToastUtils.showShort("车辆信息未找到")
                    return
                }

                val map = HashMap<String, String>()
                map["equipmentType"] = beanInfo?.equipmentType ?: ""
                // Asks for one page of up to 9999 rows so that the whole history arrives in one
                // answer. The answer is handled in showResult under "maintainHistoryList".
                map["limit"] = "9999"
                map["page"] = "1"
                map["vehicleId"] = beanInfo?.getVehicleId() ?: ""
                mPresenter?.maintainHistoryList(map, "maintainHistoryList")
            }
            R.id.tv_process_desc -> {
                //流程记录
                if (StringUtils.isEmpty(beanInfo?.id) || beanInfo?.id == "null") {
                    ToastUtils.showShort("当前没有流程")
                } else {
                    val bean = ParameterBean()
                    bean.equipmentType = beanInfo?.equipmentType
                    bean.id = beanInfo?.id
                    mPresenter?.maintainHisTaskList(bean, "maintainHisTaskList")
                }
            }
            R.id.tv_repair_photo -> {
                //维修照片：展开 收缩
                if (rv_repair_photo.visibility == View.VISIBLE) {
                    tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconRight, null)
                    rv_repair_photo.visibility = View.GONE
                } else {
                    tv_repair_photo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDown, null)
                    rv_repair_photo.visibility = View.VISIBLE
                }
            }
            R.id.ll_return -> {
                //返回
                returnAssignment()
                finish()
            }
            R.id.tv_disuse -> {
                // 废弃
                actionType = 0
                uploadData()
            }
            R.id.tv_keep -> {
                //保存
                actionType = 1
                uploadData()
            }
            R.id.tv_submit -> {
                //提交
                actionType = 2
                uploadData()
            }
        }
    }

    private fun uploadData() {
        // Only submit checks content. Type "1" needs repair items, "2" needs maintenance items and
        // "3" needs both. Material lists may be empty, and discard and save skip these checks.
        if (actionType == 2) {
            when (beanInfo?.maintainType) {
                "1" -> {
                    if (ObjectUtils.isEmpty(repairItemAdapter?.data)) {
                        ToastUtils.showShort("必须要填写维修项目")
                        return
                    }
                }
                "2" -> {
                    if (ObjectUtils.isEmpty(maintainItemAdapter?.data)) {
                        ToastUtils.showShort("必须要填写保养项目")
                        return
                    }
                }
                "3" -> {
                    if (ObjectUtils.isEmpty(maintainItemAdapter?.data)) {
                        ToastUtils.showShort("必须要填写保养项目")
                        return
                    }
                    if (ObjectUtils.isEmpty(repairItemAdapter?.data)) {
                        ToastUtils.showShort("必须要填写维修项目")
                        return
                    }
                }
            }
        }
        // Writes the visible lists into beanInfo. For a single-type order, the lists of the other
        // type are emptied so they are not sent.
        when (beanInfo?.maintainType) {
            "1" -> {
                //维修
                beanInfo?.maintainItemList?.clear()
                beanInfo?.maintainMaterialList?.clear()
                beanInfo?.repairItemList = repairItemAdapter?.data
                beanInfo?.repairMaterialList = repairMaterialAdapter?.data
            }
            "2" -> {
                //保养
                beanInfo?.maintainItemList = maintainItemAdapter?.data
                beanInfo?.maintainMaterialList = maintainMaterialAdapter?.data
                beanInfo?.repairItemList?.clear()
                beanInfo?.repairMaterialList?.clear()
            }
            "3" -> {
                //保养维修
                beanInfo?.maintainItemList = maintainItemAdapter?.data
                beanInfo?.maintainMaterialList = maintainMaterialAdapter?.data
                beanInfo?.repairItemList = repairItemAdapter?.data
                beanInfo?.repairMaterialList = repairMaterialAdapter?.data
            }
        }

        when (beanInfo?.maintainType) {
            "2" -> {
                //保养
                beanInfo?.repairItemList?.clear()
                beanInfo?.repairMaterialList?.clear()
            }
            "1" -> {
                //维修
                beanInfo?.maintainItemList?.clear()
                beanInfo?.maintainMaterialList?.clear()
            }
        }

        // The fee fields are copied for every action, discard included.
        beanInfo?.agentFee = et_surcharge0.text.toString()        //中间人费用
        beanInfo?.examFee = et_surcharge1.text.toString()         //检测费用
        beanInfo?.dragVehFee = et_surcharge2.text.toString()      //拖车费用
        beanInfo?.otherFee = et_surcharge3.text.toString()        //其他费用

        when (actionType) {
            0 -> {
                // Discard sends only equipmentType and id, and only after the user confirms.
                AlertDialog.Builder(this)
                    .setMessage("请确定是否废弃此工单")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("废弃") { _, _ ->
                        val bean = ParameterBean()
                        bean.equipmentType = beanInfo?.equipmentType
                        bean.id = beanInfo?.id
                        mPresenter?.maintainLogScrap(bean, "maintainLogScrap")
                    }
                    .show()
            }
            1 -> {
                // Save sets taskStatus "2". When the order is flagged isForceCommit "1", the user
                // must confirm before the request is sent.
                if (beanInfo?.isForceCommit() == "1") {
                    AlertDialog.Builder(this).setTitle("提交")
                        .setMessage("是否进行强制提交")
                        .setPositiveButton("是") { _, _ ->
                            beanInfo?.setTaskStatus("2")
                            mPresenter?.openOrder(beanInfo!!, "openOrder2")
                        }
                        .setNegativeButton("否",null)
                        .show()
                } else {
                    beanInfo?.setTaskStatus("2")
                    mPresenter?.openOrder(beanInfo!!, "openOrder1")
                }
            }
            2 -> {
                // Submit for approvalStatus "4" or "7" goes through repairSubmit, which needs
                // photos. Any other status sets taskStatus "3" and uses the same force-commit
                // confirmation as save.
                when (beanInfo?.approvalStatus) {
                    "4" -> repairSubmit()
                    "7" -> repairSubmit()
                    else -> {
                        if (beanInfo?.isForceCommit() == "1") {
                            AlertDialog.Builder(this)
                                .setTitle("提交")
                                .setMessage("是否进行强制提交")
                                .setPositiveButton("是") { _, _ ->
                                    beanInfo?.setTaskStatus("3")
                                    mPresenter?.openOrder(beanInfo!!, "openOrder2")
                                }
                                .setNegativeButton("否",null)
                                .show()
                        } else {
                            beanInfo?.setTaskStatus("3")
                            mPresenter?.openOrder(beanInfo!!, "openOrder2")
                        }
                    }
                }
            }
        }
    }

    /**维修完成——提交接口*/
    private fun repairSubmit(){
        // Stops before anything is sent when the order or its id is missing.
        if (beanInfo == null || StringUtils.isEmpty(beanInfo?.id)){
            ToastUtils.showShort("数据拉取失败")
            return
        }
        // All four lists and the fees are written into beanInfo before the photo checks, so a
        // failed check still leaves them updated on the order.
        beanInfo?.maintainItemList = maintainItemAdapter?.data
        beanInfo?.maintainMaterialList = maintainMaterialAdapter?.data
        beanInfo?.repairItemList = repairItemAdapter?.data
        beanInfo?.repairMaterialList = repairMaterialAdapter?.data

        beanInfo?.agentFee = et_surcharge0.text.toString()        //中间人费用
        beanInfo?.examFee = et_surcharge1.text.toString()         //检测费用
        beanInfo?.dragVehFee = et_surcharge2.text.toString()      //拖车费用
        beanInfo?.otherFee = et_surcharge3.text.toString()        //其他费用

        val list = ArrayList<OrderDetailBean.RepairMerchantImgListBean>()
        // At least one photo is required.
        if (ObjectUtils.isEmpty(repairPhotoAdapter?.list)) {
            ToastUtils.showShort("请上传维修完成的图片")
            return
        } else {
            // forEach is inline, so a return inside it leaves repairSubmit. The first photo
            // without a description or a URL stops the call, and no partial list is sent.
            repairPhotoAdapter?.list?.forEach {
                val bean = OrderDetailBean.RepairMerchantImgListBean()
                if (StringUtils.isEmpty(it.text)) {
                    ToastUtils.showShort("请输入图片描述")
                    return
                }
                if (StringUtils.isEmpty(it.pathUrl)) {
                    ToastUtils.showShort("图片路径不能为空")
                    return
                }
                bean.imgName = it.text
                bean.imgUrl = it.pathUrl
                list.add(bean)
            }
        }
        beanInfo?.repairMerchantImgList = list

        // The answer arrives in showResult under "repairFinishEdit".
        mPresenter?.repairFinishEdit(beanInfo!!, "repairFinishEdit")
    }

    override fun showError(errorMessage: String) {
    }

    override fun showResult(result: Any?) {
    }

    override fun showResult(result: Any?, code: String) {
        // Each case matches the tag passed with a presenter call in this class.
        when (code) {
            "repairFinishEdit" ->{
                ToastUtils.showShort("操作成功")
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                // After any successful action, EVENT_ORDER_REFRESH is posted and every open order
                // screen of these three types is finished along with this one.
                for (activity in ActivityUtils.getActivityList()) {
                    if (activity is IssueOrderActivity || activity is ApplyOrderActivity ||
                        activity is OrderDetailActivity
                    ) {
                        activity.finish()
                    }
                }

                finish()
            }
            "maintainHistoryList" -> {
                //维保历史
                val bean = result as HistoryRepairBean?
                if (ObjectUtils.isEmpty(bean?.rows)) {
                    // With no history rows, the message depends on equipmentType ("1" or "2"). Any
                    // other type shows no message.
                    when (beanInfo?.equipmentType) {
                        "1" -> ToastUtils.showShort("该车辆无维保历史")
                        "2" -> ToastUtils.showShort("该设施无维保历史")
                    }
                } else {
                    // The dialog gets the equipmentType, "" when null, so it can present the rows.
                    RepairHistoryDialog(
                        this, beanInfo?.equipmentType
                            ?: "", bean?.rows!!
                    ).show()
                }
            }
            "maintainHisTaskList" -> {
                //流程记录
                val records = result as ArrayList<ProcessRecordBean>?
                if (ObjectUtils.isEmpty(records)) {
                    // An empty or null record list only shows a message, and no dialog opens.
                    ToastUtils.showShort("未查询到历史流程")
                } else {
                    ProcessRecordDialog(this, records!!).show()
                }
            }
            "openOrder1" -> {
                // "openOrder1" is used only by a save that needs no force-commit confirmation.
                ToastUtils.showShort("保存成功")
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                for (activity in ActivityUtils.getActivityList()) {
                    if (activity is IssueOrderActivity || activity is ApplyOrderActivity ||
                        activity is OrderDetailActivity
                    ) {
                        activity.finish()
                    }
                }
                finish()
            }
            "openOrder2" -> {
                // "openOrder2" is the tag of every submit and of every save sent after a
                // force-commit confirmation. Like the other success cases, it posts a refresh and
                // finishes the listed order screens and this one.
                ToastUtils.showShort("提交成功")
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                for (activity in ActivityUtils.getActivityList()) {
                    if (activity is IssueOrderActivity || activity is ApplyOrderActivity ||
                        activity is OrderDetailActivity
                    ) {
                        activity.finish()
                    }
                }
                finish()
            }
            "maintainLogScrap" -> {
                // Discard success closes the same set of screens as save and submit.
                ToastUtils.showShort("废弃成功")
                EventBusUtil.post(EventBusCode.EVENT_ORDER_REFRESH)
                for (activity in ActivityUtils.getActivityList()) {
                    if (activity is IssueOrderActivity || activity is ApplyOrderActivity ||
                        activity is OrderDetailActivity
                    ) {
                        activity.finish()
                    }
                }
                finish()
            }
            "uploadFile" -> {
                //上传图片
                val bean = result as PhotoBean
                ToastUtils.showShort("图片上传成功")

                // The uploaded file's URL becomes the photo's pathUrl, which repairSubmit later
                // sends as imgUrl.
                val media = LocalMedia()
                media.pathUrl = bean.url
                // The new photo takes the description currently typed in the adapter and stays
                // editable. It is appended, and the add cell after it moves on or goes at the cap,
                // so the whole list is rebound.
                media.text = repairPhotoAdapter?.textCallback
                media.textEnable = true
                repairPhotoAdapter?.list?.add(media)
                repairPhotoAdapter?.notifyDataSetChanged()
            }
            "uploadFiles" -> {
                //上传图片
                val urls = result as ArrayList<String>? ?: return

                for (url in urls) {
                    val media = LocalMedia()
                    media.pathUrl = url
                    // The text in textCallback is used only when exactly one photo was uploaded.
                    // With several, each starts with an empty description that must be filled
                    // before repairSubmit will accept it.
                    media.text = if (urls.size == 1) {
                        repairPhotoAdapter?.textCallback
                    } else {
                        ""
                    }
                    media.textEnable = true
                    repairPhotoAdapter?.list?.add(media)
                }
                // Rebinds once after every new photo has been appended.
                repairPhotoAdapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventBusBean) {
        // The event's data, when it is a String, becomes the dialog message, and a default
        // question is used otherwise. The resend sets forceCommit "1" and keeps the status of the
        // action that was pending. An actionType of 0 shows nothing.
        if (event.code == EventBusCode.EVENT_ORDER_FORCE_COMMIT) {
            //是否强制提交
            val title = event.data as String? ?: "是否进行强制提交"
            when (actionType) {
                1 -> {
                    //保存
                    AlertDialog.Builder(this).setTitle("保存")
                        .setMessage(title)
                        .setPositiveButton("是") { _, _ ->
                            beanInfo?.setForceCommit("1")
                            // Save keeps taskStatus "2" on the forced resend.
                            beanInfo?.setTaskStatus("2")
                            mPresenter?.openOrder(beanInfo!!, "openOrder2")
                        }
                        .setNegativeButton("否", null)
                        .show()
                }
                2 -> {
                    //提交
                    AlertDialog.Builder(this).setTitle("提交")
                        .setMessage(title)
                        .setPositiveButton("是") { _, _ ->
                            beanInfo?.setForceCommit("1")
                            // Submit keeps taskStatus "3" on the forced resend.
                            beanInfo?.setTaskStatus("3")
                            mPresenter?.openOrder(beanInfo!!, "openOrder2")

                        }
                        .setNegativeButton("否", null)
                        .show()
                }
            }
        } else if (event.code == EventBusCode.EVENT_ADD_SLIDE) {
            //侧滑添加Fragment
            addFragment(event.data as Fragment)
        } else if (event.code == EventBusCode.EVENT_DELETE_SLIDE) {
            //侧滑删除Fragment
            returnFragment()
        } else if (event.code == EventBusCode.EVENT_SLIDE_SELECT_PROJECT) {
            //保养、维修项目选择
            removeAllFragment()
            // The picked list replaces the whole adapter list. The drawer stack is emptied first
            // so the next opening starts from the new list. slideType decides which adapter gets
            // it, and the material codes 1 and 3 are ignored here.
            drawer_layout.closeDrawers()

            val list = event.data as ArrayList<UnityProjectBean>
            when (slideType) {
                0 -> {
                    maintainItemAdapter?.setList(list)
                    initSubtotal0()
                    getTotalMoney()
                }
                2 -> {
                    repairItemAdapter?.setList(list)
                    initSubtotal2()
                    getTotalMoney()
                }
                else -> {
                }
            }
        } else if (event.code == EventBusCode.EVENT_SLIDE_SELECT_MATERIAL) {
            //保养、维修耗材选择
            removeAllFragment()
            drawer_layout.closeDrawers()

            // Material picks go only to slideType 1 or 3, the two material sections.
            val list = event.data as ArrayList<UnityMaterialBean>
            when (slideType) {
                1 -> {
                    maintainMaterialAdapter?.setList(list)
                    initSubtotal1()
                    getTotalMoney()
                }
                3 -> {
                    repairMaterialAdapter?.setList(list)
                    initSubtotal3()
                    getTotalMoney()
                }
                else -> {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 67 is the camera result, whose path is kept in photoPath. REQUEST_IMAGE is the
        // picker, which returns REQUEST_OUTPUT.
        if (requestCode == 67 && resultCode == Activity.RESULT_OK) { //拍照成功
            // A photo from the camera goes through the same single-file path as a one-image pick.
            handlePhoto(photoPath)
        } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) { //选择的图片列表
            // The picker returns its paths as a serializable ArrayList under REQUEST_OUTPUT. An
            // empty or missing list ends here.
            val outputList = data?.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT) as ArrayList<String>?
            if (ObjectUtils.isEmpty(outputList)) return

            // One picked image is compressed with ImageLubanUtil and uploaded in the "file" part.
            // Several are compressed together by CompressUtil and sent in one request as
            // "editorFiles" parts, so their answer comes back under "uploadFiles".
            if (outputList != null && outputList.size == 1) {
                handlePhoto(outputList.reversed()[0])
            } else {
                CompressUtil.compress(this, outputList, object : CompressUtil.OnPathCallback {
                    override fun onBack(files: MutableList<File>) {
                        val multipartList = ArrayList<MultipartBody.Part>()
                        files.forEach {
                            // Every file is sent with the media type image/png, whatever its real
                            // format.
                            val requestFile = RequestBody.create(
                                MediaType.parse("image/png"),
                                it
                            )

                            val body = MultipartBody.Part.createFormData(
                                "editorFiles", it.name,
                                requestFile
                            )
                            multipartList.add(body)
                        }
                        mPresenter?.uploadFiles(multipartList, "uploadFiles")
                    }
                })
            }
        }
    }

    private fun handlePhoto(path: String?) {
        // Checks that the path is not empty and that the file exists before any compression
        // starts.
        if (StringUtils.isEmpty(path)) {
            ToastUtils.showShort("图片选择路径获取失败")
            return
        }
        if (!FileUtils.isFileExists(path)) {
            ToastUtils.showShort("选择的图片不存在")
            return
        }

        // The progress dialog stays up until compression reports success or failure.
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

            // When compression fails, the original file is uploaded instead, so the photo is not
            // lost.
            override fun onError(e: Throwable?) {
                dialog?.dismiss()
                ToastUtils.showShort("图片压缩失败")

                uploadFile(File(path))
            }
        })
    }

    private fun uploadFile(file: File?){
        // The single-file upload uses the part name "file". Its answer arrives in showResult under
        // "uploadFile".
        val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
        val multiPart = MultipartBody.Part.createFormData("file", file?.name, requestBody)
        mPresenter?.uploadFile(multiPart, "uploadFile")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back while the drawer is open only closes the drawer and is consumed. Otherwise the
        // edits are posted back, and the default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                drawer_layout.closeDrawers()
                return true
            } else {
                returnAssignment()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the EventBus subscriber registered in initEventAndData.
        EventBusUtil.unregister(this)
    }

    private inner class SurchargeWatcher0: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Captures the text and cursor before the change, so an invalid edit can be undone
            // exactly.
            beforeSurcharge0 = et_surcharge0.text.toString()
            cursorSurcharge0 = et_surcharge0.selectionStart
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var str = s.toString()
            // Rejects a leading ".", a leading "0" followed by another digit ("05"), a second "."
            // ("1.2.3") and more than two decimals. For example, "12.345" has length 6 and its dot
            // at index 2, and 6 − 2 = 4 > 3, so it is rejected while "12.34" passes.
            if (str.startsWith(".")) {
                // The watcher is detached while the old text is restored. Otherwise setText would
                // call onTextChanged again on the restored text.
                et_surcharge0.removeTextChangedListener(watcherSurcharge0)
                et_surcharge0.setText(beforeSurcharge0)
                et_surcharge0.setSelection(cursorSurcharge0)
                et_surcharge0.addTextChangedListener(watcherSurcharge0)

            } else if (str.startsWith("0") && str.length > 1 && !str.startsWith("0.")) {
                et_surcharge0.removeTextChangedListener(watcherSurcharge0)
                et_surcharge0.setText(beforeSurcharge0)
                et_surcharge0.setSelection(cursorSurcharge0)
                et_surcharge0.addTextChangedListener(watcherSurcharge0)
            } else if (str.contains(".") && str.indexOf(".") != str.lastIndexOf("."))   {
                et_surcharge0.removeTextChangedListener(watcherSurcharge0)
                et_surcharge0.setText(beforeSurcharge0)
                et_surcharge0.setSelection(cursorSurcharge0)
                et_surcharge0.addTextChangedListener(watcherSurcharge0)
            } else if (str.contains(".") && str.length - str.indexOf(".") > 3)   {
                et_surcharge0.removeTextChangedListener(watcherSurcharge0)
                et_surcharge0.setText(beforeSurcharge0)
                et_surcharge0.setSelection(cursorSurcharge0)
                et_surcharge0.addTextChangedListener(watcherSurcharge0)
            }

            // Both totals are recomputed after every change, whether it was accepted or reverted.
            getSurchargeMoney()
            getTotalMoney()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Same rules as SurchargeWatcher0, applied to et_surcharge1.
     */
    private inner class SurchargeWatcher1: TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // et_surcharge1 holds the exam fee that is written to examFee.
            beforeSurcharge1 = et_surcharge1.text.toString()
            cursorSurcharge1 = et_surcharge1.selectionStart
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var str = s.toString()
            if (str.startsWith(".")) {
                et_surcharge1.removeTextChangedListener(watcherSurcharge1)
                et_surcharge1.setText(beforeSurcharge1)
                et_surcharge1.setSelection(cursorSurcharge1)
                et_surcharge1.addTextChangedListener(watcherSurcharge1)

            } else if (str.startsWith("0") && str.length > 1 && !str.startsWith("0.")) {
                et_surcharge1.removeTextChangedListener(watcherSurcharge1)
                et_surcharge1.setText(beforeSurcharge1)
                et_surcharge1.setSelection(cursorSurcharge1)
                et_surcharge1.addTextChangedListener(watcherSurcharge1)
            } else if (str.contains(".") && str.indexOf(".") != str.lastIndexOf("."))   {
                et_surcharge1.removeTextChangedListener(watcherSurcharge1)
                et_surcharge1.setText(beforeSurcharge1)
                et_surcharge1.setSelection(cursorSurcharge1)
                et_surcharge1.addTextChangedListener(watcherSurcharge1)
            } else if (str.contains(".") && str.length - str.indexOf(".") > 3)   {
                et_surcharge1.removeTextChangedListener(watcherSurcharge1)
                et_surcharge1.setText(beforeSurcharge1)
                et_surcharge1.setSelection(cursorSurcharge1)
                et_surcharge1.addTextChangedListener(watcherSurcharge1)
            }

            // The exam fee row can be hidden when mtype is 0, but its value is still summed here.
            getSurchargeMoney()
            getTotalMoney()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Same rules as SurchargeWatcher0, applied to et_surcharge2.
     */
    private inner class SurchargeWatcher2: TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // et_surcharge2 holds the towing fee that is written to dragVehFee.
            beforeSurcharge2 = et_surcharge2.text.toString()
            cursorSurcharge2 = et_surcharge2.selectionStart
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var str = s.toString()
            if (str.startsWith(".")) {
                et_surcharge2.removeTextChangedListener(watcherSurcharge2)
                et_surcharge2.setText(beforeSurcharge2)
                et_surcharge2.setSelection(cursorSurcharge2)
                et_surcharge2.addTextChangedListener(watcherSurcharge2)

            } else if (str.startsWith("0") && str.length > 1 && !str.startsWith("0.")) {
                et_surcharge2.removeTextChangedListener(watcherSurcharge2)
                et_surcharge2.setText(beforeSurcharge2)
                et_surcharge2.setSelection(cursorSurcharge2)
                et_surcharge2.addTextChangedListener(watcherSurcharge2)
            } else if (str.contains(".") && str.indexOf(".") != str.lastIndexOf("."))   {
                et_surcharge2.removeTextChangedListener(watcherSurcharge2)
                et_surcharge2.setText(beforeSurcharge2)
                et_surcharge2.setSelection(cursorSurcharge2)
                et_surcharge2.addTextChangedListener(watcherSurcharge2)
            } else if (str.contains(".") && str.length - str.indexOf(".") > 3)   {
                et_surcharge2.removeTextChangedListener(watcherSurcharge2)
                et_surcharge2.setText(beforeSurcharge2)
                et_surcharge2.setSelection(cursorSurcharge2)
                et_surcharge2.addTextChangedListener(watcherSurcharge2)
            }

            // Like the exam fee, the towing fee is summed even while its row is hidden.
            getSurchargeMoney()
            getTotalMoney()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Same rules as SurchargeWatcher0, applied to et_surcharge3.
     */
    private inner class SurchargeWatcher3: TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // et_surcharge3 holds the other fee that is written to otherFee.
            beforeSurcharge3 = et_surcharge3.text.toString()
            cursorSurcharge3 = et_surcharge3.selectionStart
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var str = s.toString()
            if (str.startsWith(".")) {
                et_surcharge3.removeTextChangedListener(watcherSurcharge3)
                et_surcharge3.setText(beforeSurcharge3)
                et_surcharge3.setSelection(cursorSurcharge3)
                et_surcharge3.addTextChangedListener(watcherSurcharge3)

            } else if (str.startsWith("0") && str.length > 1 && !str.startsWith("0.")) {
                et_surcharge3.removeTextChangedListener(watcherSurcharge3)
                et_surcharge3.setText(beforeSurcharge3)
                et_surcharge3.setSelection(cursorSurcharge3)
                et_surcharge3.addTextChangedListener(watcherSurcharge3)
            } else if (str.contains(".") && str.indexOf(".") != str.lastIndexOf("."))   {
                et_surcharge3.removeTextChangedListener(watcherSurcharge3)
                et_surcharge3.setText(beforeSurcharge3)
                et_surcharge3.setSelection(cursorSurcharge3)
                et_surcharge3.addTextChangedListener(watcherSurcharge3)
            } else if (str.contains(".") && str.length - str.indexOf(".") > 3)   {
                et_surcharge3.removeTextChangedListener(watcherSurcharge3)
                et_surcharge3.setText(beforeSurcharge3)
                et_surcharge3.setSelection(cursorSurcharge3)
                et_surcharge3.addTextChangedListener(watcherSurcharge3)
            }

            // Every fee field ends its watcher by refreshing both the surcharge total and the
            // grand total.
            getSurchargeMoney()
            getTotalMoney()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
}
