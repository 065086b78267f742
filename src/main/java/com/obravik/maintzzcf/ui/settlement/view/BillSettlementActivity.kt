/*
 * Hosts two settlement tabs, pending and settled, in a ViewPager linked to a TabLayout, with a
 * SettlementPresenter created on this activity as its context. initEventAndData builds the pages
 * once. The page listener then asks the settled fragment to reload its list each time its tab is
 * selected. The view callbacks are empty here.
 */
package com.obravik.maintzzcf.ui.settlement.view

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.SaveStatePagerAdapter
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.ui.settlement.fragment.AlreadySettlementFragment
import com.obravik.maintzzcf.ui.settlement.fragment.WaitSettlementFragment
import com.obravik.maintzzcf.ui.settlement.presenter.ISettlementContract
import com.obravik.maintzzcf.ui.settlement.presenter.SettlementPresenter
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.activity_bill_settlement.*

import java.util.ArrayList

class BillSettlementActivity : BaseMvpActivity<ISettlementContract.Presenter>(),
    ISettlementContract.View {
    override fun getStatusBarView(): View? {
        return findViewById<TitleBar>(R.id.auto_toolbar)
    }
    override fun initPresenter(): ISettlementContract.Presenter {
        return SettlementPresenter(
            this
        )
    }
    override fun initEventAndData() {
        initViewPager()
    }

    /**
     * Order matters: index 0 is WaitSettlementFragment and index 1 is AlreadySettlementFragment,
     * matching titles and the position check in onPageSelected.
     */
    private var fragmentList: ArrayList<Fragment>? = null
    /**
     * One flag per page, in fragmentList order; only the first starts true, and selecting a page
     * sets its flag to true.
     */
    private val showList: ArrayList<Boolean> = ArrayList()

    private fun initViewPager() {
        val titles = arrayListOf("待结算", "已结算")
        fragmentList = ArrayList()
        fragmentList?.add(WaitSettlementFragment.instance)
        showList.add(true)
        fragmentList?.add(AlreadySettlementFragment.instance)
        showList.add(false)
        view_pager.adapter =
            SaveStatePagerAdapter(supportFragmentManager, view_pager, fragmentList!!, titles)
        tab_layout.setupWithViewPager(view_pager)
        // The limit equals the page count, 2, so neither page is destroyed while it is off screen.
        view_pager.offscreenPageLimit = fragmentList?.size!!
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 1 is the settled tab; the cast holds only while fragmentList keeps
                // AlreadySettlementFragment at that index.
                if (position==1) {
                    (fragmentList?.get(position) as AlreadySettlementFragment).getList()
                }

                showList[position] = true
            }
        })

    }

    override fun showError(errorMessage: String) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_settlement
    }
    override fun onWidgetClick(view: View?) {
        when (view?.getId()) {
        }
    }
    override fun showResult(data: Any?) {}

    override fun showResult(data: Any?, code: String) {}
    override fun isStart(){}

}
