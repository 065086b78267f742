/*
 * Shows one level of a project group tree as a slide page, filtered by equipment type and work
 * order type, under a given parent group. doBusiness reads the arguments, sets the title and
 * builds the list. isStart then requests the children of parentId, and showResult puts the
 * returned rows into the adapter. Tapping a group with children posts a new instance of this same
 * fragment for that group, so each tree level is its own page. Tapping a leaf group or search
 * posts a project entity page. Back posts a delete event that closes the top page.
 */
package com.obravik.maintzzcf.ui.order.slide

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.slide.SlideProjectGroupAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.ProjectParamBean
import com.obravik.maintzzcf.bean.SlideProjectBean
import com.obravik.maintzzcf.bean.UnityProjectBean
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.TitleBar
import java.io.Serializable

class SlideProjectGroupFragment : BaseFragment<IOrderContract.Presenter>(),
    IOrderContract.View {

    private var title = ""
    private var equipmentType = "1"
    private var maintainType = ""    //工单类型
    /**
     * Group whose children this page lists; sent in the request and handed to the search page.
     */
    private var parentId = ""
    /**
     * Preselected projects passed through to every deeper group page and entity page.
     */
    private var defaultList: MutableList<UnityProjectBean>? = null
    private var adapter: SlideProjectGroupAdapter? = null

    companion object {
        fun newInstance(
            title: String,
            equipmentType: String,
            maintainType: String,
            parentId: String,
            defaultList: MutableList<UnityProjectBean>?
        ): SlideProjectGroupFragment {
            val args = Bundle()
            val fragment = SlideProjectGroupFragment()
            args.putString("title", title)
            args.putString("equipmentType", equipmentType)
            args.putString("maintainType", maintainType)
            args.putString("parentId", parentId)
            // A non-null list that is not Serializable makes this cast throw; null passes through.
            args.putSerializable("defaultList", defaultList as Serializable?)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_slide_project_group
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {

    }

    override fun initPresenter(): IOrderContract.Presenter {
        return OrderPresenter(context)
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun doBusiness() {
        val tb_titlebar = findViewById<TitleBar>(R.id.tb_titlebar)
        val lin_back = tb_titlebar?.findViewById<LinearLayout>(R.id.lin_back)
        val tv_title_content = tb_titlebar?.findViewById<TextView>(R.id.tv_title_content)
        title = arguments?.getString("title") ?: ""
        // A missing argument gives "", not the "1" default.
        equipmentType = arguments?.getString("equipmentType") ?: ""
        maintainType = arguments?.getString("maintainType") ?: ""
        // A missing argument gives "", and that empty value is what the request sends.
        parentId = arguments?.getString("parentId") ?: ""
        // Unchecked cast; element types are only checked when elements are used.
        defaultList =
            arguments?.getSerializable("defaultList") as MutableList<UnityProjectBean>?
        if (tv_title_content != null) {
            tv_title_content.text = title
        }
        // Results arriving before this call are dropped, because adapter is still null.
        initAdapter()
        if (lin_back != null) {
            lin_back.setOnClickListener(this)
        }
        // Assumed present in the layout; requireView throws if the view is gone.
        requireView().findViewById<LinearLayout>(R.id.lin_search).setOnClickListener(this)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initAdapter() {
        val rv_list = requireView().findViewById<RecyclerView>(R.id.rv_list)
        val manager = LinearLayoutManager(context)
        rv_list.layoutManager = manager
        adapter = SlideProjectGroupAdapter()
        rv_list.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            val itemData = adapter?.data?.get(position) ?: return@setOnItemClickListener
            // This local shadows the field, so the next page gets the tapped group's id, not this
            // page's parentId.
            val parentId = itemData.id ?: ""
            // groups with children open another group level, leaf groups open the entity list
            when (itemData.haveChild) {
                "1" -> {
                    // Opens another page of this same fragment one level down, carrying title,
                    // types and preselection unchanged.
                    val instance = newInstance(
                        title,
                        equipmentType, maintainType, parentId, defaultList
                    )
                    EventBusUtil.post(EventBusCode.EVENT_ADD_SLIDE, instance)
                }
                "0" -> {
                    // The false passed last here contrasts with the true passed from the search
                    // button.
                    val instance = SlideProjectEntityFragment.newInstance(
                        title,
                        equipmentType, maintainType, parentId, defaultList, false
                    )
                    EventBusUtil.post(EventBusCode.EVENT_ADD_SLIDE, instance)
                }
            }
        }
    }

    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.lin_back -> {
                EventBusUtil.post(EventBusCode.EVENT_DELETE_SLIDE)
            }
            R.id.lin_search -> {
                // Search keeps this page's own parentId, so it starts from the current level.
                val instance = SlideProjectEntityFragment.newInstance(title,
                    equipmentType, maintainType, parentId, defaultList, true)
                EventBusUtil.post(EventBusCode.EVENT_ADD_SLIDE, instance)
            }
        }
    }

    override fun showResult(result: Any?) {
    }

    override fun isStart() {
        slideProjectGroup()
    }

    private fun slideProjectGroup() {
        val paramBean = ProjectParamBean()
        paramBean.equipmentType = equipmentType
        paramBean.page = "1"
        // A single page of up to 999 rows is requested; deeper paging is never asked for.
        paramBean.limit = "999"
        paramBean.parentId = parentId
        // The work order type filters the groups on the server side together with the parent.
        paramBean.maintainType = maintainType
        // The flag must match the branch in showResult(result, flag).
        mPresenter?.slideProjectGroup(paramBean, "slideProjectGroup")
    }

    override fun showResult(result: Any?, flag: String) {
        when (flag) {
            "slideProjectGroup" -> {
                // The cast throws if the result is null or not a SlideProjectBean.
                val response = result as SlideProjectBean
                val rows = response.rows
                // setList replaces the previous rows.
                adapter?.setList(rows)
            }
        }
    }

    /**
     * Failures are silent; the list keeps its earlier contents.
     */
    override fun showError(errorMessage: String) {
    }
}
