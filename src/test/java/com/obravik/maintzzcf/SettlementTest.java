/*
 * Checks the settlement screen that home shortcut 2 opens. Its first page lists orders waiting for
 * settlement, and its second tab lists the settlements made. repaired and finished move an order
 * through the backend workflow step by step, with the repair finish going through the app's own
 * request path. The first test traces each total into the waiting row, the settlement row and its
 * detail dialog. The second pages both lists past 20 and pulls each back to page 1.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.post;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.scroll;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.shortcut;
import static com.obravik.maintzzcf.StandIn.text;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.tabs.TabLayout;
import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.settlement.view.BillSettlementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.StandInApp;

/** The home shortcut 维保结算, finished orders waiting for settlement and the settlements made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettlementTest {
    /**
     * One fixed enterTime, today at 09:00, which rows and dialog lines must show as given.
     */
    private static final String DAY = LocalDate.now() + " 09:00:00";

    /** Submitted, approved, repaired (the app's finish request) and through the final inspection. */
    private static String repaired(String json) {
        // The order is opened as submitted (taskStatus "3") so that the backend can approve it
        // next.
        String id = openOrder("3", json);
        server().approveOrder(id);
        // The repair finish is sent only after approval, in the order the workflow needs.
        post(URLs.INSTANCE.getREPAIR_FINISH(), Collections.singletonMap("id", id));
        return id;
    }

    private static String finished(String json) {
        String id = repaired(json);
        // Inspection and then collection; the test shows that an order only waits for settlement
        // after both.
        server().passInspection(id);
        server().collectVehicle(id);
        return id;
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    @Test
    public void shortcutShowsWaitingOrdersSettlementsAndTheirOrders() {
        MainActivity main = loggedIn();
        // a: 80×1 labour + 168 material = 248.00.
        String a = finished("{vehicleId:'101',maintainType:'2',enterTime:'" + DAY + "',"
                + "maintainItemList:[{typeName:'更换机油',price:'80.00',workHour:'1'}],"
                + "maintainMaterialList:[{materialName:'机油',materialQuantity:'1',singlePrice:'168.00'}]}");
        // b: 80×2 + 220 + otherFee 20 = 400.00.
        String b = finished("{vehicleId:'102',maintainType:'1',enterTime:'" + DAY + "',"
                + "repairItemList:[{typeName:'更换刹车片',price:'80.00',workHour:'2'}],"
                + "repairMaterialList:[{materialName:'刹车片（前）',materialQuantity:'1',singlePrice:'220.00'}],"
                + "otherFee:'20'}");
        finished("{vehicleId:'103',maintainType:'2',enterTime:'" + DAY + "',"
                + "maintainItemList:[{typeName:'四轮定位',price:'120.00',workHour:'1'}]}");
        // Only repaired, never inspected or collected, so this order never appears as waiting.
        repaired("{vehicleId:'101',maintainType:'1',enterTime:'" + DAY + "',otherFee:'50'}");
        // One settlement holding a and b: 248 + 400 = 648.00.
        server().settle(a, b);

        BillSettlementActivity screen = shortcut(main, 2, BillSettlementActivity.class);
        RecyclerView waiting = screen.findViewById(R.id.rv_wait);
        // Only vehicle 103's order waits: a and b are settled, and the last order was not
        // collected.
        waitFor(() -> adapter(waiting).getData().size() == 1);
        assertEquals("浙B24680", text(waiting, 0, R.id.tv_vehicle));
        assertEquals("保养", text(waiting, 0, R.id.tv_type));
        assertEquals("¥120.00", text(waiting, 0, R.id.tv_total));
        assertEquals(DAY, text(waiting, 0, R.id.tv_enter_time));

        click(((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).view);
        RecyclerView settled = screen.findViewById(R.id.rv_already);
        waitFor(() -> adapter(settled).getData().size() == 1);
        String number = text(settled, 0, R.id.tv_settlement_num);
        // Settlement numbers are generated, so the test checks JS followed by 12 digits and reuses
        // the value for the dialog title.
        assertTrue(number, number.matches("JS\\d{12}"));
        assertEquals("工单数：2", text(settled, 0, R.id.tv_order_num));
        assertEquals("¥648.00", text(settled, 0, R.id.tv_settlement_fee));

        // Tapping a settlement row opens an AlertDialog listing its orders.
        click(settled.findViewHolderForAdapterPosition(0).itemView);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("结算明细 " + number, ((TextView) detail.findViewById(R.id.alertTitle)).getText().toString());
        ListAdapter orders = detail.getListView().getAdapter();
        assertEquals(2, orders.getCount());
        String first = orders.getItem(0).toString();
        // Each item is the order number (WB followed by 12 digits), the plate and the type, then a
        // newline, the enterTime and the total, with parts separated by two spaces.
        assertTrue(first, first.matches("WB\\d{12}  浙A12345  保养\n" + DAY + "  ¥248.00"));
        String second = orders.getItem(1).toString();
        assertTrue(second, second.matches("WB\\d{12}  浙A67890  维修\n" + DAY + "  ¥400.00"));
    }

    @Test
    public void bothPagesLoadMoreUntilAShortPageAndRefreshFromPageOne() {
        MainActivity main = loggedIn();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            // otherFee 1..21, so each total equals its fee and 21 is one more than a page.
            ids.add(finished("{vehicleId:'102',maintainType:'2',enterTime:'" + DAY + "',otherFee:'" + i + "'}"));
        }
        BillSettlementActivity screen = shortcut(main, 2, BillSettlementActivity.class);
        RecyclerView waiting = screen.findViewById(R.id.rv_wait);
        waitFor(() -> adapter(waiting).getData().size() == 20);
        scroll(waiting, adapter(waiting).getItemCount() - 1);
        waitFor(() -> adapter(waiting).getData().size() == 21);
        // The first order finished comes last, on page 2.
        assertEquals("¥1.00", text(waiting, 20, R.id.tv_total));
        waitFor(() -> adapter(waiting).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);

        // the back office settles each order on its own: pulling down empties the waiting page
        for (String id : ids) {
            // Each settlement holds one order, so there are 21 settlement rows, each worth that
            // order's fee.
            server().settle(id);
        }
        pull(screen.findViewById(R.id.swipe_wait));
        // The reload returns an empty page, since every waiting order is now settled.
        waitFor(() -> adapter(waiting).getData().isEmpty());

        click(((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).view);
        RecyclerView settled = screen.findViewById(R.id.rv_already);
        waitFor(() -> adapter(settled).getData().size() == 20);
        // The newest settlement is on top, with the order whose fee was 21.
        assertEquals("¥21.00", text(settled, 0, R.id.tv_settlement_fee));
        scroll(settled, adapter(settled).getItemCount() - 1);
        waitFor(() -> adapter(settled).getData().size() == 21);
        assertEquals("¥1.00", text(settled, 20, R.id.tv_settlement_fee));
        waitFor(() -> adapter(settled).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        pull(screen.findViewById(R.id.swipe_already));
        // The pull brings back page 1 only: 20 rows again, with load more reopened (Complete).
        waitFor(() -> adapter(settled).getData().size() == 20
                && adapter(settled).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Complete);
    }
}
