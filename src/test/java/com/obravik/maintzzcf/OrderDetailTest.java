/*
 * Exercises OrderDetailActivity for orders that the tests submit through the UI with
 * IssueOrderTest helpers. server() then moves them between statuses by approving, rejecting or
 * adding a proxy order. Each order is reopened from an orders-tab page chosen by index, so the
 * page an order lands on reflects its status. The tests check the detail's sections, its remark,
 * history and process dialogs, and which of the edit, discard, recall and submit-again actions are
 * visible. Actions are confirmed in dialogs found by button text, and their effect is read back
 * through server().orderStatus.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.IssueOrderTest.adapter;
import static com.obravik.maintzzcf.IssueOrderTest.byText;
import static com.obravik.maintzzcf.IssueOrderTest.openFromOrders;
import static com.obravik.maintzzcf.IssueOrderTest.row;
import static com.obravik.maintzzcf.IssueOrderTest.rowWithText;
import static com.obravik.maintzzcf.IssueOrderTest.submittedOrder;
import static com.obravik.maintzzcf.IssueOrderTest.text;
import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obravik.maintzzcf.bean.OrderDetailBean;
import com.obravik.maintzzcf.ui.main.fragment.NewOrderFragment;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.presenter.OrderPresenter;
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity;
import com.obravik.maintzzcf.ui.order.view.OrderDetailActivity;
import com.obravik.maintzzcf.ui.order.view.OrderDetailActivityRepairPhotoAddListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import backend.StandInApp;

/** An order's detail, its sections and dialogs, and the actions its status allows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OrderDetailTest {

    @Test
    public void showsTheOrderInSectionsWithItsHistoryRecordAndRemark() throws Exception {
        MainActivity main = IssueOrderTest.start();
        String id = submittedOrder(main);
        // Approving the submitted order moves it to page 2 of the orders tab, where it is opened
        // as row 0.
        server().approveOrder(id);
        OrderDetailActivity detail = openFromOrders(main, 2, 0, OrderDetailActivity.class);
        RecyclerView base = detail.findViewById(R.id.rv_list_base);
        // The basic section loads asynchronously and is complete at 16 rows; rows 1, 3 and 13 hold
        // the status, the plate with its vehicle code, and the store.
        waitFor(() -> base.getAdapter().getItemCount() == 16);
        assertEquals("维修中", text(row(base, 1), R.id.tv_value));
        assertEquals("浙A67890/ZB-002", text(row(base, 3), R.id.tv_value));
        assertEquals("顺通汽车维修服务中心", text(row(base, 13), R.id.tv_value));
        // Section 0 holds the order's one project and is shown; section 2 has nothing and is
        // hidden. Clicking a section title collapses its list.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_title0).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_title2).getVisibility());
        View project = row(detail.findViewById(R.id.rv_list0), 0);
        assertEquals("更换机油", text(project, R.id.tv_project));
        assertEquals("¥160.00", text(project, R.id.tv_money));
        assertEquals("¥160.00", text(detail, R.id.tv_total_money));
        // Three order photos, the number the submittedOrder helper attaches.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_photo_order)).getAdapter().getItemCount());
        click(detail.findViewById(R.id.tv_title0));
        assertEquals(View.GONE, detail.findViewById(R.id.rv_list0).getVisibility());

        // The remark dialog is opened from the basic row found by its label text rather than by
        // position.
        click(rowWithText(base, "故障描述"));
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals("发动机异响", text(remark.getWindow().getDecorView(), R.id.tv_content));
        click(remark.findViewById(R.id.tv_close));
        click(detail.findViewById(R.id.tv_history));
        // The history dialog fills its list after a request, so the test waits first for the list
        // view and then for its single past entry.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        Dialog history = ShadowDialog.getLatestDialog();
        RecyclerView past = history.findViewById(R.id.rv_list);
        waitFor(() -> past.getAdapter().getItemCount() == 1);
        assertEquals("进厂里程：15000", text(row(past, 0), R.id.tv_mileage));
        click(history.findViewById(R.id.tv_close));
        click(detail.findViewById(R.id.tv_process_desc));
        // getLatestDialog can still return the closed history dialog until the process dialog
        // appears, so the wait also requires a different dialog; row 1 of its steps is the
        // approval step.
        waitFor(() -> ShadowDialog.getLatestDialog() != history
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        RecyclerView steps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        assertEquals("审核通过", text(row(steps, 1), R.id.tv_task_name));

        // a proxy order the back office opened lists with logType 2 and loads through its own detail
        server().addProxyOrder(BackendStandIn.VEHICLE3_ID, "1", "轮胎漏气");
        NewOrderFragment orders = HomeTabTest.fragment(main, NewOrderFragment.class);
        // Pulling the swipe layout refreshes page 2 so the new proxy order is listed beside the
        // first order; the test expects the proxy at row 0.
        pull(OrdersTabTest.page(orders, 2).requireView().findViewById(R.id.swipe_layout));
        waitFor(() -> OrdersTabTest.rows(orders, 2).size() == 2);
        OrderDetailActivity proxy = openFromOrders(main, 2, 0, OrderDetailActivity.class);
        assertEquals("2", proxy.getIntent().getStringExtra("logType"));
        RecyclerView proxyBase = proxy.findViewById(R.id.rv_list_base);
        waitFor(() -> proxyBase.getAdapter().getItemCount() == 16);
        assertEquals("浙B24680/ZB-003", text(row(proxyBase, 3), R.id.tv_value));
    }

    @Test
    public void theActionsFollowTheStatus() throws Exception {
        MainActivity main = IssueOrderTest.start();
        String first = submittedOrder(main);
        // A submitted order not yet reviewed sits on page 5, where recall is the only action
        // shown.
        OrderDetailActivity waiting = openFromOrders(main, 5, 0, OrderDetailActivity.class);
        waitFor(() -> waiting.findViewById(R.id.tv_recall).getVisibility() == View.VISIBLE);
        assertActions(waiting, false, false, false);
        click(waiting.findViewById(R.id.tv_recall));
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤回"));
        waitForToast("撤回成功");
        // Recall moves the order to status "2" and closes the detail; reopened from page 1, it
        // shows the draft status and offers none of the actions.
        assertEquals("2", server().orderStatus(first));
        assertTrue(waiting.isFinishing());
        OrderDetailActivity kept = openFromOrders(main, 1, 0, OrderDetailActivity.class);
        waitFor(() -> "待提交".equals(text(row(kept.findViewById(R.id.rv_list_base), 1), R.id.tv_value)));
        assertEquals(View.GONE, kept.findViewById(R.id.tv_recall).getVisibility());
        assertActions(kept, false, false, false);

        String second = submittedOrder(main);
        // A rejected order lists on page 3 and offers discard and submit-again but not recall or
        // edit; discarding sets status "8".
        server().rejectOrder(second, "项目不符");
        OrderDetailActivity rejected = openFromOrders(main, 3, 0, OrderDetailActivity.class);
        waitFor(() -> rejected.findViewById(R.id.tv_discard).getVisibility() == View.VISIBLE);
        assertActions(rejected, false, true, true);
        assertEquals(View.GONE, rejected.findViewById(R.id.tv_recall).getVisibility());
        click(rejected.findViewById(R.id.tv_discard));
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "废弃"));
        waitForToast("操作成功");
        assertEquals("8", server().orderStatus(second));
        // The discarded list on page 4 is taken first, then the tab and pager are switched to that
        // page so it loads, and the wait ends when the order appears.
        RecyclerView discarded = IssueOrderTest.orderList(main, 4);
        click(main.findViewById(R.id.radio1));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        waitFor(() -> discarded.getAdapter().getItemCount() == 1);
    }

    @Test
    public void finishingTheRepairEndsTheOrdersScreens() throws Exception {
        MainActivity main = IssueOrderTest.start();
        String id = submittedOrder(main);
        server().approveOrder(id);
        OrderDetailActivity detail = openFromOrders(main, 2, 0, OrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        // An approved order under repair shows only the edit action.
        assertActions(detail, true, false, false);
        // the shop's photos from the album join its photos, not the repair's
        new OrderDetailActivityRepairPhotoAddListener(detail).onAdd();
        IssueOrderTest.fromAlbum(detail, 2);
        waitFor(() -> adapter(detail.findViewById(R.id.rv_repair_photo)).getCount() == 2);
        assertEquals(0, adapter(detail.findViewById(R.id.rv_photo)).getCount());

        // The presenter is built and attached by hand, and repairFinish is given a bean carrying
        // only the id; this skips the screen's own finish control. Success sets status "5" and
        // closes the detail.
        OrderPresenter presenter = new OrderPresenter(detail);
        presenter.attachView(detail);
        OrderDetailBean bean = new OrderDetailBean();
        bean.setId(id);
        presenter.repairFinish(bean, "repairFinish");
        waitForToast("操作成功");
        assertEquals("5", server().orderStatus(id));
        assertTrue(detail.isFinishing());
        server().rejectOrder(id, "刹车未调");
        // Rejecting the finished repair sends the order back to page 5 with discard and
        // submit-again shown; submit-again opens IssueOrderActivity, whose basic row 1 carries the
        // rejection status.
        OrderDetailActivity again = openFromOrders(main, 5, 0, OrderDetailActivity.class);
        waitFor(() -> again.findViewById(R.id.tv_submit_again).getVisibility() == View.VISIBLE);
        assertActions(again, false, true, true);
        click(again.findViewById(R.id.tv_submit_again));
        IssueOrderActivity issue = StandIn.next(again, IssueOrderActivity.class);
        waitFor(() -> "总检驳回".equals(text(row(issue.findViewById(R.id.rv_basic_info), 1), R.id.tv_value)));
    }

    private static void assertActions(OrderDetailActivity detail, boolean edit, boolean discard, boolean again) {
        // Each flag is compared with whether that button is VISIBLE, so both GONE and INVISIBLE
        // count as hidden.
        assertEquals(edit, detail.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        assertEquals(discard, detail.findViewById(R.id.tv_discard).getVisibility() == View.VISIBLE);
        assertEquals(again, detail.findViewById(R.id.tv_submit_again).getVisibility() == View.VISIBLE);
    }
}
