/*
 * Shows one maintenance order read-only, loaded by the id passed in the launching intent. From
 * this screen the user can open the full repair reason, view the vehicle's maintenance history, or
 * go on to issue the order. Presenter requests carry a string tag, and showResult uses that tag to
 * route each response. An "orderDetail" response is stored in beanInfo and drawn by setValue. A
 * "maintainHistoryList" response opens the history dialog. The history button depends on beanInfo
 * already being loaded, and setValue appends to the adapter that initPhoto creates.
 */
package com.obravik.maintzzcf.ui.order.view

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.yongchun.library.model.LocalMedia
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.HistoryRepairBean
import com.obravik.maintzzcf.bean.OrderDetailBean
import com.obravik.maintzzcf.ui.order.helper.RemarkDialog
import com.obravik.maintzzcf.ui.order.helper.RepairHistoryDialog
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.widget.dialog.PhotoPreviewDialog

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_apply_order.*

class ApplyOrderActivity : BaseMvpActivity<IOrderContract.Presenter>(), IOrderContract.View {

    override fun getLayoutId(): Int = R.layout.activity_apply_order

    override fun getStatusBarView(): View = findViewById(R.id.auto_toolbar)

    override fun initPresenter(): IOrderContract.Presenter = OrderPresenter(this)


    // The order id from the "id" extra, or an empty string if that extra is absent. It is sent in
    // the detail request and forwarded to IssueOrderActivity.
    private var id = ""
    // Stays null until an "orderDetail" result arrives, so the history button only shows its toast
    // before then.
    private var beanInfo: OrderDetailBean? = null

    override fun initEventAndData() {


        id =intent?.getStringExtra("id")?:""

        tv_repair_reason.setOnClickListener(this)
        tv_history.setOnClickListener(this)
        tv_apply.setOnClickListener(this)

        initPhoto()

    }

    private fun setValue(data: OrderDetailBean?) {
        tv_order_number.text = data?.maintainOrderNum

        // With a license "A1" and manufacturing number "M9" the text is "A1/M9". If only one is
        // present, it is shown alone. If neither is present, the text is empty.
        if (!StringUtils.isEmpty(data?.vehicileLisence) && !StringUtils.isEmpty(data?.vehcileBean?.manufacturingNo)) {
            tv_license.text = "${data?.vehicileLisence}/${data?.vehcileBean?.manufacturingNo}"
        } else if (!StringUtils.isEmpty(data?.vehicileLisence)) {
            tv_license.text = "${data?.vehicileLisence}"
        } else if ( !StringUtils.isEmpty(data?.vehcileBean?.manufacturingNo)) {
            tv_license.text = "${data?.vehcileBean?.manufacturingNo}"
        } else{
            tv_license.text=""
        }
        tv_submit_people.text = data?.applyUserName
        tv_company.text = data?.vehcileBean?.projectName
        tv_submit_time.text = data?.createDate

        tv_repair_reason.text = data?.maintainContent
        tv_repair_reason.apply {
            // The right arrow appears only when there is a reason to open, which matches the click
            // handler: it opens the dialog only for non-empty text.
            if (text.toString() != "") {
                tv_repair_reason.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                        this@ApplyOrderActivity,
                        R.mipmap.icon_right
                    ),
                    null
                )
            } else {
                tv_repair_reason.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }
        }


        // Each server image becomes a LocalMedia with its URL and name and with caption editing
        // off. It is appended after whatever the adapter list already holds.
        data?.repairContentImgList?.let {
            it.forEach {
                LocalMedia().apply {
                    pathUrl = it.imgUrl
                    text = it.imgName
                    isTextEnable = false
                }.let {
                    photoAdapter?.list?.add(it)
                }
            }
        }
        // The limit is set to exactly the number of loaded images, and deletion is disabled.
        photoAdapter?.maxSelect = photoAdapter?.list!!.size
        photoAdapter?.setEnableDelete(false)
        photoAdapter?.notifyDataSetChanged()
    }

    private var photoAdapter: PhotoAdapter? = null

    private fun initPhoto() {
        // Three columns. The initial limit of 5 is replaced once setValue runs.
        rv_photo.layoutManager = GridLayoutManager(this, 3)
        photoAdapter = PhotoAdapter(this)
        photoAdapter?.maxSelect = 5 //设置最大值
        photoAdapter?.setTextDefault("") //设置默认文字内容
        photoAdapter?.setHintDefault("请输入描述")
        photoAdapter?.setTextEnable(false)
        rv_photo.adapter = photoAdapter
        // The add callback is empty, so tapping add starts nothing from this screen.
        photoAdapter?.setOnAddListener(object : PhotoAdapter.OnAddListener {
            override fun onAdd() {
            }
        })

        photoAdapter?.setOnPreviewListener(object : PhotoAdapter.OnPreviewListener {
            override fun onPreview(position: Int) {
                // Preview opens at the tapped position over the adapter's whole list.
                PhotoPreviewDialog(this@ApplyOrderActivity, photoAdapter?.list, position).show()
            }
        })

    }

    // The request holds only the id. The "orderDetail" tag is what showResult matches on.
    override fun isStart() {
        HashMap<String, String>().apply {
            put("id", id)

        }.let {
            mPresenter?.orderDetail(it, "orderDetail")
        }
    }

    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.tv_repair_reason -> {
                tv_repair_reason.apply {
                    if (text.toString() != "") {
                        RemarkDialog(
                            this@ApplyOrderActivity,
                            "维修原因",
                            tv_repair_reason.text.toString()
                        ).show()
                    }
                }
            }
            R.id.tv_history -> {

                // vehicleId comes from beanInfo, so it is empty until the detail loads or if the
                // order has no vehicle.
                if (ObjectUtils.isEmpty(beanInfo?.vehicleId)) {
                    ToastUtils.showShort("车辆信息未找到")
                    return
                }
                HashMap<String, String>().apply {
                    // Page 1 with a limit of 9999 fetches the history in a single page.
                    put("limit", "9999")
                    put("page", "1")
                    put("vehicleId", beanInfo?.vehicleId?:"")

                }.also {
                    mPresenter?.maintainHistoryList(it, "maintainHistoryList")
                }
            }
            R.id.tv_apply -> {
                readyGo(IssueOrderActivity::class.java, Bundle().apply {
                    putString("id", id)
                })
            }

        }
    }


    override fun showError(errorMessage: String) {

    }

    override fun showResult(data: Any?) {
    }

    // code is the tag given with the presenter call. Results with any other tag are ignored.
    override fun showResult(data: Any?, code: String) {
        if (code == "orderDetail") {
            data as OrderDetailBean?
            this.beanInfo = data
            setValue(beanInfo)
        }else if (code=="maintainHistoryList"){
            data as HistoryRepairBean?
            if (ObjectUtils.isEmpty(data?.rows)){
                ToastUtils.showShort("该车辆无维保历史")
                return
            }
            // The equipment type comes from the loaded detail, or an empty string if it is
            // missing.
            RepairHistoryDialog(this@ApplyOrderActivity, this?.beanInfo?.equipmentType?:"",data?.rows!!).show()

        }
    }
}
