/*
 * Pages through the projects of one group for the slide panel, filtered by the search box. Tapping
 * a project checks or unchecks it in defaultList, and the total price of that list is recomputed
 * after every change. Each loaded page re-checks rows already in defaultList. Refresh, empty-view
 * retry and search reset to page 1 and replace the rows, while load more appends the next page.
 * isRefresh carries which of these two cases applies to showResult and showError.
 */
package com.obravik.maintzzcf.ui.order.slide

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.slide.SlideProjectEntityAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.ProjectParamBean
import com.obravik.maintzzcf.bean.SlideProjectBean
import com.obravik.maintzzcf.bean.UnityProjectBean
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.fragment_slide_project_entity.*
import java.io.Serializable
import java.math.BigDecimal

/**
 * Project list of one project group in the slide panel. Taps check and uncheck projects in the
 * selection handed in (defaultList); 确定 posts that selection to the order screen.
 */
class SlideProjectEntityFragment : BaseFragment<IOrderContract.Presenter>(), IOrderContract.View {

    private var title: String = ""
    /**
     * Replaced in doBusiness by the argument, which becomes empty text when it is absent.
     */
    private var equipmentType: String = "1"
    private var maintainType: String = ""   //0保养项目 1维修项目
    private var parentId: String = ""
    /**
     * Taps edit this list in place, and 确定 posts this same list. When it is null the total shows
     * ¥0.00.
     */
    private var defaultList: MutableList<UnityProjectBean>? = null
    /**
     * When true, doBusiness focuses the search box and opens the keyboard.
     */
    private var showInput = false
    private var adapter: SlideProjectEntityAdapter? = null
    private var viewEmpty: View? = null
    /**
     * True when the next result replaces the rows (refresh, retry, search), false when it appends
     * them (load more).
     */
    var isRefresh = true

    override fun bindLayout(): Int {
        return R.layout.fragment_slide_project_entity
    }

    override fun initPresenter(): IOrderContract.Presenter {
        return OrderPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

    }

    override fun initData(bundle: Bundle?) {

    }

