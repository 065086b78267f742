/*
 * A test screen that fills a RecyclerView with placeholder LocalMedia rows and supports
 * pull-to-refresh and load-more. initEventAndData creates the list and then the adapter that wraps
 * it, before it sets up refresh and load-more. The setup order matters because initLoadMore works
 * through the adapter. Both actions post their work 100 ms later: refresh resets the list to 15
 * rows and turns load-more off, and load-more appends 5 rows. Every setList call receives the same
 * photoList instance.
 */
package com.obravik.maintzzcf.ui.main.view

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.yongchun.library.model.LocalMedia
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.TestListPhotoAdapter
import com.obravik.maintzzcf.base.BaseActivity
import kotlinx.android.synthetic.main.activity_test_list_view.*

class TestListView : BaseActivity(),LoadMoreModule {
    override fun getLayoutId(): Int {
        return R.layout.activity_test_list_view
    }

    override fun getStatusBarView(): View? {
        return null
    }

    override fun isStart() {}

    override fun onWidgetClick(view: View?) {}

    override fun initEventAndData() {
        // The list must exist before the adapter is built from it on the next lines.
        photoList = ArrayList()
        rv_list.layoutManager = LinearLayoutManager(this)
        testPhotoAdapter = TestListPhotoAdapter(photoList)
        rv_list.adapter = testPhotoAdapter;
        initRefreshLayout()
        // This must follow adapter creation; with a null adapter the safe calls inside would
        // silently do nothing.
        initLoadMore()
    }

    var testPhotoAdapter: TestListPhotoAdapter? = null
    private var photoList: java.util.ArrayList<LocalMedia>? = null
    var emptyView: View? = null

    private fun loadMoreData() {
        // One object is added five times, so all five new rows point to the same LocalMedia.
        val temp = LocalMedia(0,"","","",true)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        // The list grows by five per call; for example, 15 rows after a refresh become 20, then
        // 25.
        testPhotoAdapter?.setList(photoList)


    }
    private fun refreshData() {
        // Clearing first makes every refresh end at exactly 15 rows, whatever was loaded before.
        photoList?.clear()
        val temp = LocalMedia(0,"","","",true)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        photoList?.add(temp)
        testPhotoAdapter?.setList(photoList)
    }

    private fun refresh() {
        // A Handler made with no arguments uses the calling thread's looper. Since this runs from
        // the refresh listener, the callback also runs on the UI thread after 100 ms.
        Handler().postDelayed(Runnable {
            swipeLayout.isRefreshing = false
            if (testPhotoAdapter != null) {
                // Load-more is switched off each time a refresh completes.
                testPhotoAdapter?.loadMoreModule?.isEnableLoadMore = false
            }
            refreshData()
        }, 100)

    }

    private fun loadMore() {
        Handler().postDelayed(Runnable {
            loadMoreData()
        }, 100)

    }


    /**
     * 初始化刷新
     */
    private fun initRefreshLayout() {
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // Inflating with rv_list's parent and attachToRoot false gives the view layout params
        // without adding it to the screen.
        emptyView =  layoutInflater.inflate(R.layout.view_empty_for_aty, rv_list.getParent() as ViewGroup, false)
        swipeLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refresh() })

    }

    /**
     * 初始化加载更多
     */
    private fun initLoadMore() {
        testPhotoAdapter?.loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { loadMore() })
        testPhotoAdapter?.loadMoreModule?.isAutoLoadMore = true
        // Auto load-more calls the listener when the list is scrolled to its end. With the
        // not-full-page option off, nothing is triggered while the rows do not fill the screen.
        testPhotoAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    }
    override fun showResult(result: Any?) {
    }

    override fun showError(errorMessage: String) {
    }

    override fun showResult(result: Any?, code: String) {
    }
}
