package com.obravik.maintzzcf.ui.settlement.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.AlreadySettlementAdapter
import com.obravik.maintzzcf.adapter.LogInfoListAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.LogInfoListBean
import com.obravik.maintzzcf.bean.SettlementLogDetailBean
import com.obravik.maintzzcf.bean.SettlementLogListBean
import com.obravik.maintzzcf.ui.settlement.presenter.ISettlementContract
import com.obravik.maintzzcf.ui.settlement.presenter.SettlementPresenter
import kotlinx.android.synthetic.main.fragment_already_settlement.*

/**
 * 已结算: the settlements made, paged. BillSettlementActivity loads page 1 through getList each
 * time this page is selected; tapping a settlement lists its orders in a dialog.
 */
class AlreadySettlementFragment : BaseFragment<ISettlementContract.Presenter>(),
    ISettlementContract.View {

    companion object {
        /**
         * A new page on every read, so a reopened BillSettlementActivity gets fresh fragments.
         */
        val instance: AlreadySettlementFragment
            get() = AlreadySettlementFragment()
    }

    private val adapter = AlreadySettlementAdapter()
    private var mPage = 1
    private val mSize = 20
    private var isRefresh = true

    // Number of the settlement whose detail was asked for, the detail dialog's title
    private var detailTitle = ""

    override fun bindLayout(): Int {
        return R.layout.fragment_already_settlement
    }

    override fun initPresenter(): ISettlementContract.Presenter {
        return SettlementPresenter(context)
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun doBusiness() {
        rv_already.layoutManager = LinearLayoutManager(context)
        rv_already.adapter = adapter
        adapter.setEmptyView(R.layout.view_empty_for_aty)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            detailTitle = item.settlementNum ?: ""
            mPresenter?.settlementLogDetailList(
                hashMapOf("id" to (item.id ?: "")), "settlementLogDetailList"
            )
        }
        swipe_already.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_already.setOnRefreshListener {
            isRefresh = true
            mPage = 1
            mPresenter?.settlementLogLists(pageParams(), "settlementLogList")
        }
        //上拉加载
        adapter.loadMoreModule.setOnLoadMoreListener {
            swipe_already.isRefreshing = false
            isRefresh = false
            mPage++
            mPresenter?.settlementLogLists(pageParams(), "settlementLogList")
        }
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * Nothing here: the list loads when the activity selects this page and calls getList.
     */
    override fun isStart() {
    }

    /**
     * Loads page 1 again with the loading dialog.
     */
    fun getList() {
        isRefresh = true
        mPage = 1
        mPresenter?.settlementLogList(pageParams(), "settlementLogList")
    }

    private fun pageParams(): HashMap<String, Any> {
        return hashMapOf("page" to mPage, "limit" to mSize)
    }

    override fun showResult(result: Any?) {
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "settlementLogList" -> {
                val results = (result as SettlementLogListBean?)?.rows ?: arrayListOf()
                // A refresh replaces the rows, a load more appends to them.
                if (isRefresh) adapter.setList(results) else adapter.addData(results)
                swipe_already.isRefreshing = false
                // A page shorter than mSize is the last one.
                if (results.size < mSize) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
            "settlementLogDetailList" -> {
                val rows = (result as SettlementLogDetailBean?)?.rows ?: arrayListOf()
                showDetail(rows)
            }
        }
    }

    /**
     * One line pair per order: number, plate and type, then entry time and fee.
     */
    private fun showDetail(rows: List<LogInfoListBean.RowsBean>) {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle("结算明细 $detailTitle")
            .setPositiveButton("确定", null)
        if (rows.isEmpty()) {
            builder.setMessage("暂无数据")
        } else {
            val lines = rows.map {
                "${it.maintainOrderNum ?: ""}  ${it.vehicileLisence ?: ""}  " +
                        "${LogInfoListAdapter.maintainTypeName(it.maintainType)}\n" +
                        "${it.enterTime ?: ""}  ¥${it.totalFee ?: "0.00"}"
            }
            builder.setItems(lines.toTypedArray(), null)
        }
        builder.show()
    }

    override fun showError(errorMessage: String) {
        if (errorMessage.startsWith("settlementLogList")) {
            swipe_already.isRefreshing = false
            // A failed load more gives its page back, so the next try asks for it again.
            if (!isRefresh) {
                mPage--
                adapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    override fun onWidgetClick(view: View?) {
    }
}
