/*
 * Checks the summary screen reached from the order lists' footer. Four orders are created through
 * LoanLoader for one placer, and the last is moved to yesterday on the server. The today and
 * history tabs of HomeActivity each open a summary for their own day, and that summary's lines
 * total the quantities per supplier and food.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.mvp.ui.fragment.HistoryFragment;
import com.welvilin.food.mvp.ui.fragment.TodayFragment;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummaryActivityTest {

    /**
     * Builds the JSON that createLoan takes: one category holding one supplier with one food line.
     * Arguments are spliced in as they are, so they must not contain quote characters.
     */
    private static String order(String supplier, String mobile, String food, String value, String unit) {
        return "[{\"type_name\":\"蔬菜\",\"supplier_name\":\"" + supplier + "\",\"supplier_mobile\":\"" + mobile
                + "\",\"detail\":[{\"food_name\":\"" + food + "\",\"food_value\":\"" + value + "\",\"unit_name\":\""
                + unit + "\"}]}]";
    }

    /** Taps the list's summary footer and opens the summary it starts; returns its period and lines. */
    private static Set<String> summary(HomeActivity home, RecyclerView list, String period) {
        // The footer is the adapter's last item, hence count - 1.
        int count = list.getAdapter().getItemCount();
        Host.row(list, count - 1).findViewById(R.id.tv_summary).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, next).setup().get();
        // Both lists cover one day, so the same date stands on each side of the separator.
        assertEquals(period + " 至 " + period, ((TextView) summary.findViewById(R.id.tv_time)).getText().toString());
        RecyclerView lines = summary.findViewById(R.id.rv_list);
        Host.waitFor(() -> lines.getAdapter().getItemCount() > 0);
        // A TreeSet makes the comparison ignore the order in which lines are shown.
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) Host.row(lines, i).findViewById(R.id.tv_content)).getText().toString());
        }
        return shown;
    }

    @Test
    public void footerOpensThePeriodsTotalsPerSupplier() {
        StandInServer server = Host.server();
        server.register("13800000002", "老王", 2);
        int placerId = Host.logIn(server, "13800000001", 1).id;
        LoanLoader loans = new LoanLoader();
        // The first two orders share a supplier and food, 5 and 3 of the same unit, so the summary
        // must merge them into 8.
        Host.await(loans.createLoan(placerId, order("老王", "13800000002", "土豆", "5", "斤"), 0, 0));
        Host.await(loans.createLoan(placerId, order("老王", "13800000002", "土豆", "3", "斤"), 0, 0));
        Host.await(loans.createLoan(placerId, order("小李", "13800000009", "鸡蛋", "1", "箱"), 0, 0));
        Host.await(loans.createLoan(placerId, order("老王", "13800000002", "猪肉", "2", "斤"), 0, 0));
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Index 3 is the fourth order created. It is moved to one minute after yesterday's local
        // midnight, so it falls only in yesterday's range.
        server.orders().get(3).createdAt = yesterday.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 60;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_order).performClick();
        RecyclerView today = Host.fragment(home, TodayFragment.class).getView().findViewById(R.id.rv_list);
        // Four items are the three orders left on today plus the footer row.
        Host.waitFor(() -> today.getAdapter().getItemCount() == 4);
        assertEquals(new TreeSet<>(Arrays.asList("老王:土豆8斤", "小李:鸡蛋1箱")),
                summary(home, today, LocalDate.now().toString()));

        ((TabLayout) home.findViewById(R.id.tl_content)).getTabAt(1).select();
        RecyclerView history = Host.fragment(home, HistoryFragment.class).getView().findViewById(R.id.rv_list);
        // Two items: yesterday's single order plus the footer.
        Host.waitFor(() -> history.getAdapter().getItemCount() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("老王:猪肉2斤")), summary(home, history, yesterday.toString()));
    }
}
