/*
 * Hosts three fragments in one container, switched by a radio group, and routes push messages to a
 * sub-tab of the order fragment. initEventAndData sets the push alias from the stored user, clears
 * older activities and calls initFragment. initFragment adds the fragments and wires the radio
 * buttons. A push message can arrive with the starting intent, handled in isStart, or with a later
 * one, handled in onNewIntent. Both paths go through pushToTab, which turns the "key1" extra into
 * an order tab index and calls toTabList. The back key exits only when pressed twice within three
 * seconds.
 */
package com.obravik.maintzzcf.ui.main.view

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.ui.main.fragment.HomeFragment
import com.obravik.maintzzcf.ui.main.fragment.MeFragment
import com.obravik.maintzzcf.ui.main.fragment.NewOrderFragment
import com.obravik.maintzzcf.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_main.*
import com.obravik.maintzzcf.ui.login.presenter.ILoginContract
import com.obravik.maintzzcf.ui.login.presenter.LoginPresenter
import kotlin.system.exitProcess

class MainActivity : BaseMvpActivity<ILoginContract.Presenter>(), ILoginContract.View {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter(): ILoginContract.Presenter {
        return LoginPresenter(this)
    }


    override fun getStatusBarView(): FrameLayout? {
        return fl_content
    }

    override fun isStart() {
        // After onStart the order fragment has built its tabs, which toTabList needs.
        pushToTab(intent)
    }

    override fun onWidgetClick(view: View?) {
    }

    /**
     * Holds the time of the last back press that showed the toast. Starting at 0 means the first
     * press always gets the toast, because the current time minus 0 is far above 3000.
     */
    private var exitTime: Long = 0
    private var isHomeShown: Boolean = true
    private var isOrdersShown: Boolean = false
    private var isMeShown: Boolean = false

    /**
     * The positions are fixed: 0 is home, 1 is orders and 2 is me. showHide and the
     * NewOrderFragment casts rely on these indices, so reordering the adds would break the tab
     * switching.
     */
    private var fragmentList: ArrayList<Fragment> = ArrayList()
    override fun initEventAndData() {
        //设置推送别名
        val user = StorageUtil.getLoginInfo().user
        // The alias is set only when a stored user exists and has a non-empty userName. The 0 is
        // the sequence number passed to the push SDK.
        if (!ObjectUtils.isEmpty(user)) {
            if (!StringUtils.isEmpty(user?.userName)) {
                JPushInterface.setAlias(this, 0, user?.userName)
            }
        }
        BarUtils.transparentStatusBar(this)
        // Leaves this activity as the only one in the stack, so back from here cannot return to
        // earlier screens.
        ActivityUtils.finishAllActivitiesExceptNewest()
        initFragment()
    }

    private fun initFragment() {
        fragmentList.add(HomeFragment.newInstance())
        fragmentList.add(NewOrderFragment.newInstance())

        fragmentList.add(MeFragment.newInstance())

        // The last argument picks which fragment is visible: index 0 (home) is shown and the other
        // two are added hidden.
        FragmentUtils.add(supportFragmentManager, fragmentList, R.id.fl_content, 0)
        radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.radio0 -> {
                        FragmentUtils.showHide(0, fragmentList)
                        isHomeShown = true
                    }
                    R.id.radio1 -> {
                        FragmentUtils.showHide(1, fragmentList)
                        isOrdersShown = true
                        (fragmentList[1] as NewOrderFragment).initFirstShow()
                    }
                    R.id.radio2 -> {
                        FragmentUtils.showHide(2, fragmentList)
                        isMeShown = true
                    }
                }
            }
        })
    }

    /**
     * 通过推送跳到对应的工单tab
     */
    fun toTabList(currentItem: Int, isPush: Boolean) {
        // check fires the listener above only when the selection actually changes. The showHide
        // call below makes sure the order fragment is shown even if radio1 was already checked.
        radio_group.check(R.id.radio1)
        FragmentUtils.showHide(fragmentList[1], fragmentList)
        // A push passes the index through setPushItem. Otherwise the index is set directly, and
        // index 0 first gets initFirstShow.
        if (isPush) {
            (fragmentList[1] as NewOrderFragment).setPushItem(currentItem)
        } else {
            if (currentItem == 0) (fragmentList[1] as NewOrderFragment).initFirstShow()
            (fragmentList[1] as NewOrderFragment).currentItem = currentItem
        }
    }

    private fun pushToTab(intent: Intent?) {
        // A null intent or a missing extra becomes an empty string, which the next check treats as
        // no push.
        val tabName = intent?.getStringExtra("key1") ?: ""
        // The empty-list check skips routing if initFragment has not yet filled the fragments.
        if (!StringUtils.isEmpty(tabName) && !ObjectUtils.isEmpty(fragmentList)) {
            // The six labels map in order to indices 0 through 5; for example, the third label
            // calls toTabList(2, true). Any other label does nothing.
            when (tabName) {
                "待开单" -> {
                    toTabList(0, true)
                }
                "待提交" -> {
                    toTabList(1, true)
                }
                "维修中" -> {
                    toTabList(2, true)
                }
                "已驳回" -> {
                    toTabList(3, true)
                }
                "已废弃" -> {
                    toTabList(4, true)
                }
                "全部" -> {
                    toTabList(5, true)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        pushToTab(intent)
    }


    //双击退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                // Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A
                // press at 12000 gives a gap of 2000, which is not above 3000, so the app exits. A
                // press at 14000 instead would show the toast again.
                if ((System.currentTimeMillis() - exitTime) > 3000) {
                    ToastUtils.showShort("再按一次离开车管家")
                    exitTime = System.currentTimeMillis();
                } else {
                    finish()
                    // exitProcess ends the whole process, not just this activity.
                    exitProcess(0)
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showResult(result: Any?) {
    }

    override fun showError(errorMessage: String) {
    }

    override fun showResult(result: Any?, code: String) {
    }

}
