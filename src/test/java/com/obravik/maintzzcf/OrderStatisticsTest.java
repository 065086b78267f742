/*
 * Checks the order statistics screen that home shortcut 1 opens against orders opened at the
 * backend through StandIn. The first test opens four orders on chosen days and scraps one. It then
 * traces each fee into the day card, the month card, the per-vehicle totals and the log tab. The
 * second test fills the log tab past one page of 20, follows load more to its end, and pulls down
 * to go back to page 1. Lists fill from requests answered off the main thread, so checks wait for
 * the data before reading rows.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.post;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.scroll;
import static com.obravik.maintzzcf.StandIn.shortcut;
import static com.obravik.maintzzcf.StandIn.text;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.obravik.maintzzcf.bean.LogInfoListBean;
import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.statistics.view.OrderStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Collections;

import backend.StandInApp;

/** The home shortcut 单据统计 shows figures the stand-in computes from the orders sent to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OrderStatisticsTest {
    /**
     * LocalDate.toString gives yyyy-MM-dd, the same form the day header shows and the enterTime
     * strings below start with.
     */
    private static final String TODAY = LocalDate.now().toString();

    @Test
    public void shortcutShowsDayMonthVehicleAndOrderFigures() {
        MainActivity main = loggedIn();
        LocalDate now = LocalDate.now();
        // otherDay always falls in this month but never today: yesterday, or tomorrow when today
        // is the 1st (on the 1st it is the 2nd). This keeps the 维修 order in the month card and out
        // of the day card.
        String otherDay = (now.getDayOfMonth() == 1 ? now.plusDays(1) : now.minusDays(1)) + " 10:00:00";
        // The previous month, so this 保养 order shows in the vehicle totals and the log but in
        // neither card.
        String lastMonth = now.minusMonths(1) + " 08:30:00";
        // 维保 today: items 120 + 80, material 168, fees 30 + 12.5 → 410.50
        openOrder("3", "{vehicleId:'101',maintainType:'3',enterTime:'" + TODAY + " 09:00:00',"
                + "maintainItemList:[{typeName:'更换机油',price:'80.00',workHour:'1.5'}],"
                + "maintainMaterialList:[{materialName:'机油',materialQuantity:'1',singlePrice:'168.00'}],"
                + "repairItemList:[{typeName:'更换刹车片',price:'80.00',workHour:'1'}],examFee:'30',otherFee:'12.5'}");
        // 维修 on another day this month: 600 + 96 + 150 → 846.00
        openOrder("3", "{vehicleId:'101',maintainType:'1',enterTime:'" + otherDay + "',"
                + "repairItemList:[{typeName:'发动机检修',price:'300.00',workHour:'2'}],"
                + "repairMaterialList:[{materialName:'刹车油',materialQuantity:'2',singlePrice:'48.00'}],"
                + "dragVehFee:'150'}");
        // 保养 last month: 120.00
        openOrder("3", "{vehicleId:'102',maintainType:'2',enterTime:'" + lastMonth + "',"
                + "maintainItemList:[{typeName:'四轮定位',price:'120.00',workHour:'1'}]}");
        // saved today, then scrapped: counts nowhere, nor does the seeded request
        String scrapped = openOrder("2", "{vehicleId:'103',maintainType:'2',enterTime:'" + TODAY + " 11:00:00',"
                + "maintainItemList:[{typeName:'底盘润滑',price:'60.00',workHour:'1'}]}");
        // The scrap goes through the app's own request path with the id openOrder returned, and
        // that order must then drop out of every figure below.
        post(URLs.INSTANCE.getMAINTAIN_LOG_SCRAP(), Collections.singletonMap("id", scrapped));

        // Position 1 of the home shortcuts opens this screen; shortcut waits for the row to exist
        // and for the started activity.
        OrderStatisticsActivity screen = shortcut(main, 1, OrderStatisticsActivity.class);
        TextView day = screen.findViewById(R.id.tv_day_info);
        TextView month = screen.findViewById(R.id.tv_month_info);
        // Both cards fill from an answer that arrives on another thread, so waitFor keeps idling
        // the looper until both have text.
        waitFor(() -> day.length() > 0 && month.length() > 0);
        assertEquals("今日 " + TODAY, ((TextView) screen.findViewById(R.id.tv_day_date)).getText().toString());
        // Day card: one order, 410.50 = labour 200.00 (80×1.5 + 80×1) + material 168.00 + extra
        // 42.50 (examFee 30 + otherFee 12.5).
        assertEquals("工单数 1，合计 ¥410.50\n工时费200.00，材料费168.00，附加费42.50", day.getText().toString());
        // The month card adds the 维修 order: 410.50 + 846.00 = 1256.50, with labour 200 + 600,
        // material 168 + 96 (2×48) and extra 42.50 + 150 (dragVehFee).
        assertEquals("工单数 2，合计 ¥1256.50\n工时费800.00，材料费264.00，附加费192.50", month.getText().toString());

        RecyclerView totals = screen.findViewById(R.id.rv_total);
        // Only vehicles 101 and 102 have unscrapped orders, so there are two rows; 103's only
        // order was scrapped.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) totals.getAdapter()).getData().size() == 2);
        // Vehicle 101's latest time is the later of its two enterTimes. Same-format strings
        // compare in date order, so this is tomorrow's otherDay on the 1st and today's 09:00
        // otherwise.
        String latest = otherDay.compareTo(TODAY + " 09:00:00") > 0 ? otherDay : TODAY + " 09:00:00";
        assertEquals("HW01(浙A12345)", text(totals, 0, R.id.tv_vehicle));
        assertEquals("2", text(totals, 0, R.id.tv_order_num));
        assertEquals("¥1256.50", text(totals, 0, R.id.tv_total));
        assertEquals("工时费800.00，材料费264.00，附加费192.50", text(totals, 0, R.id.tv_fee));
        assertEquals(latest, text(totals, 0, R.id.tv_latest_time));
        assertEquals("HW02(浙A67890)", text(totals, 1, R.id.tv_vehicle));
        // Vehicle 102 has only the last-month order, so its row counts it even though the month
        // card did not.
        assertEquals("工时费120.00，材料费0.00，附加费0.00", text(totals, 1, R.id.tv_fee));
        assertEquals(lastMonth, text(totals, 1, R.id.tv_latest_time));

        click(screen.findViewById(R.id.tv_tab_log));
        RecyclerView log = screen.findViewById(R.id.rv_log);
        // The log holds the three unscrapped orders; the seeded request is not among them.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) log.getAdapter()).getData().size() == 3);
        // Rows run newest-opened first, not by enterTime: the last-month order was opened last and
        // is on top.
        assertEquals("浙A67890", text(log, 0, R.id.tv_vehicle));
        assertEquals("保养", text(log, 0, R.id.tv_type));
        assertEquals("¥120.00", text(log, 0, R.id.tv_total));
        assertEquals(lastMonth, text(log, 0, R.id.tv_enter_time));
        assertEquals("维修", text(log, 1, R.id.tv_type));
        assertEquals("¥846.00", text(log, 1, R.id.tv_total));
        assertEquals("维保", text(log, 2, R.id.tv_type));
        assertEquals("¥410.50", text(log, 2, R.id.tv_total));
    }

    @Test
    public void orderListLoadsMoreUntilAShortPageAndRefreshesFromPageOne() {
        MainActivity main = loggedIn();
        String order = "{vehicleId:'102',maintainType:'2',enterTime:'" + TODAY + " 08:00:00',otherFee:'";
        String oldest = openOrder("3", order + "1'}");
        // Twenty more orders with otherFee 2..21 make 21 in all, one more than a page of 20. Only
        // otherFee differs, so each total equals its fee.
        for (int i = 2; i <= 21; i++) {
            openOrder("3", order + i + "'}");
        }
        OrderStatisticsActivity screen = shortcut(main, 1, OrderStatisticsActivity.class);
        click(screen.findViewById(R.id.tv_tab_log));
        RecyclerView log = screen.findViewById(R.id.rv_log);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<LogInfoListBean.RowsBean, ?> adapter =
                (BaseQuickAdapter<LogInfoListBean.RowsBean, ?>) log.getAdapter();
        // The first page holds 20 rows, with the newest (¥21.00) on top.
        waitFor(() -> adapter.getData().size() == 20);
        assertEquals("¥21.00", text(log, 0, R.id.tv_total));

        // scrolling to the end asks for page 2, which holds only the oldest order and ends the list
        scroll(log, adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 21);
        // Page 2 holds only the first order opened, checked by the id openOrder returned.
        assertEquals(oldest, adapter.getData().get(20).getId());
        // End appears because page 2 came back shorter than 20, so the list stops asking for more.
        waitFor(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);

        // a new order, then pulling down: page 1 again, the new order on top, load more open again
        openOrder("3", "{vehicleId:'101',maintainType:'1',enterTime:'" + TODAY + " 12:00:00',otherFee:'99'}");
        pull(screen.findViewById(R.id.swipe_log));
        // The pull reloads page 1 only: 20 rows again, with the new order on top. Its totalFee
        // bean field is "99.00", without the ¥ of the row text. Both conditions are needed because
        // the old rows stay until the answer arrives.
        waitFor(() -> adapter.getData().size() == 20 && "99.00".equals(adapter.getData().get(0).getTotalFee()));
        // Complete, not End, means load more is open again after the refresh.
        assertEquals(LoadMoreStatus.Complete, adapter.getLoadMoreModule().getLoadMoreStatus());
    }
}
