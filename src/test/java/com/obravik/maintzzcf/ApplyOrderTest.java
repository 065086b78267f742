/*
 * Drives a driver's repair request under Robolectric from the request screen to a saved order. The
 * request screen is opened from the main screen's orders tab, and its details, photo, reason
 * dialog and history link are checked. Applying opens the order-entry screens, which are filled in
 * and saved. The order's new status is then read from the backend through server().
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.IssueOrderTest.album;
import static com.obravik.maintzzcf.IssueOrderTest.openFromOrders;
import static com.obravik.maintzzcf.IssueOrderTest.row;
import static com.obravik.maintzzcf.IssueOrderTest.text;
import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.type;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.view.ApplyOrderActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderNextActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import backend.StandInApp;

/** A driver's request, shown and then opened as an order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ApplyOrderTest {

    @Test
    public void showsTheRequestAndOpensItAsAnOrder() throws Exception {
        MainActivity main = IssueOrderTest.start();
        ApplyOrderActivity apply = openFromOrders(main, 0, 0, ApplyOrderActivity.class);
        // The request's fields fill in after a load, so the licence is waited for before the other
        // fields are read.
        waitFor(() -> "浙A12345/ZB-001".equals(text(apply, R.id.tv_license)));
        assertEquals("王建国", text(apply, R.id.tv_submit_people));
        assertEquals("城东环卫项目", text(apply, R.id.tv_company));
        assertEquals("刹车异响，制动距离变长", text(apply, R.id.tv_repair_reason));
        RecyclerView photos = apply.findViewById(R.id.rv_photo);
        // The request carries one photo, shown as a single row whose label is read from et_text.
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("报修照片", text(row(photos, 0), R.id.et_text));

        // Tapping the reason opens a dialog that repeats the full reason under its own title.
        click(apply.findViewById(R.id.tv_repair_reason));
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals("维修原因", text(reason.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("刹车异响，制动距离变长", text(reason.getWindow().getDecorView(), R.id.tv_content));
        click(reason.findViewById(R.id.tv_close));
        // For this vehicle the history link shows only a toast and opens no screen.
        click(apply.findViewById(R.id.tv_history));
        waitForToast("该车辆无维保历史");

        click(apply.findViewById(R.id.tv_apply));
        IssueOrderActivity issue = next(apply, IssueOrderActivity.class);
        // The new order screen is tied to the request through its id extra.
        assertEquals(BackendStandIn.REQUEST_ID, issue.getIntent().getStringExtra("id"));
        waitFor(() -> "浙A12345/ZB-001".equals(text(issue, R.id.tv_edit_license)));
        // Licence, status (row 1 of the basic info) and type come from the request, and the
        // licence cannot be edited.
        assertEquals("待开单", text(row(issue.findViewById(R.id.rv_basic_info), 1), R.id.tv_value));
        assertEquals("维修", text(issue, R.id.tv_edit_type));
        assertEquals(false, issue.findViewById(R.id.tv_edit_license).isEnabled());
        // The mileage and one album photo in each of the three photo lists are entered before
        // moving on.
        type(issue.findViewById(R.id.et_edit_mile), "23000");
        album(issue, R.id.rv_photo0, 1);
        album(issue, R.id.rv_photo1, 1);
        album(issue, R.id.rv_photo2, 1);
        click(issue.findViewById(R.id.tv_next));
        IssueOrderNextActivity1 next = next(issue, IssueOrderNextActivity1.class);
        // The second step shows its ll_title2 section, and saving there is what changes the
        // request's status on the server.
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_title2).getVisibility());
        click(next.findViewById(R.id.tv_keep));
        waitForToast("保存成功");
        // the request became the shop's order, waiting to be submitted
        assertEquals("2", server().orderStatus(BackendStandIn.REQUEST_ID));
        // Once the order is saved, the request screen is finishing as well.
        waitFor(apply::isFinishing);
    }
}
