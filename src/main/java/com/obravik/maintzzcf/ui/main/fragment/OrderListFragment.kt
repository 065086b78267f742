package com.obravik.maintzzcf.ui.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.LogInfoListAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.MaintListBean
import com.obravik.maintzzcf.ui.main.presenter.IMainContract
import com.obravik.maintzzcf.ui.main.presenter.MainPresenter
import com.obravik.maintzzcf.ui.order.view.ApplyOrderActivity
import com.obravik.maintzzcf.ui.order.view.OrderDetailActivity
import com.obravik.maintzzcf.utils.eventbus.EventBusBean
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil

import kotlinx.android.synthetic.main.fragment_order_list.*

import org.greenrobot.eventbus.Subscribe

/**
 * One status tab of NewOrderFragment: the orders of that status, page by page.
 */
class OrderListFragment : BaseFragment<IMainContract.Presenter>(), IMainContract.View {

    /**
     * Tab position in NewOrderFragment. Only tab 0 loads on its own; the others load when
     * NewOrderFragment first selects them (getOrderList).
     */
    private var index = 0
    private var adapter: OrderListAdapter? = null
    private var viewEmpty: View? = null
    var isRefresh = true
    // set when getOrderList is asked before this page has started
    private var loadOnStart = false

    companion object {
        /**
         * approvalStatus sent for each tab, in NewOrderFragment's tab order: 待开单, 待提交, 维修中,
         * 已驳回, 已废弃, and "" for 全部.
         */
        private val STATUS = arrayOf("1", "2", "4", "6", "8", "")

        fun newInstance(index: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_order_list
    }

    override fun initPresenter(): IMainContract.Presenter {
        return MainPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
        EventBusUtil.register(this)
        index = arguments?.getInt("index") ?: 0
        initAdapter()
        initRefresh()
    }

    override fun isStart() {
        if (index == 0 || loadOnStart) {
            getOrderList()
        }
    }

    private fun initAdapter() {
        rv_list.layoutManager = LinearLayoutManager(context)
        adapter = OrderListAdapter()
        rv_list.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = adapter?.data?.get(position) ?: return@setOnItemClickListener
            // A pending order (待开单) is still a request and opens the apply screen; every other
            // status opens the order detail.
            if (bean.approvalStatus == "1") {
                readyGo(ApplyOrderActivity::class.java, Bundle().apply {
                    putString("id", bean.id)
                })
            } else {
                readyGo(OrderDetailActivity::class.java, Bundle().apply {
                    putString("id", bean.id)
                    putString("logType", bean.logType)
                })
            }
        }
    }

    private var mPage = 1
    private val mSize = 20
    private fun initRefresh() {
        val parent = rv_list.parent as ViewGroup
        viewEmpty =
            layoutInflater.inflate(R.layout.view_empty_for_aty, parent, false)
        ScreenAdapterTools.getInstance().loadView(viewEmpty)
        viewEmpty?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    getMaintainList()
                }, 100)
            }
        })
        swipe_layout.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    getMaintainLists()
                }, 100)
            }
        })

        //上拉加载
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            Handler().postDelayed({
                swipe_layout.isRefreshing = false
                isRefresh = false
                mPage++
                getMaintainLists()
            }, 100)
        }
        adapter?.loadMoreModule?.isAutoLoadMore = true//自动加载
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * Loads the first page again, with the loading dialog. A page the pager has not built yet (it
     * builds its pages on its first layout) loads once it starts.
     */
    fun getOrderList() {
        isRefresh = true
        mPage = 1
        if (mPresenter == null) {
            loadOnStart = true
            return
        }
        getMaintainList()
    }

    private fun getParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["page"] = mPage.toString()
        map["limit"] = mSize.toString()
        map["approvalStatus"] = STATUS[index]
        return map
    }

    private fun getMaintainList() {
        mPresenter?.getMaintainList(getParams(), "getMaintainList")
    }

    // Refresh and load more: no dialog, and a newer request cancels the one still running.
    private fun getMaintainLists() {
        mPresenter?.getMaintainLists(getParams(), "getMaintainList")
    }

    override fun onWidgetClick(view: View?) {
    }

    override fun showResult(result: Any?) {
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "getMaintainList" -> {
                val results = (result as MaintListBean?)?.rows ?: arrayListOf()
                // A refresh replaces the rows, load more appends them.
                if (isRefresh)
                    adapter?.setList(results)
                else
                    adapter?.addData(results)
                swipe_layout.isRefreshing = false
                // A page shorter than mSize is the last one.
                if (results.size < mSize) {
                    adapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
                if (!ObjectUtils.isEmpty(adapter?.data)) {
                    viewEmpty?.visibility = View.GONE
                } else {
                    viewEmpty?.visibility = View.VISIBLE
                    adapter?.setEmptyView(viewEmpty!!)
                }
            }
        }
    }

    override fun showError(errorMessage: String) {
        // getMaintainList is the only request here. A failed refresh shows the empty view, a failed
        // load more can be retried from the footer.
        if (isRefresh) {
            swipe_layout.isRefreshing = false
            viewEmpty?.visibility = View.VISIBLE
            adapter?.setEmptyView(viewEmpty!!)
        } else {
            // The same page is asked again on retry.
            mPage--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * EVENT_ORDER_REFRESH (an order was opened, changed or discarded) reloads the first page.
     */
    @Subscribe
    fun onEvent(event: EventBusBean) {
        if (event.code == EventBusCode.EVENT_ORDER_REFRESH) {
            isRefresh = true
            mPage = 1
            getMaintainLists()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    private class OrderListAdapter :
        BaseQuickAdapter<MaintListBean.RowsBean, BaseViewHolder>(R.layout.item_order_list),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MaintListBean.RowsBean) {
            holder.setText(R.id.tv_order_num, "单号：${item.maintainOrderNum ?: ""}")
            // Same status codes as the order detail.
            holder.setText(
                R.id.tv_status, when (item.approvalStatus) {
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
            )
            // Facilities (equipmentType "2") carry their name where vehicles carry the plate.
            val licenseLabel = if (item.equipmentType == "2") "设施" else "车辆"
            holder.setText(R.id.tv_license, "$licenseLabel：${item.vehicileLisence ?: ""}")
            holder.setText(R.id.tv_maintain_type, "维保类别：" + LogInfoListAdapter.maintainTypeName(item.maintainType))
            holder.setText(R.id.tv_apply_user, "送修人：${item.applyUserName ?: ""}")
            holder.setText(R.id.tv_time, item.createDate ?: "")
        }
    }
}
