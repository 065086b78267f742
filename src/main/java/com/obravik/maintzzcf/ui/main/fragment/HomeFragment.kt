package com.obravik.maintzzcf.ui.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.HomeDataAdapter
import com.obravik.maintzzcf.adapter.HomeModelAdapter
import com.obravik.maintzzcf.adapter.HomeOverviewAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.DataExpressBean
import com.obravik.maintzzcf.bean.HomeDataBean
import com.obravik.maintzzcf.bean.HomeModelBean
import com.obravik.maintzzcf.bean.HomeOverviewBean
import com.obravik.maintzzcf.bean.HomeStatisticsBean
import com.obravik.maintzzcf.ui.main.presenter.IMainContract
import com.obravik.maintzzcf.ui.main.presenter.MainPresenter
import com.obravik.maintzzcf.ui.main.view.MainActivity
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity
import com.obravik.maintzzcf.ui.service.view.ServiceProjectActivity
import com.obravik.maintzzcf.ui.settlement.view.BillSettlementActivity
import com.obravik.maintzzcf.ui.statistics.view.OrderStatisticsActivity

/**
 * Acts as the main contract view, so the presenter reports back through showError and the two
 * showResult overloads.
 */
class HomeFragment : BaseFragment<IMainContract.Presenter?>(), IMainContract.View {


