/*
 * Shows a searchable, paged list of materials that the user ticks to build a selection, along with
 * the running total price of that selection. newInstance packs the title, filters, starting
 * selection and keyboard flag into arguments, and doBusiness reads them before wiring up search,
 * the list and refresh. Typing in the search box, pull-to-refresh, tapping the empty view and
 * reaching the list end all set mPage and isRefresh, then ask the presenter for a page. showResult
 * and showError use isRefresh to decide between replacing and appending. defaultList is the shared
 * selection: taps edit it, each loaded page is checked against it, the total is recomputed from
 * it, and submit posts it.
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
import com.obravik.maintzzcf.adapter.slide.SlideMaterialEntityAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.MaterialParamBean
import com.obravik.maintzzcf.bean.SlideMaterialBean
import com.obravik.maintzzcf.bean.UnityMaterialBean
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.TitleBar
import kotlinx.android.synthetic.main.fragment_slide_material_entity.*
import java.io.Serializable
import java.math.BigDecimal

class SlideMaterialEntityFragment : BaseFragment<IOrderContract.Presenter>(), IOrderContract.View {


    private var title: String = ""
    /**
     * Overwritten in doBusiness, which falls back to an empty string, not "1", when the argument
     * is missing.
     */
    private var equipmentType: String = "1"
    private var typeId: String = ""
    /**
     * The selection, seeded from the "defaultList" argument and edited in place by row taps. While
     * it is null, getTotalMoney shows ¥0.00.
     */
    private var defaultList: MutableList<UnityMaterialBean>? = null
    private var showInput  = false
    private var adapter: SlideMaterialEntityAdapter? = null
    private var viewEmpty: View? = null
    /**
     * true means the next response replaces the list from page 1. false means the response is
     * appended after a load-more.
     */
    var isRefresh = true

    override fun bindLayout(): Int {
        return R.layout.fragment_slide_material_entity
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
        typeId = arguments?.getString("typeId") ?: ""
        // Cast back from the Serializable that newInstance stored under the same key.
        defaultList = arguments?.getSerializable("defaultList") as MutableList<UnityMaterialBean>?
        showInput = arguments?.getBoolean("showInput")?:false
        tv_title?.text = title

        initSearch()
        initAdapter()
        initRefresh()

        lin_delete_search.setOnClickListener(this)
        lin_back?.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Shows the total for any preselected items at once, before the first page arrives.
        getTotalMoney()
        // When requested, the search box takes focus and the soft keyboard opens straight away.
        if (showInput){
            et_search.isFocusable =true
            et_search.isFocusableInTouchMode = true
            et_search.requestFocus()
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            KeyboardUtils.showSoftInput()
        }

    }

    /**
     * Sums singlePrice × materialQuantity over the selection in BigDecimal, skipping items where
     * either string is empty, then rounds half-up to two places. Example: 12.5 × 3 plus 0.333 × 1
     * gives 37.833, shown as ¥37.83.
     */
    @SuppressLint("SetTextI18n")
    private fun getTotalMoney(){
        if (defaultList==null){//默认零钱
            tv_money.text = "¥0.00"
        }else{
            var price = BigDecimal("0.00")
            defaultList?.forEachIndexed { index, bean ->
                if (!StringUtils.isEmpty(bean.singlePrice)&&!StringUtils.isEmpty(bean.materialQuantity)){
                    price = price.add(BigDecimal(bean.singlePrice).multiply(BigDecimal(bean.materialQuantity)))
                }
            }
            val money = price.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            tv_money.text = "¥$money"
        }
    }

    private fun initSearch(){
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

            // Every edit resets to page 1 and queries through slideMaterialEntitys, and that
            // includes clearing the text with lin_delete_search. The reply carries the tag
            // "slideMaterialEntity", so showResult treats it as a refresh.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "") {
                    lin_delete_search.visibility = View.GONE
                } else {
                    lin_delete_search.visibility = View.VISIBLE
                }
                isRefresh = true
                mPage = 1
                slideMaterialEntitys()
            }

        })
    }


    private fun initAdapter() {
        rv_list.layoutManager = LinearLayoutManager(context)
        adapter = SlideMaterialEntityAdapter()
        rv_list.adapter = adapter

        // Flips the tapped row's check flag and redraws only that row, then brings defaultList
        // into line with the new state.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = adapter?.data?.get(position)
            bean?.let { it.check = !it.check }
            adapter?.notifyItemChanged(position)

            var inSelection = false
            // Walk the selection from the end so that removeAt does not shift entries still to be
            // visited. inSelection records whether the tapped id is already selected. A
            // now-unchecked match is removed, and only its last occurrence. A match that is still
            // checked stays as it is. An id not found at all is appended.
            var index = defaultList?.size!! - 1
            while (index >= 0) {
                val selected = defaultList?.get(index)
                if (selected?.id == bean?.id) {
                    inSelection = true
                }
                if (selected?.id == bean?.id && bean?.check == false) {
                    defaultList?.removeAt(index)
                    break
                }
                --index
            }
            if (!inSelection) {
                defaultList?.add(bean!!)
            }
            // The total is recomputed after every tap, whether the selection grew, shrank or
            // stayed the same.
            getTotalMoney()
        }


    }

    /**
     * Current page, counting from 1. mSize rows are asked for per page, and a page shorter than
     * that ends paging.
     */
    private var mPage = 1
    private val mSize = 20
    private fun initRefresh() {
        // Inflated against the list's parent for layout params but not attached here. showResult
        // and showError hand it to the adapter as the empty view.
        val parent = rv_list.parent as ViewGroup
        viewEmpty =
            layoutInflater.inflate(R.layout.view_empty_for_aty, parent, false)
        ScreenAdapterTools.getInstance().loadView(viewEmpty)
        viewEmpty?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the empty view reloads from page 1 after a 100 ms delay, the same as
                // pull-to-refresh.
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    slideMaterialEntity()
                }, 100)
            }
        })
        swipe_layout.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                Handler().postDelayed({
                    isRefresh = true
                    mPage = 1
                    slideMaterialEntity()
                }, 100)
            }
        })

        //上拉加载
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            // Stops any refresh spinner, then asks for the next page with isRefresh false so the
            // rows are appended.
            Handler().postDelayed({
                swipe_layout.isRefreshing = false
                isRefresh = false
                mPage++
                slideMaterialEntity()
            }, 100)
        }
        adapter?.loadMoreModule?.isAutoLoadMore = true//自动加载
        // Load-more does not fire while the loaded rows are too few to fill the list.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    }

    override fun onWidgetClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.lin_delete_search -> {
                    // Clearing the text fires afterTextChanged, which hides this button and
                    // reloads page 1 unfiltered.
                    et_search.setText("")
                }
                R.id.lin_back -> {
                    // The keyboard is hidden before EVENT_DELETE_SLIDE is posted, so it does not stay open
                    // over the next screen.
                    KeyboardUtils.hideSoftInput(activity!!)
                    EventBusUtil.post(EventBusCode.EVENT_DELETE_SLIDE)
                }
                R.id.tv_submit -> {
                    // Sends the current selection as EVENT_SLIDE_SELECT_MATERIAL. This is the same list the tap
                    // handler edits.
                    EventBusUtil.post(EventBusCode.EVENT_SLIDE_SELECT_MATERIAL, defaultList)
                }

            }
        }
    }

    /**
     * Loads a page using mPage and the search text as they stand at that moment.
     */
    override fun isStart() {
        slideMaterialEntity()
    }

    override fun showResult(result: Any?) {

    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "slideMaterialEntity" -> {
                result as SlideMaterialBean
                val results = result.rows

                //已选过状态保留
                results?.let {
                    // Marks every row whose id is in the selection as checked, so ticks survive
                    // refreshes, searches and later pages. Rows not in the selection keep the
                    // check value they arrived with.
                    defaultList?.forEach { selected ->
                        results.forEachIndexed { index, row ->
                            if (selected.id == row.id){
                                row.check = true
                            }
                        }
                    }
                }

                // A refresh replaces the adapter's rows, and a load-more appends after the
                // existing ones.
                if (isRefresh)
                    adapter?.setList(results)
                else
                    adapter?.addData(results!!)
                swipe_layout.isRefreshing = false
                // With mSize 20, a page of 20 rows leaves load-more open. A page of 7 rows calls
                // loadMoreEnd, so no further pages are requested.
                if (results!!.size < mSize) {
                    adapter?.loadMoreModule?.loadMoreEnd(true)
                } else {
                    adapter?.loadMoreModule?.loadMoreComplete()
                }
                // The empty view is shown only when the adapter holds no rows at all, counting
                // earlier pages.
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
            // Errors are matched by the request tag at the start of the message. A failed refresh
            // shows the empty view, while a failed load-more ends paging and keeps the rows
            // already loaded.
            errorMessage.startsWith("slideMaterialEntity") -> {
                if (isRefresh) {
                    swipe_layout.isRefreshing = false
                    viewEmpty?.visibility = View.VISIBLE
                    adapter?.setEmptyView(viewEmpty!!)
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd(true)
                }
            }
        }
    }


    /**
     * Builds the query from the stored filters, page, size and current search text. The tag routes
     * the reply to showResult or showError.
     */
    fun slideMaterialEntity() {
        val param = MaterialParamBean()
        param.equipmentType = equipmentType
        param.page = mPage.toString()
        param.limit = mSize.toString()
        param.typeId = typeId
        param.materialName = et_search.text.toString()
        mPresenter?.slideMaterialEntity(
            param, "slideMaterialEntity"
        )
    }

    /**
     * Builds the same query as slideMaterialEntity but sends it through the presenter's
     * slideMaterialEntitys. Only the search box uses it.
     */
    private fun slideMaterialEntitys() {
        val param = MaterialParamBean()
        param.equipmentType = equipmentType
        param.page = mPage.toString()
        param.limit = mSize.toString()
        param.typeId = typeId
        param.materialName = et_search.text.toString()
        mPresenter?.slideMaterialEntitys(
            param, "slideMaterialEntity"
        )
    }


    companion object {
        /**
         * The bundle keys here must match those read back in doBusiness. The list is stored as a
         * Serializable and can be null.
         */
        fun newInstance(
            title: String,
            equipmentType: String,
            typeId: String,
            defaultList:List<UnityMaterialBean>?,
            showInput:Boolean,): SlideMaterialEntityFragment{
            val fragment = SlideMaterialEntityFragment()
            val bundle = Bundle()
            bundle.putString("title",title)
            bundle.putString("equipmentType",equipmentType)
            bundle.putString("typeId",typeId)
            bundle.putSerializable("defaultList", defaultList as Serializable?)
            bundle.putBoolean("showInput",showInput)
            fragment.arguments = bundle
            return  fragment
        }
    }

}
