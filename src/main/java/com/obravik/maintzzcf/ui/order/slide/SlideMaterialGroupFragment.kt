/*
 * Shows the material groups for one equipment type as a slide page and opens the next page when
 * the user picks a group or taps search. The caller builds it with newInstance, which puts title,
 * equipment type and the preselected list into the arguments. doBusiness reads them back, sets the
 * title and builds the list. isStart then asks the presenter for the groups, and showResult fills
 * the adapter under the matching flag. Pages are opened and closed by posting slide events over
 * the event bus, not by fragment transactions here.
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
import com.obravik.maintzzcf.adapter.slide.SlideMaterialGroupAdapter
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.MaterialParamBean
import com.obravik.maintzzcf.bean.SlideMaterialBean
import com.obravik.maintzzcf.bean.UnityMaterialBean
import com.obravik.maintzzcf.ui.order.presenter.IOrderContract
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil
import com.obravik.maintzzcf.widget.TitleBar
import java.io.Serializable

class SlideMaterialGroupFragment : BaseFragment<IOrderContract.Presenter>(),
    IOrderContract.View {

    private var title = ""
    private var equipmentType = "1"
    /**
     * Preselected materials handed on unchanged to every entity page opened from here.
     */
    private var defaultList: MutableList<UnityMaterialBean>? = null
    private var adapter: SlideMaterialGroupAdapter? = null

    companion object {
        fun newInstance(
            title: String, equipmentType: String,
            defaultList: MutableList<UnityMaterialBean>?
        ): SlideMaterialGroupFragment {
            val args = Bundle()
            val fragment = SlideMaterialGroupFragment()
            args.putString("title", title)
            args.putString("equipmentType", equipmentType)
            // A non-null list that is not Serializable makes this cast throw ClassCastException;
            // null is stored as null.
            args.putSerializable("defaultList", defaultList as Serializable?)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_slide_material_group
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
        // With no argument this becomes "" rather than keeping the "1" default.
        equipmentType = arguments?.getString("equipmentType") ?: ""
        // Unchecked cast: element types are not verified, so a wrong list type fails only when an
        // element is used.
        defaultList =
            arguments?.getSerializable("defaultList") as MutableList<UnityMaterialBean>?
        if (tv_title_content != null) {
            tv_title_content.text = title
        }
        // The adapter is created here, so any result reaching showResult before this is dropped by
        // the adapter?. safe call.
        initAdapter()
        if (lin_back != null) {
            lin_back.setOnClickListener(this)
        }
        // Unlike lin_back, this view is looked up from the whole page and assumed present;
        // requireView throws if the view is gone.
        requireView().findViewById<LinearLayout>(R.id.lin_search).setOnClickListener(this)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initAdapter() {
        val rv_list = requireView().findViewById<RecyclerView>(R.id.rv_list)
        val manager = LinearLayoutManager(context)
        rv_list.layoutManager = manager
        adapter = SlideMaterialGroupAdapter()
        rv_list.adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            val parentId = adapter?.data?.get(position)?.id ?: ""
            val instance = SlideMaterialEntityFragment.newInstance(
                title, equipmentType,
                parentId, defaultList, false
            )
            // EVENT_ADD_SLIDE carries the page to show; EVENT_DELETE_SLIDE (back) carries none.
            EventBusUtil.post(EventBusCode.EVENT_ADD_SLIDE, instance)
        }
    }

    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.lin_back -> {
                EventBusUtil.post(EventBusCode.EVENT_DELETE_SLIDE)
            }
            R.id.lin_search -> {
                // Search opens the entity page with an empty parentId and true as the last
                // argument, where a row tap passes the row id and false.
                val instance = SlideMaterialEntityFragment.newInstance(
                    title, equipmentType,
                    "", defaultList, true
                )
                EventBusUtil.post(EventBusCode.EVENT_ADD_SLIDE, instance)
            }
        }
    }

    override fun showResult(result: Any?) {
    }

    override fun isStart() {
        slideMaterialGroup()
    }

    private fun slideMaterialGroup() {
        val paramBean = MaterialParamBean()
        paramBean.equipmentType = equipmentType
        // One page of up to 999 rows is requested, so the list is never paged further.
        paramBean.page = "1"
        paramBean.limit = "999"
        // The flag string must equal the branch in showResult(result, flag), or the response is
        // ignored.
        mPresenter?.slideMaterialGroup(paramBean, "slideMaterialGroup")
    }

    override fun showResult(result: Any?, flag: String) {
        when (flag) {
            "slideMaterialGroup" -> {
                // The cast throws if the result is null or of another type.
                val response = result as SlideMaterialBean
                val rows = response.rows
                // setList replaces whatever the adapter held.
                adapter?.setList(rows)
            }
        }
    }

    /**
     * Errors are not shown, so a failed request leaves the list as it was.
     */
    override fun showError(errorMessage: String) {
    }
}
