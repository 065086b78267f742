/*
 * Checks the paging of the list demo screen against its adapter. A pull-to-refresh loads a first
 * page of fifteen rows and stops the spinner. Scrolling to the last row loads five more. A later
 * refresh replaces the data instead of adding to it.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.pull;
import static com.obravik.maintzzcf.StandIn.scroll;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obravik.maintzzcf.adapter.TestListPhotoAdapter;
import com.obravik.maintzzcf.ui.main.view.TestListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.StandInApp;

/** The list demo screen fills on refresh and grows on load more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class TestListViewTest {
    @Test
    public void refreshFillsFifteenRowsAndLoadMoreAddsFive() {
        TestListView screen = Robolectric.buildActivity(TestListView.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        TestListPhotoAdapter adapter = (TestListPhotoAdapter) list.getAdapter();
        // Right after setup the adapter holds no rows, so the fifteen counted below come from the
        // refresh alone.
        assertEquals(0, adapter.getData().size());

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeLayout);
        pull(swipe);
        // Advances the main looper by 200 ms, so work that the refresh posts within that span has
        // run before the rows and the spinner are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(15, adapter.getData().size());
        assertFalse(swipe.isRefreshing());

        // scrolled to the end, the list asks for more
        scroll(list, adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polled instead of asserted once: the second page adds five rows to the first fifteen,
        // giving 20.
        waitFor(() -> adapter.getData().size() == 20);

        // a refresh starts again from fifteen
        pull(swipe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Fifteen again, not 20 or 35: a refresh throws away the loaded pages and starts over from
        // the first one.
        assertEquals(15, adapter.getData().size());
    }
}
