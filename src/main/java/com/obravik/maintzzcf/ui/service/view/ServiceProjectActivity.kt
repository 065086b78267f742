/*
 * Shows the service-item statistics as one list with no paging. Once the presenter exists, isStart
 * and each pull-down both call getList, which asks the presenter for the data under the code
 * "getAppMaintainItemAnalyzeList". The presenter answers through showResult or showError with that
 * code, and either answer stops the pull-down spinner.
 */
package com.obravik.maintzzcf.ui.service.view

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.ServiceProjectAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.ServiceProjectBean
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.activity_service_project.*
import com.obravik.maintzzcf.ui.statistics.presenter.IStatisticsContract
import com.obravik.maintzzcf.ui.statistics.presenter.StatisticsPresenter

/**
 * 服务项统计: one unpaged list of service items, reloaded by pulling down.
 */
class ServiceProjectActivity : BaseMvpActivity<IStatisticsContract.Presenter>(),
    IStatisticsContract.View {

    private val adapter = ServiceProjectAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_service_project
    }

    override fun getStatusBarView(): View? {
        return findViewById<TitleBar>(R.id.auto_toolbar)
    }

    override fun initPresenter(): IStatisticsContract.Presenter {
        return StatisticsPresenter(this)
    }

    override fun initEventAndData() {
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        adapter.setEmptyView(R.layout.view_empty_for_aty)
        swipe_layout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // A pull-down sends the same request as the first load, so the whole list is replaced
        // rather than extended.
        swipe_layout.setOnRefreshListener { getList() }
    }

    /**
     * The presenter only exists after initEventAndData, so the first load waits for onStart.
     */
    override fun isStart() {
        getList()
    }

    private fun getList() {
        // No filters are sent. The string is the reply code that showResult and showError match
        // on, so it must stay equal to those literals.
        mPresenter?.getAppMaintainItemAnalyzeList(HashMap(), "getAppMaintainItemAnalyzeList")
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "getAppMaintainItemAnalyzeList" -> {
                // The spinner is cleared whatever the result holds, including null or an empty
                // list.
                swipe_layout.isRefreshing = false
                @Suppress("UNCHECKED_CAST")
                adapter.setList(result as ArrayList<ServiceProjectBean>?)
            }
        }
    }

    override fun showError(errorMessage: String) {
        when {
            // A failure only stops the spinner; the rows from the last good load stay on screen.
            errorMessage.startsWith("getAppMaintainItemAnalyzeList") -> {
                swipe_layout.isRefreshing = false
            }
        }
    }

    override fun onWidgetClick(view: View?) {
    }

    override fun showResult(result: Any?) {
    }
}
