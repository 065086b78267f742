/*
 * Checks the service item screen that home shortcut 3 opens against orders opened with item lines,
 * one of them only saved and one scrapped. For each item, the test traces the order count and the
 * labour fee from price × workHour. A pull then reloads the list after one more order that lists
 * the same item twice.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.post;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.shortcut;
import static com.obravik.maintzzcf.StandIn.text;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obravik.maintzzcf.bean.ServiceProjectBean;
import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.service.view.ServiceProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import backend.StandInApp;

/** The home shortcut 维保项目 lists each service item with its orders and labour fees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ServiceProjectTest {
    /**
     * Checks one row: the item name, the order count after its 工单数： label, and the fee after ¥.
     */
    private static void row(RecyclerView list, int position, String name, String orders, String fee) {
        assertEquals(name, text(list, position, R.id.tv_name));
        assertEquals("工单数：" + orders, text(list, position, R.id.tv_order_num));
        assertEquals("¥" + fee, text(list, position, R.id.tv_total));
    }

    @Test
    public void shortcutListsItemsFromTheOrdersAndPullingReloads() {
        MainActivity main = loggedIn();
        openOrder("3", "{vehicleId:'101',maintainType:'3',"
                + "maintainItemList:[{typeName:'更换机油',price:'80.00',workHour:'1'}],"
                + "repairItemList:[{typeName:'更换刹车片',price:'80.00',workHour:'2'}]}");
        openOrder("3", "{vehicleId:'102',maintainType:'1',"
                + "repairItemList:[{typeName:'更换刹车片',price:'80.00',workHour:'1.5'}]}");
        // This order is only saved (taskStatus "2"), yet its items still count.
        openOrder("2", "{vehicleId:'101',maintainType:'2',maintainItemList:["
                + "{typeName:'更换机油',price:'80.00',workHour:'1'},{typeName:'更换空气滤芯',price:'25.00',workHour:'1'}]}");
        // a scrapped order's items count nowhere
        String scrapped = openOrder("2", "{vehicleId:'103',maintainType:'2',"
                + "maintainItemList:[{typeName:'更换机油',price:'80.00',workHour:'3'}]}");
        // The scrapped order's 更换机油 line (80×3 = 240) must not reach the totals.
        post(URLs.INSTANCE.getMAINTAIN_LOG_SCRAP(), Collections.singletonMap("id", scrapped));

        ServiceProjectActivity screen = shortcut(main, 3, ServiceProjectActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<ServiceProjectBean, ?> adapter = (BaseQuickAdapter<ServiceProjectBean, ?>) list.getAdapter();
        // Three item names remain once the scrapped order is left out.
        waitFor(() -> adapter.getData().size() == 3);
        // 更换机油 appears in the first and third orders: 80×1 + 80×1 = 160.00.
        row(list, 0, "更换机油", "2", "160.00");
        // 更换刹车片 appears in two orders: 80×2 + 80×1.5 = 280.00.
        row(list, 1, "更换刹车片", "2", "280.00");
        row(list, 2, "更换空气滤芯", "1", "25.00");

        // one more order with the item on two lines: one order more, both lines' fees
        openOrder("3", "{vehicleId:'103',maintainType:'1',repairItemList:["
                + "{typeName:'更换刹车片',price:'80.00',workHour:'1'},{typeName:'更换刹车片',price:'80.00',workHour:'0.5'}]}");
        // The new order adds 80×1 + 80×0.5 = 120 but counts as one order: 3 orders and 280 + 120 =
        // 400.00.
        pull(screen.findViewById(R.id.swipe_layout));
        // The reload replaces the data, so the wait is on row 0 showing 3 orders, which is where
        // 更换刹车片 now sits.
        waitFor(() -> "3".equals(adapter.getData().get(0).getWorkOrderNum()));
        row(list, 0, "更换刹车片", "3", "400.00");
        row(list, 1, "更换机油", "2", "160.00");
    }
}
