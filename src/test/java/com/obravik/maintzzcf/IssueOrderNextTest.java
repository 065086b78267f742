/*
 * Drives the second order screen, IssueOrderNextActivity1, from start to finish in Robolectric,
 * reusing the navigation and input helpers of IssueOrderTest. Each test logs in through
 * IssueOrderTest.start() and reaches the second step in one of two ways: from the home shortcut
 * through toNextStep, or from an orders-tab page through openFromOrders. It then fills projects
 * and materials from the drawer panels and checks money labels, toasts and the status the backend
 * in server() records. The tests share no fields; state passes through the app's screens, the
 * EventBus and the backend's stored orders. Calls such as rejectOrder, approveOrder and openOrder
 * change the backend between steps, so the screen faces a state it did not produce.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.IssueOrderTest.album;
import static com.obravik.maintzzcf.IssueOrderTest.byText;
import static com.obravik.maintzzcf.IssueOrderTest.camera;
import static com.obravik.maintzzcf.IssueOrderTest.openFromHome;
import static com.obravik.maintzzcf.IssueOrderTest.openFromOrders;
import static com.obravik.maintzzcf.IssueOrderTest.orderList;
import static com.obravik.maintzzcf.IssueOrderTest.panel;
import static com.obravik.maintzzcf.IssueOrderTest.pickFromPanel;
import static com.obravik.maintzzcf.IssueOrderTest.row;
import static com.obravik.maintzzcf.IssueOrderTest.submittedOrder;
import static com.obravik.maintzzcf.IssueOrderTest.text;
import static com.obravik.maintzzcf.IssueOrderTest.toNextStep;
import static com.obravik.maintzzcf.IssueOrderTest.typeInRow;
import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.toast;
import static com.obravik.maintzzcf.StandIn.type;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.slide.SlideMaterialEntityFragment;
import com.obravik.maintzzcf.ui.order.view.ApplyOrderActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderNextActivity1;
import com.obravik.maintzzcf.ui.order.view.OrderDetailActivity;
import com.obravik.maintzzcf.utils.eventbus.EventBusCode;
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import backend.StandInApp;

/** Projects and materials from the slide panels, costs, and keep / submit / edit / discard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class IssueOrderNextTest {

    /**
     * Keeps a maintenance order and checks the arithmetic behind each money label, then finds the
     * kept order on the orders tab showing the same total.
     */
    @Test
    public void fillsTheOrderFromThePanelsAndKeepsIt() throws Exception {
        MainActivity main = IssueOrderTest.start();
        // the 待提交 page has been looked at once, so only EVENT_ORDER_REFRESH can refresh it
        click(main.findViewById(R.id.radio1));
        // Captured while page 1 exists, so the later waitFor watches this same list reload after
        // the keep.
        RecyclerView waiting = orderList(main, 1);
        // Returns to the first tab before the home shortcut is used.
        click(main.findViewById(R.id.radio0));
        IssueOrderActivity issue = openFromHome(main);
        IssueOrderNextActivity1 next = toNextStep(issue, "浙A6", "浙A67890/ZB-002", R.id.tv_maintain);
        // A plain maintenance order hides the repair section, the discard button and the repair
        // photos; later tests show each of these appearing for another type or state.
        assertEquals(View.GONE, next.findViewById(R.id.ll_title2).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.tv_disuse).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.lin_repair_photo).getVisibility());

        // Two group rows are opened one after the other before the two entries are checked, since
        // pickFromPanel walks nested panels.
        pickFromPanel(next, R.id.ll_title0, new String[]{"常规保养", "机油机滤"}, "更换机油", "更换机油滤清器");
        RecyclerView projects = next.findViewById(R.id.rv_list0);
        assertEquals(2, projects.getAdapter().getItemCount());
        // a fresh pick counts one hour of each
        assertEquals("¥110.00", text(next, R.id.tv_subtotal0));
        // The two lines costing 110.00 together at one hour each, and 150.00 with 1.5 and 1 hours,
        // give rates of 80.00 and 30.00: 1.5 × 80 + 1 × 30 = 150.00.
        typeInRow(row(projects, 0), R.id.et_work_time, "1.5");
        typeInRow(row(projects, 1), R.id.et_work_time, "1");
        assertEquals("¥150.00", text(next, R.id.tv_subtotal0));
        // One 机油 costs 168.00; a count of 2 doubles the material subtotal to 336.00.
        pickFromPanel(next, R.id.ll_title1, new String[]{"油品"}, "机油");
        assertEquals("¥168.00", text(next, R.id.tv_subtotal1));
        typeInRow(row(next.findViewById(R.id.rv_list1), 0), R.id.et_count, "2");
        assertEquals("¥336.00", text(next, R.id.tv_subtotal1));
        // The grand total sums the project subtotal, the material subtotal and the fees: 150 + 336
        // + 50 = 536.00.
        type(next.findViewById(R.id.et_surcharge0), "50");
        assertEquals("¥50.00", text(next, R.id.tv_surcharge_money));
        assertEquals("¥536.00", text(next, R.id.tv_total_money));
        // A new order has no process record yet, so the process link only shows a toast.
        click(next.findViewById(R.id.tv_process_desc));
        assertEquals("当前没有流程", toast());

        // a panel handed no selection opens with a nought total
        EventBusUtil.INSTANCE.post(EventBusCode.EVENT_ADD_SLIDE, SlideMaterialEntityFragment.Companion.newInstance("保养耗材", "1", "", null, false));
        // The panel arrives through the EventBus, so the test waits until the drawer's top
        // fragment is a material panel.
        waitFor(() -> panel(next) instanceof SlideMaterialEntityFragment);
        assertEquals("¥0.00", text(panel(next).requireView(), R.id.tv_money));

        // Keeping finishes both order screens and stores exactly one order under status "2".
        click(next.findViewById(R.id.tv_keep));
        waitForToast("保存成功");
        assertTrue(next.isFinishing() && issue.isFinishing());
        assertEquals(1, server().orderIds("2").size());
        click(main.findViewById(R.id.radio1));
        // The count reaches one only after the list captured before the keep has reloaded.
        waitFor(() -> waiting.getAdapter().getItemCount() == 1);
        // The detail screen reads the stored order back, so its total must match the 536.00
        // computed on the form.
        OrderDetailActivity detail = openFromOrders(main, 1, 0, OrderDetailActivity.class);
        waitFor(() -> "¥536.00".equals(text(detail, R.id.tv_total_money)));
    }

    /**
     * Submits a repair-and-maintenance order. Submit refuses until both the maintenance section
     * and the repair section have a project, the fee input is filtered, and the grand total is
     * rounded once over unrounded line amounts.
     */
    @Test
    public void submitNeedsItsProjectsAndTheTotalRoundsOnce() throws Exception {
        MainActivity main = IssueOrderTest.start();
        // The tv_repair_maintain type needs projects in both section 0 and section 2, as the two
        // missing-project toasts below show.
        IssueOrderNextActivity1 next = toNextStep(openFromHome(main), "浙A1", "浙A12345/ZB-001",
                R.id.tv_repair_maintain);
        click(next.findViewById(R.id.tv_submit));
        assertEquals("必须要填写保养项目", toast());
        pickFromPanel(next, R.id.ll_title0, new String[]{"底盘保养"}, "底盘润滑");
        click(next.findViewById(R.id.tv_submit));
        assertEquals("必须要填写维修项目", toast());
        pickFromPanel(next, R.id.ll_title2, new String[]{"制动系统维修"}, "更换刹车片");

        // 12.25 × 1.5 = 18.375 is 18.38 on each line and in each subtotal
        for (int list : new int[]{R.id.rv_list0, R.id.rv_list2}) {
            typeInRow(row(next.findViewById(list), 0), R.id.et_cost, "12.25");
            typeInRow(row(next.findViewById(list), 0), R.id.et_work_time, "1.5");
        }
        // Each subtotal rounds on display; the unrounded 18.375 is what goes into the total.
        assertEquals("¥18.38", text(next, R.id.tv_subtotal0));
        assertEquals("¥18.38", text(next, R.id.tv_subtotal2));
        // a fee takes no leading dot or zero and at most two decimals
        for (String refused : new String[]{".5", "05", "1.234"}) {
            type(next.findViewById(R.id.et_surcharge3), refused);
            // A refused input leaves the field empty rather than partly typed.
            assertEquals("", text(next, R.id.et_surcharge3));
        }
        // 0.5 passes the filter: a single zero before the dot is allowed.
        type(next.findViewById(R.id.et_surcharge3), "0.5");
        assertEquals("¥0.50", text(next, R.id.tv_surcharge_money));
        // the total adds the lines unrounded and rounds once: 18.375 + 18.375 + 0.50
        assertEquals("¥37.25", text(next, R.id.tv_total_money));

        click(next.findViewById(R.id.tv_submit));
        waitForToast("提交成功");
        // The submitted order is the first id listed under "3", and its own status reads "3".
        assertEquals("3", server().orderStatus(server().orderIds("3").get(0)));
    }

    /**
     * The backend has marked the request as submitted before the save. The app then asks before
     * forcing the save: 否 leaves the order as it was and 是 saves it.
     */
    @Test
    public void aSaveAfterAnotherDeviceSubmittedTheRequestIsForcedOnlyWhenConfirmed() throws Exception {
        MainActivity main = IssueOrderTest.start();
        // Row 0 of orders page 0 opens the request's apply screen; tv_apply carries the request's
        // vehicle into a new order.
        ApplyOrderActivity apply = openFromOrders(main, 0, 0, ApplyOrderActivity.class);
        waitFor(() -> "浙A12345/ZB-001".equals(text(apply, R.id.tv_license)));
        click(apply.findViewById(R.id.tv_apply));
        IssueOrderActivity issue = next(apply, IssueOrderActivity.class);
        waitFor(() -> "浙A12345/ZB-001".equals(text(issue, R.id.tv_edit_license)));
        type(issue.findViewById(R.id.et_edit_mile), "23000");
        // Only the three required photo sections are filled; mileage 23000 covers the remaining
        // required field.
        for (int section : new int[]{R.id.rv_photo0, R.id.rv_photo1, R.id.rv_photo2}) {
            album(issue, section, 1);
        }
        click(issue.findViewById(R.id.tv_next));
        IssueOrderNextActivity1 next = next(issue, IssueOrderNextActivity1.class);
        // meanwhile another device submits the request
        String id = BackendStandIn.REQUEST_ID;
        // openOrder sets status "3" for the request id directly on the backend, so the app's copy
        // of the order no longer matches it.
        openOrder("3", "{id:'" + id + "',approvalStatus:'1',vehicleId:'101',maintainType:'1'}");

        // The first pass answers 否; the second pass must bring up the same question again and
        // answers 是.
        for (String answer : new String[]{"否", "是"}) {
            // Remembered so that a dialog left over from the previous pass is not taken for the
            // new question.
            Dialog before = ShadowDialog.getLatestDialog();
            click(next.findViewById(R.id.tv_keep));
            // the loading dialog shows first, then the question
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
            View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("工单状态不一致，是否进行强制提交", text(ask, android.R.id.message));
            // Checked before each answer: nothing has been written while the question is open.
            assertEquals("3", server().orderStatus(id));
            click(byText(ask, answer));
        }
        // a forced save goes out under the submit tag
        waitForToast("提交成功");
        // The forced save stores status "2", the same status a plain keep gives in the first test.
        assertEquals("2", server().orderStatus(id));
    }

    /**
     * A submitted order rejected on the backend is reopened from page 3 through tv_submit_again.
     * Its process record shows the rejection and its comment, and discarding it sets status "8"
     * and closes all three screens.
     */
    @Test
    public void aRejectedOrderShowsItsRecordAndIsDiscarded() throws Exception {
        MainActivity main = IssueOrderTest.start();
        String id = submittedOrder(main);
        server().rejectOrder(id, "照片不清晰");
        OrderDetailActivity detail = openFromOrders(main, 3, 0, OrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_submit_again).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.tv_submit_again));
        IssueOrderActivity issue = next(detail, IssueOrderActivity.class);
        waitFor(() -> "15000".equals(text(issue, R.id.et_edit_mile)));
        click(issue.findViewById(R.id.tv_next));
        IssueOrderNextActivity1 next = next(issue, IssueOrderNextActivity1.class);
        assertEquals(View.VISIBLE, next.findViewById(R.id.tv_disuse).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.tv_keep).getVisibility());
        // 160.00 is submittedOrder's single project, 80.00 × 2 hours, loaded back from the server.
        assertEquals("¥160.00", text(next, R.id.tv_total_money));

        click(next.findViewById(R.id.tv_process_desc));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        Dialog record = ShadowDialog.getLatestDialog();
        RecyclerView steps = record.findViewById(R.id.rv_list);
        // The record loads asynchronously; row 1 of the two steps holds the rejection.
        waitFor(() -> record.isShowing() && steps.getAdapter().getItemCount() == 2);
        assertEquals("审核驳回", text(row(steps, 1), R.id.tv_task_name));
        assertEquals("处理意见：照片不清晰", text(row(steps, 1), R.id.tv_comment));
        click(record.findViewById(R.id.tv_close));

        click(next.findViewById(R.id.tv_disuse));
        // The confirmation's 废弃 button is found by its text in the dialog window.
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "废弃"));
        waitForToast("废弃成功");
        assertEquals("8", server().orderStatus(id));
        // Discarding also finishes the detail screen that opened the flow, not only the two order
        // screens.
        assertTrue(next.isFinishing() && issue.isFinishing() && detail.isFinishing());
    }

    /**
     * An approved order on page 2 is edited and finished. The repair photo section appears, keep
     * is hidden, and submit first asks for photos and then for a description of each.
     */
    @Test
    public void anOrderInRepairIsFinishedWithTheShopsPhotos() throws Exception {
        MainActivity main = IssueOrderTest.start();
        String id = submittedOrder(main);
        server().approveOrder(id);
        OrderDetailActivity detail = openFromOrders(main, 2, 0, OrderDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.tv_edit));
        IssueOrderActivity issue = next(detail, IssueOrderActivity.class);
        waitFor(() -> "15000".equals(text(issue, R.id.et_edit_mile)));
        click(issue.findViewById(R.id.tv_next));
        IssueOrderNextActivity1 next = next(issue, IssueOrderNextActivity1.class);
        assertEquals(View.VISIBLE, next.findViewById(R.id.lin_repair_photo).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.tv_keep).getVisibility());

        click(next.findViewById(R.id.tv_submit));
        assertEquals("请上传维修完成的图片", toast());
        camera(next, R.id.rv_repair_photo);
        // One camera shot and two album picks give three photos, each of which needs text.
        album(next, R.id.rv_repair_photo, 2);
        click(next.findViewById(R.id.tv_submit));
        assertEquals("请输入图片描述", toast());
        RecyclerView photos = next.findViewById(R.id.rv_repair_photo);
        for (int i = 0; i < 3; i++) {
            type(row(photos, i).findViewById(R.id.et_text), "更换后" + i);
        }
        click(next.findViewById(R.id.tv_submit));
        waitForToast("操作成功");
        // The order now has status "5", and page 5 of the orders tab lists it.
        assertEquals("5", server().orderStatus(id));

        OrderDetailActivity done = openFromOrders(main, 5, 0, OrderDetailActivity.class);
        RecyclerView shopPhotos = done.findViewById(R.id.rv_repair_photo);
        // The finished order's detail lists the three shop photos with their descriptions in
        // upload order.
        waitFor(() -> shopPhotos.getAdapter().getItemCount() == 3);
        assertEquals("更换后2", text(row(shopPhotos, 2), R.id.et_text));
    }
}
