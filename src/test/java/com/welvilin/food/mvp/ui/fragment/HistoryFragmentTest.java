/*
 * Checks that each range tab of the history list shows exactly the orders created in that range.
 * Five orders are created today and then moved back 1, 2, 6 and 40 days on the server. For each
 * tab, the expected set is computed from the server's records with half-open local-midnight
 * bounds. It is then compared with the pact numbers the adapter holds.
 */
package com.welvilin.food.mvp.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.mvp.ui.activity.HomeActivity;
import com.welvilin.food.mvp.ui.adapter.PullToRefreshAdapter;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Local midnight of the day as epoch seconds.
     */
    private static long at(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void eachRangeListsOnlyThatRangesOrders() {
        StandInServer server = Host.server();
        server.register("13800000002", "老王", 2);
        int placerId = Host.logIn(server, "13800000001", 1).id;
        LocalDate today = LocalDate.now();
        // today, yesterday, the day before, six days ago, forty days ago
        int[] daysBack = {0, 1, 2, 6, 40};
        for (int back : daysBack) {
            Host.await(new LoanLoader().createLoan(placerId, "[{\"type_name\":\"蔬菜\",\"supplier_name\":\"老王\","
                    + "\"supplier_mobile\":\"13800000002\",\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\"}]}]", 0, 0));
            List<StandInServer.OrderRec> all = server.orders();
            // Each new order is the last in the server's list, so it is moved right after
            // creation. Adding 60 seconds keeps it clear of the midnight boundary, and the today
            // order keeps its real time.
            if (back > 0) all.get(all.size() - 1).createdAt = at(today.minusDays(back)) + 60;
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_order).performClick();
        ((TabLayout) home.findViewById(R.id.tl_content)).getTabAt(1).select();
        HistoryFragment history = Host.fragment(home, HistoryFragment.class);
        RecyclerView list = history.getView().findViewById(R.id.rv_list);
        // with(DayOfWeek.MONDAY) stays inside the ISO Monday-to-Sunday week, so on a Sunday it
        // gives the previous Monday.
        LocalDate monday = today.with(DayOfWeek.MONDAY), first = today.withDayOfMonth(1);
        int[] tabs = {R.id.tv_yesterday, R.id.tv_before_yesterday, R.id.tv_week, R.id.tv_month};
        // Each pair is [start, end). For example, yesterday's tab takes orders at or after
        // yesterday's midnight and before today's.
        LocalDate[][] ranges = {{today.minusDays(1), today}, {today.minusDays(2), today.minusDays(1)},
                {monday, monday.plusDays(7)}, {first, first.plusMonths(1)}};
        for (int i = 0; i < tabs.length; i++) {
            Set<String> expected = new TreeSet<>();
            for (StandInServer.OrderRec o : server.orders()) {
                // The expected set is derived rather than fixed because the week and month
                // contents depend on today. For example, the order from six days ago is in this
                // week only when today is Sunday.
                if (o.createdAt >= at(ranges[i][0]) && o.createdAt < at(ranges[i][1])) expected.add(o.pactNumber);
            }
            int calls = server.calls().size();
            // The first tab is shown on opening. The others are clicked, and the test waits for a
            // new server call so the list is compared only after that tab's request has gone out.
            if (i > 0) {
                history.getView().findViewById(tabs[i]).performClick();
                Host.waitFor(() -> server.calls().size() > calls);
            }
            PullToRefreshAdapter adapter = (PullToRefreshAdapter) list.getAdapter();
            Host.waitFor(() -> {
                Set<String> shown = new TreeSet<>();
                // Reads items until getItem returns null past the end, collecting their pact
                // numbers.
                for (int k = 0; adapter.getItem(k) != null; k++) shown.add(adapter.getItem(k).pact_number);
                return shown.equals(expected);
            });
        }
    }
}
