/*
 * One Robolectric test follows an order from placement to TodayFragment's list: the supplier and
 * placer are registered, the placer gets a shop, logs in and places ORDER through LoanLoader, then
 * HomeActivity is opened on the orders tab. The first row must show the order number, shop,
 * placer, time, a status naming the supplier, and one content line per category. A second order
 * shows up only after the swipe-refresh listener runs. Detaching and attaching OrderFragment then
 * checks that its pager pages, TodayFragment among them, show again in the rebuilt view.
 */
package com.welvilin.food.mvp.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.ui.activity.HomeActivity;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TodayFragmentTest {

    /**
     * Two categories with the same supplier mobile: the first has two foods and the second one,
     * each food row rendered as name, value and unit, for example 土豆 + 5 + 斤 gives 土豆5斤.
     */
    private static final String ORDER = "[{\"type_name\":\"蔬菜\",\"type_id\":\"1\",\"supplier_name\":\"老王\","
            + "\"supplier_mobile\":\"13800000002\",\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"},"
            + "{\"food_name\":\"葱\",\"food_value\":\"2\",\"unit_name\":\"把\"}]},{\"type_name\":\"肉类\",\"type_id\":\"2\","
            + "\"supplier_name\":\"老王\",\"supplier_mobile\":\"13800000002\",\"detail\":[{\"food_name\":\"猪肉\","
            + "\"food_value\":\"3\",\"unit_name\":\"斤\"}]}]";

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void todayShowsTheDaysOrdersAndPullingDownReloads() {
        StandInServer server = Host.server();
        // The supplier mobile in ORDER matches this registration with role 2, and the status line
        // names this user.
        server.register("13800000002", "老王", 2);
        int placerId = server.register("13800000001", "张三", 1).id;
        // The shop belongs to the placer's id; Host.await blocks until the loader's call has
        // finished.
        Host.await(new ShopLoader().shopCreate("川味馆", placerId, 0));
        Host.logIn(server, "13800000001", 1);
        Host.await(new LoanLoader().createLoan(placerId, ORDER, 0, 0));
        // The only order so far; its pact number and creation time are what the row must show.
        StandInServer.OrderRec order = server.orders().get(0);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_order).performClick();
        TodayFragment today = Host.fragment(home, TodayFragment.class);
        RecyclerView list = today.getView().findViewById(R.id.rv_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2); // the order and the summary footer
        View row = Host.row(list, 0);
        assertEquals(order.pactNumber, text(row, R.id.tv_number));
        assertEquals("川味馆", text(row, R.id.tv_shop));
        assertEquals("下单人：张三", text(row, R.id.tv_place));
        assertEquals("时间：" + DateFormatUtil.getTime(order.createdAt), text(row, R.id.tv_time));
        // An order not yet confirmed names its supplier and is drawn in text_blue.
        assertEquals("等待 老王 确认", text(row, R.id.tv_status));
        assertEquals(home.getResources().getColor(R.color.text_blue),
                ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        ViewGroup content = row.findViewById(R.id.rl_content);
        assertEquals(2, content.getChildCount());
        assertEquals("蔬菜", text(content.getChildAt(0), R.id.tv_cateogry));
        // Foods of one category are joined with 、 in ORDER's order: 土豆5斤 then 葱2把.
        assertEquals("土豆5斤、葱2把", text(content.getChildAt(0), R.id.tv_content));
        assertEquals("肉类", text(content.getChildAt(1), R.id.tv_cateogry));
        assertEquals("猪肉3斤", text(content.getChildAt(1), R.id.tv_content));

        // A second order placed behind the fragment's back; the list stays at two items until a
        // refresh.
        Host.await(new LoanLoader().createLoan(placerId, ORDER, 0, 0));
        SwipeRefreshLayout swipe = today.getView().findViewById(R.id.swipeLayout);
        // Calls the SwipeRefreshLayout's private listener field directly, as a pull-down gesture
        // would; afterwards the list holds two orders and the footer.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);

        // the Orders tab's view is destroyed and built again: its pages show in the new view
        OrderFragment orders = Host.fragment(home, OrderFragment.class);
        // commitNow runs each transaction at once, so the fragment's view is destroyed before the
        // attach builds it again.
        home.getSupportFragmentManager().beginTransaction().detach(orders).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(orders).commitNow();
        ViewGroup pager = orders.getView().findViewById(R.id.vp_page);
        Host.waitFor(() -> pager.getChildCount() == 2);
        // The TodayFragment's view must now sit in the pager of the rebuilt view, not in the
        // destroyed one.
        assertEquals(pager, Host.fragment(home, TodayFragment.class).getView().getParent());
    }
}
