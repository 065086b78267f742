/*
 * Shows a tabbed list of orders, with one page for each approval status and one page for all
 * orders. Each page is an OrderListFragment in a ViewPager, and the top nav bar mirrors the
 * pager's position. showList records which pages have already loaded their list, so the first
 * visit to a page loads it. setPushItem reloads every page that has already been shown and then
 * jumps to a given page. The badge counts come from the presenter's "maintainLogCountList" reply.
 * They are refreshed when isStart runs and whenever an EVENT_ORDER_REFRESH event is posted; the
 * EventBus registration spans doBusiness to onDestroy.
 */
package com.obravik.maintzzcf.ui.main.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.FragmentUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.SaveStatePagerAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.MaintainStatisticsBean
import com.obravik.maintzzcf.ui.main.presenter.IMainContract
import com.obravik.maintzzcf.ui.main.presenter.MainPresenter
import com.obravik.maintzzcf.utils.eventbus.EventBusBean
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.utils.interfaces.CommonTopNavBarOnItemListener
import com.obravik.maintzzcf.widget.bean.TopNavBarBean
import kotlinx.android.synthetic.main.fragment_order_new.*
import org.greenrobot.eventbus.Subscribe

class NewOrderFragment : BaseFragment<IMainContract.Presenter>(), IMainContract.View {
    private var fragmentList: ArrayList<Fragment>? = null
    /**
     * Index-aligned with fragmentList; a value of true means that page has already requested its
     * order list.
     */
    private val showList = ArrayList<Boolean>()

    override fun initPresenter(): MainPresenter {
        return MainPresenter(context)
    }

    companion object {
        fun newInstance(): NewOrderFragment {
            return NewOrderFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_order_new
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
        EventBusUtil.register(this)
        initViewPager()
    }

    override fun isStart() {
        getMaintainStatistics()
    }

    private fun initViewPager() {
        // The order of these tabs fixes the page indexes used by newInstance and by the
        // setRedCount positions in showResult.
        val topNavBarList = arrayListOf(
            TopNavBarBean("待开单", "1", true),
            TopNavBarBean("待提交", "2"),
            TopNavBarBean("维修中", "4"),
            TopNavBarBean("已驳回", "6"),
            TopNavBarBean("已废弃", "8"),
            TopNavBarBean("全部", "")
        )
        fragmentList = arrayListOf()
        for (index in topNavBarList.indices) {
            // Each page receives its tab index, not the tab's status code.
            fragmentList?.add(OrderListFragment.newInstance(index))
            showList.add(false)
        }
        view_pager.adapter = SaveStatePagerAdapter(childFragmentManager, view_pager, fragmentList!!)
        // Setting the limit to the page count (six) keeps every page alive, so pages are never
        // destroyed and re-created when swiping.
        view_pager.offscreenPageLimit = fragmentList!!.size
        // Applies any value set through currentItem before the pager existed.
        view_pager.currentItem = currentItem
        commonTopNavBar.setList(topNavBarList)
        commonTopNavBar.setCommonTopNavBarOnItemListener(object : CommonTopNavBarOnItemListener {
            override fun setOnItemClickPosition(position: Int) {
                // Moving the pager fires onPageSelected below, which keeps the bar selection and
                // the lazy loading in step with the pager.
                view_pager.currentItem = position
            }
        })
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val orderListFragment = fragmentList!![position] as OrderListFragment
                // Only the first visit loads data. Selecting page 2 twice calls getOrderList once,
                // because showList[2] is already true on the second visit.
                if (!showList[position]) {
                    orderListFragment.getOrderList()
                }
                showList[position] = true
                // Shows the fragment at this position and hides the others in the list.
                FragmentUtils.showHide(position, fragmentList!!)
                commonTopNavBar.setSelectPosition(
                    position)
            }
        })
    }

    // backing value of currentItem, written without moving the pager
    private var currentIndex: Int = 0

    var currentItem: Int
        get() = currentIndex
        set(value) {
            currentIndex = value
            // When the view is not created yet, view_pager is null and only currentIndex changes;
            // initViewPager later applies that value.
            view_pager?.currentItem = value
        }

    fun initFirstShow() {
        // Marks page 0 as loaded, so selecting it later will not call getOrderList.
        showList[0] = true
    }

    fun setPushItem(value: Int) {
        currentIndex = value
        // Every page already shown reloads its list. Before initViewPager runs, showList is empty
        // and the loop does nothing.
        for (index in 0 until (showList.size)) {
            val orderListFragment = fragmentList?.get(index) as OrderListFragment
            if (showList[index]) {
                orderListFragment.getOrderList()
            }
        }
        view_pager?.currentItem = value
    }

    override fun onWidgetClick(view: View?) {
    }

    fun getMaintainStatistics() {
        val map = HashMap<String, String>()
        // Asks for counts with an empty taskStatus filter.
        map["taskStatus"] = ""
        mPresenter?.maintainLogCountList(map, "maintainLogCountList")
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "maintainLogCountList" -> {
                val list = result as ArrayList<MaintainStatisticsBean?>
                for (bean in list) {
                    // Each approvalStatus is mapped to the tab that has the same status code:
                    // "1"→0, "2"→1, "4"→2, "6"→3 and "8"→4. The other codes are ignored, and the
                    // last tab (index 5) never gets a badge.
                    when (bean?.approvalStatus) {
                        "1" -> {
                            commonTopNavBar.setRedCount(0, bean?.countNum)
                        }
                        "2" -> {
                            commonTopNavBar.setRedCount(1, bean?.countNum)
                        }
                        "3" -> {
                        }
                        "4" -> {
                            commonTopNavBar.setRedCount(2, bean?.countNum)
                        }
                        "5" -> {
                        }
                        "6" -> {
                            commonTopNavBar.setRedCount(3, bean?.countNum)

                        }
                        "8" -> {
                            commonTopNavBar.setRedCount(4, bean?.countNum)
                        }
                        "9" -> {
                        }
                        "10" -> {
                        }
                    }
                }
            }
        }
    }

    override fun showResult(result: Any?) {
    }

    override fun showError(errorMessage: String) {
    }

    /**
     * EVENT_ORDER_REFRESH refreshes the badge counts; other codes are ignored.
     */
    @Subscribe
    fun onRefresh(event: EventBusBean) {
        when (event.code) {
            EventBusCode.EVENT_ORDER_REFRESH -> {
                getMaintainStatistics()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in doBusiness, so no events are delivered after the fragment
        // is destroyed.
        EventBusUtil.unregister(this)
    }
}