    override fun doBusiness() {
        val titleBar = findViewById<TitleBar>(R.id.top)
        val lin_back = titleBar?.findViewById<LinearLayout>(R.id.lin_back)
        val tv_title = titleBar?.findViewById<TextView>(R.id.tv_title)
        title = arguments?.getString("title") ?: ""
        equipmentType = arguments?.getString("equipmentType") ?: ""
        maintainType = arguments?.getString("maintainType") ?: ""
        parentId = arguments?.getString("parentId") ?: ""
        // The list must be stored as a Serializable type, as newInstance does, for this cast to
        // read it back.
        defaultList = arguments?.getSerializable("defaultList") as MutableList<UnityProjectBean>?
        showInput = arguments?.getBoolean("showInput") ?: false
        tv_title?.text = title

        initSearch()
        initAdapter()
        initRefresh()

        lin_delete_search.setOnClickListener(this)
        lin_back?.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Shows the total of the selection handed in, before any page has loaded.
        getTotalMoney()
        // Opened from the search bar, the search box takes focus with the keyboard open.
        if (showInput) {
            et_search.isFocusable = true
            et_search.isFocusableInTouchMode = true
            et_search.requestFocus()
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            KeyboardUtils.showSoftInput()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getTotalMoney() {
        if (defaultList == null) {//默认零钱
            tv_money.text = "¥0.00"
        } else {
            // A project costs price × workHour, as in the order's subtotal; lines missing either
            // are skipped.
            var price = BigDecimal("0.00")
            defaultList?.forEach { bean ->
                if (!StringUtils.isEmpty(bean.price) && !StringUtils.isEmpty(bean.workHour)) {
                    // For example price 120.5 × workHour 1.5 gives 180.75, plus 30 × 2 gives a
                    // total of 240.75.
                    price = price.add(BigDecimal(bean.price).multiply(BigDecimal(bean.workHour)))
                }
            }
            // Rounds half up to two places, so 12.345 shows as ¥12.35.
            val money = price.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            tv_money.text = "¥$money"
        }
    }

    private fun initSearch() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on each edit, including clearing by the delete button.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "") {
                    lin_delete_search.visibility = View.GONE
                } else {
                    lin_delete_search.visibility = View.VISIBLE
                }
                // Every edit starts again at page 1, cancelling the query still running.
                isRefresh = true
                mPage = 1
                // Uses the cancelling variant, so fast typing leaves only the latest query's
                // result.
                slideProjectEntitys()
            }

        })
    }

    private fun initAdapter() {
        rv_list.layoutManager = LinearLayoutManager(context)
        adapter = SlideProjectEntityAdapter()
        rv_list.adapter = adapter

        // The row's check is flipped first, and the loop below reads that new state.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = adapter?.data?.get(position)
            bean?.let { it.check = !it.check }
            adapter?.notifyItemChanged(position)

            // An unchecked project leaves the selection, a checked one not yet in it is added.
            var inSelection = false
            // Needs a non-null defaultList. The loop walks from the end, so removeAt does not
            // shift entries still to be checked.
            var index = defaultList?.size!! - 1
            while (index >= 0) {
                val selected = defaultList?.get(index)
                if (selected?.id == bean?.id) {
                    inSelection = true
                }
                // Example: tapping a selected id 5 unchecks it, so it is removed here; tapping it
                // again finds no id 5 and adds it back.
                if (selected?.id == bean?.id && bean?.check == false) {
                    defaultList?.removeAt(index)
                    break
                }
                --index
            }
            // A row already in the selection and still checked is not added twice.
            if (!inSelection) {
                defaultList?.add(bean!!)
            }
            getTotalMoney()
        }
    }

    /**
     * Page number starting at 1. Every refresh path sets it back to 1; only load more increases
     * it.
     */
    private var mPage = 1
    private val mSize = 20
    private fun initRefresh() {
        val parent = rv_list.parent as ViewGroup
        viewEmpty =
            layoutInflater.inflate(R.layout.view_empty_for_aty, parent, false)
        ScreenAdapterTools.getInstance().loadView(viewEmpty)
        viewEmpty?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Posts the reload 100 ms later on a Handler of the main thread.
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    slideProjectEntity()
                }, 100)
            }
        })
        swipe_layout.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    slideProjectEntity()
                }, 100)
            }
        })

        //上拉加载
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            // Stops the pull spinner and asks for the next page in append mode.
            Handler().postDelayed({
                swipe_layout.isRefreshing = false
                isRefresh = false
                mPage++
                slideProjectEntity()
            }, 100)
        }
        // Load more starts on its own when the list reaches its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true//自动加载
        // A first page that does not fill the screen never triggers load more.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    }

    override fun onWidgetClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.lin_delete_search -> {
                    et_search.setText("")
                }
                R.id.lin_back -> {
                    // Back posts EVENT_DELETE_SLIDE without the selection.
                    KeyboardUtils.hideSoftInput(activity!!)
                    EventBusUtil.post(EventBusCode.EVENT_DELETE_SLIDE)
                }
                R.id.tv_submit -> {
                    KeyboardUtils.hideSoftInput(activity!!)
                    // Posts defaultList as it is, which is null when no list was handed in.
                    EventBusUtil.post(EventBusCode.EVENT_SLIDE_SELECT_PROJECT, defaultList)
                }
            }
        }
    }

    /**
     * Loads page 1 with the non-cancelling call, using the current search text.
     */
    override fun isStart() {
        slideProjectEntity()
    }

    override fun showResult(result: Any?) {

    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "slideProjectEntity" -> {
                result as SlideProjectBean
                val results = result.rows

                //已选过状态保留
                results?.let {
                    // Matches by id, so projects chosen earlier stay checked after a search or on
                    // later pages.
                    defaultList?.forEach { selected ->
                        results.forEach { row ->
                            if (selected.id == row.id) {
                                row.check = true
                            }
                        }
                    }
                }

                // Refresh replaces the rows, load more appends them.
                if (isRefresh)
                    adapter?.setList(results)
                else
                    adapter?.addData(results!!)
                swipe_layout.isRefreshing = false
                // With mSize 20, a page of 20 allows another load more, while a page of 7 ends the
                // list.
                if (results!!.size < mSize) {
                    adapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
                // After a search with no hits the adapter is empty, so the empty view shows and a
                // tap on it retries page 1.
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
        when {
            // The presenter puts the request's code before the message.
            errorMessage.startsWith("slideProjectEntity") -> {
                if (isRefresh) {
                    swipe_layout.isRefreshing = false
                    viewEmpty?.visibility = View.VISIBLE
                    adapter?.setEmptyView(viewEmpty!!)
                } else {
                    // A failed page ends load more for this list until a refresh or new search
                    // resets mPage.
                    adapter?.loadMoreModule?.loadMoreEnd(true)
                }
            }
        }
    }

    /**
     * Reads the search box at call time, so refresh and load more keep the current filter.
     */
    private fun getParam(): ProjectParamBean {
        val param = ProjectParamBean()
        param.equipmentType = equipmentType
        param.maintainType = maintainType
        param.parentId = parentId
        param.page = mPage.toString()
        param.limit = mSize.toString()
        // An empty search box sends an empty typeName.
        param.typeName = et_search.text.toString()
        return param
    }

    /**
     * Public so the host can reload page 1; any result arrives under the code
     * "slideProjectEntity".
     */
    fun slideProjectEntity() {
        mPresenter?.slideProjectEntity(getParam(), "slideProjectEntity")
    }

    /**
     * Sends the same parameters and code as slideProjectEntity, but through the presenter's
     * cancelling call.
     */
    private fun slideProjectEntitys() {
        mPresenter?.slideProjectEntitys(getParam(), "slideProjectEntity")
    }

    companion object {
        fun newInstance(
            title: String,
            equipmentType: String,
            maintainType: String,
            parentId: String,
            defaultList: MutableList<UnityProjectBean>?,
            showInput: Boolean
        ): SlideProjectEntityFragment {
            val fragment = SlideProjectEntityFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("equipmentType", equipmentType)
            bundle.putString("maintainType", maintainType)
            bundle.putString("parentId", parentId)
            // A null list is stored as a null extra; a non-null list must be Serializable at
            // runtime, or this cast throws.
            bundle.putSerializable("defaultList", defaultList as Serializable?)
            bundle.putBoolean("showInput", showInput)
            fragment.arguments = bundle
            return fragment
        }
    }
}
