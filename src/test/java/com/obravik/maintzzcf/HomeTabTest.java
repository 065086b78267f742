/*
 * Checks the home tab of the logged-in main screen. Its overview counts and daily and monthly
 * figures are recomputed from orders opened through the backend when the list is pulled. Its
 * shortcut row starts other screens, and its overview tiles switch to the orders tab at a given
 * page. Each test starts with HomeFragment found among MainActivity's fragments and the overview
 * already loaded. Values are read from the tile rows by their names through tile.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.openOrder;
import static com.obravik.maintzzcf.StandIn.post;
import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.main.fragment.HomeFragment;
import com.obravik.maintzzcf.ui.main.fragment.NewOrderFragment;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity;
import com.obravik.maintzzcf.ui.service.view.ServiceProjectActivity;
import com.obravik.maintzzcf.ui.settlement.view.BillSettlementActivity;
import com.obravik.maintzzcf.ui.statistics.view.OrderStatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import backend.BackendStandIn;
import backend.StandInApp;

/** The home tab's overview and figures, its shortcuts and its tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class HomeTabTest {
    private MainActivity main;
    private Fragment home;

    /**
     * Setup waits until the overview counts the one seeded request, so every test starts from
     * loaded numbers.
     */
    @Before
    public void open() {
        main = loggedIn();
        home = fragment(main, HomeFragment.class);
        waitFor(() -> "1".equals(tile(R.id.rv_overview, "待开单")));
    }

    /**
     * Finds an added fragment of the given class, and fails the test instead of returning null
     * when there is none.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in MainActivity");
    }

    /** Opens an order for a vehicle, entered now with one fee, as the order screens send it. */
    static String order(String vehicleId, String taskStatus, String fee) {
        // The current time is used so that the order falls into both the daily and the monthly
        // figures.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The JSON body is built by joining strings, so the arguments must not contain quotes.
        return openOrder(taskStatus, "{\"vehicleId\":\"" + vehicleId + "\",\"maintainType\":\"1\",\"enterTime\":\""
                + now + "\",\"otherFee\":\"" + fee + "\"}");
    }

    /** The value shown on the tile or figure with this name. */
    private String tile(int list, String name) {
        // Only attached rows are searched, so a tile scrolled out of view counts as missing.
        RecyclerView rv = home.requireView().findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_value)).getText().toString();
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void overviewAndFiguresComeFromTheOrdersAndPullAsksAgain() {
        assertEquals("0", tile(R.id.rv_overview, "待提交"));
        assertEquals("0", tile(R.id.rv_data, "今日工单"));
        assertEquals("0.00", tile(R.id.rv_data, "本月工单额"));

        // There are four orders on three vehicles, and their fees 150.00 + 80.50 + 20.00 + 9.50
        // add up to 260.00, the amount expected below for both today and the month.
        order(BackendStandIn.VEHICLE_ID, "3", "150.00");
        order(BackendStandIn.VEHICLE_ID, "2", "80.50");
        String approved = order(BackendStandIn.VEHICLE3_ID, "3", "20.00");
        server().approveOrder(approved);
        // The added request takes the 待开单 count from one to two and is not among the four orders
        // counted below.
        server().addRequest(BackendStandIn.VEHICLE2_ID, "2", "更换机油");
        // repaired and through the final inspection, the vehicle waits to be collected
        String inspected = order(BackendStandIn.VEHICLE2_ID, "3", "9.50");
        server().approveOrder(inspected);
        // The repair is finished through the same URL the app uses, and only then is the
        // inspection passed.
        post(URLs.INSTANCE.getREPAIR_FINISH(), Collections.singletonMap("id", inspected));
        server().passInspection(inspected);

        // Nothing above updates the screen; only the pull makes the tab ask again, and its refresh
        // indicator must have stopped afterwards.
        pull(home.requireView().findViewById(R.id.swipe_layout));
        waitFor(() -> "2".equals(tile(R.id.rv_overview, "待开单")));
        assertEquals("1", tile(R.id.rv_overview, "待提交"));
        assertEquals("1", tile(R.id.rv_overview, "待审批"));
        assertEquals("1", tile(R.id.rv_overview, "维修中"));
        assertEquals("0", tile(R.id.rv_overview, "待总检"));
        assertEquals("1", tile(R.id.rv_overview, "待接车"));
        waitFor(() -> "4".equals(tile(R.id.rv_data, "今日工单")));
        assertEquals("4", tile(R.id.rv_data, "本月工单"));
        // The four orders came from three vehicles, so the arrival figures read 3 while the order
        // counts read 4.
        assertEquals("3", tile(R.id.rv_data, "今日到店"));
        assertEquals("3", tile(R.id.rv_data, "本月到店"));
        assertEquals("260.00", tile(R.id.rv_data, "今日工单额"));
        assertEquals("260.00", tile(R.id.rv_data, "本月工单额"));
        assertFalse(((SwipeRefreshLayout) home.requireView().findViewById(R.id.swipe_layout)).isRefreshing());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        RecyclerView shortcuts = home.requireView().findViewById(R.id.rv_model);
        // Shortcut positions 0 to 3 must start these screens, in this order.
        Class<?>[] screens = {IssueOrderActivity.class, OrderStatisticsActivity.class,
                BillSettlementActivity.class, ServiceProjectActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(shortcuts.findViewHolderForAdapterPosition(i).itemView);
            // The intent from each click is taken as the next started activity and compared by
            // class name.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void tilesSwitchToTheOrderTabTheyName() {
        // One kept order gives the order tabs something to list.
        order(BackendStandIn.VEHICLE_ID, "2", "10.00");
        NewOrderFragment orders = fragment(main, NewOrderFragment.class);
        ViewPager pager = orders.requireView().findViewById(R.id.view_pager);
        String[] tiles = {"待提交", "维修中", "待审批", "待总检", "待接车", "待开单"};
        // These are the pages each tile must switch to, and the approval, final-inspection and
        // pickup tiles all land on page 5.
        int[] tabs = {1, 2, 5, 5, 5, 0};
        for (int i = 0; i < tiles.length; i++) {
            // Going back to the home tab hides the orders fragment before each tile is tried.
            click(main.findViewById(R.id.radio0));
            assertTrue(orders.isHidden());
            RecyclerView overview = home.requireView().findViewById(R.id.rv_overview);
            for (int p = 0; p < overview.getChildCount(); p++) {
                if (tiles[i].equals(((TextView) overview.getChildAt(p).findViewById(R.id.tv_name)).getText().toString())) {
                    // Each tile is matched by its name among the attached overview rows.
                    click(overview.getChildAt(p));
                }
            }
            assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
            assertTrue(home.isHidden());
            assertFalse(orders.isHidden());
            // The tile's name is the assertion message, so a failure names the tile that went to
            // the wrong page.
            assertEquals(tiles[i], tabs[i], pager.getCurrentItem());
        }
        // the tabs a tile opened list their orders: the kept one, and with it the seeded request
        waitFor(() -> OrdersTabTest.rows(orders, 1).size() == 1);
        waitFor(() -> OrdersTabTest.rows(orders, 5).size() == 2);
    }
}