    /**
     * Set in initData and read later by click and result callbacks, which fail if they run before
     * initData.
     */
    private lateinit var modelAdapter: HomeModelAdapter
    private lateinit var overviewAdapter: HomeOverviewAdapter
    private lateinit var dataAdapter: HomeDataAdapter


    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun initPresenter(): MainPresenter {
        return MainPresenter(this.context)
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_home
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun doBusiness() {
    }

    /**
     * Each helper calls requireView, which throws if the layout has not been inflated yet, so this
     * must run after the fragment's view exists.
     */
    override fun initData(bundle: Bundle?) {
        initModelAdapter()
        initOverviewAdapter()
        initDataAdapter()
        initRefresh()
    }

    private fun initModelAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_model).layoutManager =
            GridLayoutManager(context, 4)
        modelAdapter = HomeModelAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_model).adapter = modelAdapter

        // List order decides routing, because the click handler switches on position, not on
        // label. Reordering these entries changes which screen each tile opens.
        val dataList = mutableListOf<HomeModelBean>()
        dataList.add(HomeModelBean(R.mipmap.icon_home_model0, "维保开单"))
        dataList.add(HomeModelBean(R.mipmap.icon_home_model1, "单据统计"))
        dataList.add(HomeModelBean(R.mipmap.icon_home_model2, "维保结算"))
        dataList.add(HomeModelBean(R.mipmap.icon_home_model3, "维保项目"))

        modelAdapter.setList(dataList)
        modelAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Positions with no branch do nothing, so a fifth tile would be inert until a
                // branch is added.
                when (position) {
                    0 -> {
                        readyGo(IssueOrderActivity::class.java)
                    }
                    1 -> {
                        readyGo(OrderStatisticsActivity::class.java)
                    }
                    2 -> {
                        readyGo(BillSettlementActivity::class.java)
                    }
                    3 -> {
                        readyGo(ServiceProjectActivity::class.java)
                    }
                }
            }

        })
    }

    private fun initOverviewAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_overview).layoutManager =
            GridLayoutManager(context, 3)
        overviewAdapter = HomeOverviewAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_overview).adapter = overviewAdapter

        val dataList = mutableListOf<HomeOverviewBean>()
        dataList.add(HomeOverviewBean("待开单", "0", R.mipmap.icon_overview0))
        dataList.add(HomeOverviewBean("待提交", "0", R.mipmap.icon_overview1))
        dataList.add(HomeOverviewBean("维修中", "0", R.mipmap.icon_overview2))
        dataList.add(HomeOverviewBean("待审批", "0", R.mipmap.icon_overview3))
        dataList.add(HomeOverviewBean("待总检", "0", R.mipmap.icon_overview4))
        dataList.add(HomeOverviewBean("待接车", "0", R.mipmap.icon_overview5))

        overviewAdapter.setList(dataList)
        // Switches the host activity to the order list tab matching the tapped status
        overviewAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast throws if the fragment is detached or hosted by any activity other than
                // MainActivity.
                val activity = activity as MainActivity
                val item = overviewAdapter.data[position]
                // Routing goes by label text, not position, so reordering the overview list keeps
                // each tile's target tab. The last three labels all open tab index 5.
                when (item.name) {
                    "待开单" -> {
                        activity.toTabList(0, false)
                    }
                    "待提交" -> {
                        activity.toTabList(1, false)
                    }
                    "维修中" -> {
                        activity.toTabList(2, false)
                    }
                    "待审批" -> {
                        activity.toTabList(5, false)
                    }
                    "待总检" -> {
                        activity.toTabList(5, false)
                    }
                    "待接车" -> {
                        activity.toTabList(5, false)
                    }
                }
            }

        })
    }


    private fun initDataAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager =
            GridLayoutManager(context, 2)
        dataAdapter = HomeDataAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = dataAdapter

        // Each entry carries a background drawable and a hex colour string next to the label and
        // starting value. Values stay "0" until a dataExpress result arrives.
        val dataList = mutableListOf<HomeDataBean>()
        dataList.add(HomeDataBean("今日工单", "0", R.drawable.shape_home_data0, "#23BB9E"))
        dataList.add(HomeDataBean("本月工单", "0", R.drawable.shape_home_data1, "#F59366"))
        dataList.add(HomeDataBean("今日到店", "0", R.drawable.shape_home_data2, "#4DC7FF"))
        dataList.add(HomeDataBean("本月到店", "0", R.drawable.shape_home_data3, "#FF6060"))
        dataList.add(HomeDataBean("今日工单额", "0", R.drawable.shape_home_data4, "#0363C1"))
        dataList.add(HomeDataBean("本月工单额", "0", R.drawable.shape_home_data5, "#8A6DC4"))

        dataAdapter.setList(dataList)
    }


    /**
     * The spinner is tinted with a fixed RGB colour. The refresh sends the same two requests as
     * isStart, and the spinner stops in showResult or showError.
     */
    private fun initRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            .setColorSchemeColors(Color.rgb(47, 223, 189))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Reload both sections shortly after the pull gesture
                    Handler().postDelayed({
                        mPresenter?.todoInfo("todoInfo")
                        mPresenter?.dataExpress("dataExpress")

                    }, 100)
                }
            })
    }

    /**
     * Issues both requests at once; their replies arrive separately and each one updates only its
     * own grid.
     */
    override fun isStart() {
        mPresenter?.todoInfo("todoInfo")
        mPresenter?.dataExpress("dataExpress")

    }

    override fun onWidgetClick(view: View?) {
    }

    /**
     * Only stops the refresh spinner. Tiles keep their previous values and no message is shown.
     */
    override fun showError(errorMessage: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
    }

    override fun showResult(result: Any?) {
    }


    /**
     * Stops the spinner on every reply, including replies to the first load from isStart. The code
     * tag picks the bean type and the grid to update; an unknown tag changes nothing else.
     */
    override fun showResult(result: Any?, code: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false

        if ("todoInfo" == code) {
            // A null result sets every count to "0", while a result of another type throws. If
            // pendingOrderCount is "12", the tile with the matching label shows "12".
            val bean = result as HomeStatisticsBean?
            for (overview in overviewAdapter.data) {
                when (overview.name) {
                    "待审批" -> {
                        overview.value = bean?.pendingOrderCount ?: "0"
                    }
                    "待开单" -> {
                        overview.value = bean?.pendingBillingCount ?: "0"
                    }
                    "待总检" -> {
                        overview.value = bean?.pendingGeneralInspection ?: "0"
                    }
                    "待提交" -> {
                        overview.value = bean?.toBeSubmittedCount ?: "0"
                    }
                    "待接车" -> {
                        overview.value = bean?.waitingCarOrderCount ?: "0"
                    }
                    "维修中" -> {
                        overview.value = bean?.inMaintenanceCount ?: "0"
                    }
                }
            }
            // The values were changed in place inside the adapter's list, so the adapter has to be
            // told before the grid redraws.
            overviewAdapter.notifyDataSetChanged()

        } else if ("dataExpress" == code) {
            // Same pattern for the figure tiles: a null bean resets all six to "0", and any
            // missing field resets only its own tile.
            val bean = result as DataExpressBean?
            for (data in dataAdapter.data) {
                when (data.name) {
                    "今日工单额" -> {
                        data.value = bean?.todayWorkOrderAmount ?: "0"
                    }
                    "本月工单额" -> {
                        data.value = bean?.monthWorkOrderAmount ?: "0"
                    }
                    "今日到店" -> {
                        data.value = bean?.arriveTodayCount ?: "0"
                    }
                    "今日工单" -> {
                        data.value = bean?.workOrderTodayCount?:"0"
                    }
                    "本月到店" -> {
                        data.value = bean?.arriveMonthCount?:"0"
                    }
                    "本月工单" -> {
                        data.value = bean?.workOrderMonthCount?:"0"
                    }
                }
            }
            // Redraws the figure grid after the values were changed in place inside the adapter's
            // list.
            dataAdapter.notifyDataSetChanged()

        }


    }


}
