/*
 * Shows order statistics: today's and this month's figures in two text lines, and two paged lists,
 * the totals and the individual orders, of which showTab keeps one visible. isStart fires four
 * requests, each with its own code. showResult routes the replies by that code, writing the
 * figures through figures() and feeding each list through the same replace-or-append and
 * end-of-paging steps. Each list has its own page counter and refresh flag, so paging or a failure
 * in one never moves the other. showError matches the error text's prefix against the two list
 * codes only.
 */
package com.obravik.maintzzcf.ui.statistics.view

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.LogInfoListAdapter
import com.obravik.maintzzcf.adapter.OrderStatisticsAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.LogInfoListBean
import com.obravik.maintzzcf.bean.LogStatisticsInfoBean
import com.obravik.maintzzcf.bean.LogStatisticsTotalBean
import com.obravik.maintzzcf.bean.MonthStatisticsInfoBean
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.activity_order_statistics.*
import com.obravik.maintzzcf.ui.statistics.presenter.IStatisticsContract
import com.obravik.maintzzcf.ui.statistics.presenter.StatisticsPresenter

/**
 * 单据统计: today's and this month's figures on top, below them two paged lists behind two tabs,
 * the totals per vehicle and the orders themselves.
 */
class OrderStatisticsActivity : BaseMvpActivity<IStatisticsContract.Presenter>(),
    IStatisticsContract.View {

    /**
     * Feeds rv_total, the totals tab; logAdapter below feeds rv_log, the orders tab.
     */
    private val totalAdapter = OrderStatisticsAdapter()
    private val logAdapter = LogInfoListAdapter()

    // "yyyy-MM-dd" and "yyyy-MM", fixed when the screen opens
    private val day = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
    /**
     * Takes the first seven characters of the day string, the "yyyy-MM" part, so the month sent
     * always matches the day shown.
     */
    private val month = day.substring(0, 7)

    private val mSize = 20
    private var totalPage = 1
    /**
     * There is a page and a refresh flag per list. The totals pair is changed only by swipe_total,
     * its load more and its replies.
     */
    private var isTotalRefresh = true
    private var logPage = 1
    private var isLogRefresh = true

    override fun getLayoutId(): Int {
        return R.layout.activity_order_statistics
    }

    override fun getStatusBarView(): View? {
        return findViewById<TitleBar>(R.id.auto_toolbar)
    }

    override fun initPresenter(): IStatisticsContract.Presenter {
        return StatisticsPresenter(this)
    }

    override fun initEventAndData() {
        tv_day_date.text = "今日 $day"
        tv_month_date.text = "本月 $month"
        initTotalList()
        initLogList()
        // The activity is the click listener for both tabs; onWidgetClick tells them apart by id.
        tv_tab_total.setOnClickListener(this)
        tv_tab_log.setOnClickListener(this)
        // Starts on the totals tab; both lists still load at once from isStart, whichever tab is
        // visible.
        showTab(true)
    }

    private fun initTotalList() {
        rv_total.layoutManager = LinearLayoutManager(this)
        rv_total.adapter = totalAdapter
        totalAdapter.setEmptyView(R.layout.view_empty_for_aty)
        swipe_total.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_total.setOnRefreshListener {
            isTotalRefresh = true
            totalPage = 1
            // Refresh, load more and the first load all go through getLogStatisticsTotal, which
            // reads totalPage at call time.
            getLogStatisticsTotal()
        }
        totalAdapter.loadMoreModule.setOnLoadMoreListener {
            swipe_total.isRefreshing = false
            isTotalRefresh = false
            // The page is raised before the request, e.g. to 2 after a full first page of 20.
            totalPage++
            getLogStatisticsTotal()
        }
        totalAdapter.loadMoreModule.isAutoLoadMore = true
        // A first page that doesn't fill the screen won't trigger load more by itself.
        totalAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    private fun initLogList() {
        rv_log.layoutManager = LinearLayoutManager(this)
        rv_log.adapter = logAdapter
        logAdapter.setEmptyView(R.layout.view_empty_for_aty)
        swipe_log.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_log.setOnRefreshListener {
            isLogRefresh = true
            logPage = 1
            // Refresh and load more use getLogInfoLists, while the first load in isStart uses
            // getLogInfoList; both reply under "getLogInfoList".
            mPresenter?.getLogInfoLists(pageParams(logPage), "getLogInfoList")
        }
        logAdapter.loadMoreModule.setOnLoadMoreListener {
            swipe_log.isRefreshing = false
            isLogRefresh = false
            logPage++
            mPresenter?.getLogInfoLists(pageParams(logPage), "getLogInfoList")
        }
        logAdapter.loadMoreModule.isAutoLoadMore = true
        logAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * The presenter only exists after initEventAndData, so the first loads wait for onStart.
     */
    override fun isStart() {
        val dayParams = hashMapOf("date" to day)
        mPresenter?.getLogStatisticsInfo(dayParams, "getLogStatisticsInfo")
        val monthParams = hashMapOf("month" to month)
        mPresenter?.getMonthStatisticsInfo(monthParams, "getMonthStatisticsInfo")
        getLogStatisticsTotal()
        // Both lists start from their current counters, which are 1 on a fresh screen. The two
        // figure requests take only the day or the month.
        mPresenter?.getLogInfoList(pageParams(logPage), "getLogInfoList")
    }

    private fun getLogStatisticsTotal() {
        mPresenter?.getLogStatisticsTotal(pageParams(totalPage), "getLogStatisticsTotal")
    }

    private fun pageParams(page: Int): HashMap<String, String> {
        // Page and limit go as strings, e.g. page 3 sends "3" and "20".
        return hashMapOf("page" to page.toString(), "limit" to mSize.toString())
    }

    /**
     * Two lists share the space below the figures; the tab in main colour is the one shown.
     */
    private fun showTab(total: Boolean) {
        swipe_total.visibility = if (total) View.VISIBLE else View.GONE
        // The two swipe layouts are set as exact opposites, so one list is on screen at a time.
        swipe_log.visibility = if (total) View.GONE else View.VISIBLE
        val selected = ContextCompat.getColor(this, R.color.color_main)
        val unselected = ContextCompat.getColor(this, R.color.color_999999)
        tv_tab_total.setTextColor(if (total) selected else unselected)
        tv_tab_log.setTextColor(if (total) unselected else selected)
    }

    override fun onWidgetClick(view: View?) {
        // A null view or any other id matches no branch and is ignored.
        when (view?.id) {
            R.id.tv_tab_total -> showTab(true)
            R.id.tv_tab_log -> showTab(false)
        }
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "getLogStatisticsInfo" -> {
                // A null result casts to a null bean, so every field is null and all figures fall
                // back to zero.
                val bean = result as LogStatisticsInfoBean?
                tv_day_info.text = figures(
                    bean?.workOrderNum, bean?.totalFee,
                    bean?.maintainItemFee, bean?.maintainMeterialFee, bean?.additionalFee
                )
            }
            "getMonthStatisticsInfo" -> {
                val bean = result as MonthStatisticsInfoBean?
                tv_month_info.text = figures(
                    bean?.workOrderNum, bean?.totalFee,
                    bean?.maintainItemFee, bean?.maintainMeterialFee, bean?.additionalFee
                )
            }
            "getLogStatisticsTotal" -> {
                // Rows come from statisticsLogInfoVOList; a null result or list counts as an empty
                // page and ends paging.
                val results = (result as LogStatisticsTotalBean?)?.statisticsLogInfoVOList ?: arrayListOf()
                // A refresh replaces the rows, a load more appends to them.
                if (isTotalRefresh) totalAdapter.setList(results) else totalAdapter.addData(results)
                swipe_total.isRefreshing = false
                // A page shorter than mSize is the last one.
                if (results.size < mSize) {
                    // E.g. 7 rows end paging with the end footer hidden. Exactly 20 keep paging
                    // open, so one more, possibly empty, page may be asked for.
                    totalAdapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    totalAdapter.loadMoreModule.loadMoreComplete()
                }
            }
            "getLogInfoList" -> {
                val results = (result as LogInfoListBean?)?.rows ?: arrayListOf()
                // Same steps as the totals list, with the orders list's own flag, adapter and
                // spinner.
                if (isLogRefresh) logAdapter.setList(results) else logAdapter.addData(results)
                swipe_log.isRefreshing = false
                if (results.size < mSize) {
                    logAdapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    logAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    /**
     * Missing figures show as 0, e.g. "工单数 2，合计 ¥150.00\n工时费50，材料费90，附加费10".
     */
    private fun figures(
        orderNum: String?, totalFee: String?,
        itemFee: String?, materialFee: String?, additionalFee: String?
    ): String {
        // Each value is checked on its own, so one missing fee shows 0 while the others print as
        // sent; only the total falls back to "0.00".
        return "工单数 ${if (orderNum.isNullOrEmpty()) "0" else orderNum}，" +
                "合计 ¥${if (totalFee.isNullOrEmpty()) "0.00" else totalFee}\n" +
                "工时费${if (itemFee.isNullOrEmpty()) "0" else itemFee}，" +
                "材料费${if (materialFee.isNullOrEmpty()) "0" else materialFee}，" +
                "附加费${if (additionalFee.isNullOrEmpty()) "0" else additionalFee}"
    }

    override fun showError(errorMessage: String) {
        // Errors start with the request's code; the server's message has already been shown.
        when {
            // Only the two list codes are matched; a failed day or month request leaves its text
            // line unchanged.
            errorMessage.startsWith("getLogStatisticsTotal") -> {
                swipe_total.isRefreshing = false
                // A failed load more gives its page back, so the next try asks for it again.
                if (!isTotalRefresh) {
                    totalPage--
                    totalAdapter.loadMoreModule.loadMoreFail()
                }
            }
            errorMessage.startsWith("getLogInfoList") -> {
                // A failed first load or refresh of the orders only stops its spinner; the rows
                // already shown stay.
                swipe_log.isRefreshing = false
                if (!isLogRefresh) {
                    logPage--
                    logAdapter.loadMoreModule.loadMoreFail()
                }
            }
        }
    }

    override fun showResult(result: Any?) {
    }
}
