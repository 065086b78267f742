/*
 * Drives the orders tab of the main screen (radio1) through its six status pages. Each page is a
 * child fragment of NewOrderFragment, found by its "index" argument. Helpers find a page's list,
 * read order ids from its adapter, read a tab's badge from the top bar, and click rows after
 * scrolling them into view. The tests cover which orders each status lists and where tapping them
 * leads, paging by 20 with refresh and load more, and a push extra "key1" naming a tab title. That
 * push is checked both at launch and when it reaches a running activity through newIntent.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.HomeTabTest.order;
import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.scroll;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obravik.maintzzcf.bean.MaintListBean;
import com.obravik.maintzzcf.ui.main.fragment.NewOrderFragment;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.view.ApplyOrderActivity;
import com.obravik.maintzzcf.ui.order.view.OrderDetailActivity;
import com.obravik.maintzzcf.utils.eventbus.EventBusCode;
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;
import backend.StandInApp;

/** The orders tab, its six status tabs with their counts, and a push that opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class OrdersTabTest {

    /**
     * Scans the child fragments for the one whose "index" argument equals tab. The -1 default
     * means a fragment without that argument never matches, and when nothing matches the test
     * fails instead of getting null.
     */
    static Fragment page(NewOrderFragment orders, int tab) {
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("index", -1) == tab) {
                return f;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    static RecyclerView list(NewOrderFragment orders, int tab) {
        // requireView throws if the page's view has not been created yet, for example for a page
        // the ViewPager has not built.
        return page(orders, tab).requireView().findViewById(R.id.rv_list);
    }

    /** The ids of the orders the tab lists, as its adapter holds them. */
    static List<String> rows(NewOrderFragment orders, int tab) {
        List<String> numbers = new ArrayList<>();
        // Each row is cast to MaintListBean.RowsBean, so a list holding any other bean fails here
        // with a ClassCastException.
        for (Object row : ((BaseQuickAdapter<?, ?>) list(orders, tab).getAdapter()).getData()) {
            numbers.add(((MaintListBean.RowsBean) row).getId());
        }
        return numbers;
    }

    /** The row at a position, scrolled to as a user would. */
    static View row(RecyclerView list, int position) {
        scroll(list, position);
        // Idling 100 ms on the shadowed clock lets the layout after the scroll finish. If the row
        // is still not laid out, the holder is null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView topBar(NewOrderFragment orders) {
        // This list is the row of status tabs; its positions 0 to 5 line up with the titles and
        // with the ViewPager pages.
        return orders.requireView().findViewById(R.id.commonRecyclerView);
    }

    /** The badge of a status tab, "" when hidden. */
    private static String badge(NewOrderFragment orders, int tab) {
        View badge = row(topBar(orders), tab).findViewById(R.id.redPointTextView);
        // A hidden badge reads as "", so assertEquals can check both a count and its absence.
        return badge.getVisibility() == View.VISIBLE
                ? ((TextView) badge.findViewById(R.id.textView)).getText().toString() : "";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void openTab(NewOrderFragment orders, int tab) {
        click(row(topBar(orders), tab));
        // Clicking a status tab must move the ViewPager to the same index.
        assertEquals(tab, ((ViewPager) orders.requireView().findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static Intent tapRow(MainActivity main, NewOrderFragment orders, int tab, int position) {
        click(row(list(orders, tab), position));
        // getNextStartedActivity consumes the intent it returns and gives null if the click
        // started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void statusTabsListTheirOrdersAndOpenThem() {
        MainActivity main = loggedIn();
        click(main.findViewById(R.id.radio1));
        NewOrderFragment orders = HomeTabTest.fragment(main, NewOrderFragment.class);
        String[] titles = {"待开单", "待提交", "维修中", "已驳回", "已废弃", "全部"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(topBar(orders), i), R.id.textView));
        }
        // At the start the seeded request is the only order, waiting in 待开单.
        waitFor(() -> rows(orders, 0).size() == 1);
        assertEquals("1", badge(orders, 0));
        assertEquals("", badge(orders, 1));
        View request = row(list(orders, 0), 0);
        assertEquals("待开单", text(request, R.id.tv_status));
        assertEquals("车辆：浙A12345", text(request, R.id.tv_license));
        assertEquals("送修人：王建国", text(request, R.id.tv_apply_user));
        // Tapping a 待开单 row opens the apply screen for that request.
        Intent apply = tapRow(main, orders, 0, 0);
        assertEquals(ApplyOrderActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(BackendStandIn.REQUEST_ID, apply.getStringExtra("id"));

        // the request is kept as an order, a new one submitted, and the order screens post EVENT_ORDER_REFRESH
        openOrder("2", "{\"id\":\"" + BackendStandIn.REQUEST_ID + "\",\"vehicleId\":\""
                + BackendStandIn.VEHICLE_ID + "\",\"maintainType\":\"1\"}");
        String submitted = order(BackendStandIn.VEHICLE3_ID, "3", "40.00");
        // The event is posted by hand here, and the fragment answers it by reloading its counts
        // and lists.
        EventBusUtil.INSTANCE.post(EventBusCode.EVENT_ORDER_REFRESH);
        waitFor(() -> "1".equals(badge(orders, 1)));
        assertEquals("", badge(orders, 0));
        // 维修中 stays hidden even though a submitted order exists, because that order shows as 待审核.
        assertEquals("", badge(orders, 2));
        waitFor(() -> rows(orders, 0).isEmpty());

        openTab(orders, 1);
        waitFor(() -> rows(orders, 1).size() == 1);
        assertEquals(BackendStandIn.REQUEST_ID, rows(orders, 1).get(0));
        assertEquals("待提交", text(row(list(orders, 1), 0), R.id.tv_status));
        Intent detail = tapRow(main, orders, 1, 0);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BackendStandIn.REQUEST_ID, detail.getStringExtra("id"));
        // The saved order opens the detail screen with logType "1" next to its id.
        assertEquals("1", detail.getStringExtra("logType"));

        openTab(orders, 5);
        waitFor(() -> rows(orders, 5).size() == 2);
        // 全部 holds both orders, the one submitted last on top.
        assertEquals(submitted, rows(orders, 5).get(0));
        assertEquals("待审核", text(row(list(orders, 5), 0), R.id.tv_status));
    }

    @Test
    public void refreshAndLoadMorePageThroughTheStatus() {
        MainActivity main = loggedIn();
        // Twenty-four requests plus the seeded one make 25, more than a page of 20.
        for (int i = 0; i < 24; i++) {
            server().addRequest(BackendStandIn.VEHICLE3_ID, "1", "报修" + i);
        }
        click(main.findViewById(R.id.radio1));
        NewOrderFragment orders = HomeTabTest.fragment(main, NewOrderFragment.class);
        waitFor(() -> rows(orders, 0).size() == 20);
        String newest = server().addRequest(BackendStandIn.VEHICLE2_ID, "1", "轮胎漏气");
        pull(page(orders, 0).requireView().findViewById(R.id.swipe_layout));
        // The pull reloads page 1: the newest request is on top and the page is still 20 rows.
        waitFor(() -> rows(orders, 0).get(0).equals(newest));
        assertEquals(20, rows(orders, 0).size());

        RecyclerView list = list(orders, 0);
        scroll(list, list.getAdapter().getItemCount() - 1);
        // A second on the shadowed clock lets load more open, since BRVAH waits 50 ms after a page
        // is set before it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(orders, 0).size() == 26);
        // Page 2 brings the other 6 (26 = 20 + 6), and the seeded request, the oldest, comes last.
        assertEquals(BackendStandIn.REQUEST_ID, rows(orders, 0).get(25));
        // the last page was short: no more loads
        scroll(list, list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 2 was shorter than 20, so the second scroll to the end asks for nothing and the
        // count stays 26.
        assertEquals(26, rows(orders, 0).size());

        openTab(orders, 4);
        waitFor(() -> list(orders, 4).getAdapter().getItemCount() == 1);
        // 已废弃 holds no orders: the adapter counts one item, yet its data is empty, so that item is
        // not an order.
        assertEquals(0, rows(orders, 4).size());
    }

    @Test
    public void aPushOpensTheTabItNames() {
        loggedIn();
        String rejected = order(BackendStandIn.VEHICLE_ID, "3", "12.00");
        // The backend rejects this order with a reason, which puts it under 已驳回.
        server().rejectOrder(rejected, "照片不清晰");
        // taskStatus "2" saves this order without submitting it, so it belongs to 待提交.
        String kept = order(BackendStandIn.VEHICLE2_ID, "2", "5.00");

        // key1 carries a tab title, not an index; 已驳回 has to resolve to page 3.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key1", "已驳回");
        // setup takes the activity through create, start and resume with the push as its launch
        // intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity main = controller.get();
        NewOrderFragment orders = HomeTabTest.fragment(main, NewOrderFragment.class);
        assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
        assertFalse(orders.isHidden());
        waitFor(() -> rows(orders, 3).size() == 1);
        assertEquals(rejected, rows(orders, 3).get(0));
        assertEquals(3, ((ViewPager) orders.requireView().findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(row(topBar(orders), 3).isSelected());

        // the app is running when the next push comes
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("key1", "待提交"));
        waitFor(() -> rows(orders, 1).size() == 1);
        assertEquals(kept, rows(orders, 1).get(0));
        assertEquals(1, ((ViewPager) orders.requireView().findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(row(topBar(orders), 1).isSelected());
    }
}
