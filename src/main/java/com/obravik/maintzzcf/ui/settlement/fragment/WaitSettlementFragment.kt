/*
 * Lists the orders still waiting for settlement, twenty to a page. The first load runs from
 * isStart, a pull-down restarts at page 1, and reaching the list's end asks for the next page. All
 * three send the code "getMaintainSettlementList", so showResult and showError treat them alike.
 * The shared fields mPage and isRefresh tell a reply whether to replace or append, and which page
 * to give back on failure.
 */
package com.obravik.maintzzcf.ui.settlement.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.LogInfoListAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.MaintainSettlementListBean
import com.obravik.maintzzcf.ui.settlement.presenter.ISettlementContract
import com.obravik.maintzzcf.ui.settlement.presenter.SettlementPresenter
import kotlinx.android.synthetic.main.fragment_wait_settlement.*

/**
 * 待结算: the orders not settled yet, paged, with pull to refresh and load more.
 */
class WaitSettlementFragment : BaseFragment<ISettlementContract.Presenter>(),
    ISettlementContract.View {

    companion object {
        /**
         * A new page on every read, so a reopened BillSettlementActivity gets fresh fragments.
         */
        val instance: WaitSettlementFragment
            get() = WaitSettlementFragment()
    }

    private val adapter = LogInfoListAdapter()
    private var mPage = 1
    private val mSize = 20
    // One flag serves both refresh and load more, so a reply is handled by whatever the last
    // request set it to.
    private var isRefresh = true

    override fun bindLayout(): Int {
        return R.layout.fragment_wait_settlement
    }

    override fun initPresenter(): ISettlementContract.Presenter {
        return SettlementPresenter(context)
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun doBusiness() {
        rv_wait.layoutManager = LinearLayoutManager(context)
        rv_wait.adapter = adapter
        adapter.setEmptyView(R.layout.view_empty_for_aty)
        swipe_wait.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_wait.setOnRefreshListener {
            isRefresh = true
            mPage = 1
            // Pull-down and load more call getMaintainSettlementLists, while the first load calls
            // getMaintainSettlementList; both reply under the same code.
            mPresenter?.getMaintainSettlementLists(pageParams(), "getMaintainSettlementList")
        }
        //上拉加载
        adapter.loadMoreModule.setOnLoadMoreListener {
            swipe_wait.isRefreshing = false
            isRefresh = false
            // The page advances before the request, e.g. from 1 to 2 when the first 20 rows were a
            // full page.
            mPage++
            mPresenter?.getMaintainSettlementLists(pageParams(), "getMaintainSettlementList")
        }
        adapter.loadMoreModule.isAutoLoadMore = true
        // With this false, a first page that doesn't fill the screen won't set off load more by
        // itself.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * First load, page 1 with the loading dialog.
     */
    override fun isStart() {
        mPresenter?.getMaintainSettlementList(pageParams(), "getMaintainSettlementList")
    }

    private fun pageParams(): HashMap<String, String> {
        // Both values go as strings: page 2 sends page "2" and limit "20".
        return hashMapOf("page" to mPage.toString(), "limit" to mSize.toString())
    }

    override fun showResult(result: Any?) {
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "getMaintainSettlementList" -> {
                // A null result or missing rows counts as an empty page, which ends paging below.
                val results = (result as MaintainSettlementListBean?)?.rows ?: arrayListOf()
                // A refresh replaces the rows, a load more appends to them.
                if (isRefresh) adapter.setList(results) else adapter.addData(results)
                swipe_wait.isRefreshing = false
                // A page shorter than mSize is the last one.
                if (results.size < mSize) {
                    // E.g. a page of 7 rows ends paging with the end footer hidden. Exactly 20
                    // rows keeps paging open, so one more, possibly empty, page may be asked for.
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    override fun showError(errorMessage: String) {
        when {
            errorMessage.startsWith("getMaintainSettlementList") -> {
                // A failed first load or refresh only stops the spinner; the rows already shown
                // stay.
                swipe_wait.isRefreshing = false
                // A failed load more gives its page back, so the next try asks for it again.
                if (!isRefresh) {
                    mPage--
                    adapter.loadMoreModule.loadMoreFail()
                }
            }
        }
    }

    override fun onWidgetClick(view: View?) {
    }
}
