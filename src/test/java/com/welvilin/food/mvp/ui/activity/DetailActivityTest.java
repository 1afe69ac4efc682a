/*
 * Follows a refused order from the order list into DetailActivity and back through refilling. It
 * uses PlaceActivityTest's helpers to click, read text and catch the next started activity. The
 * order is created by posting loan/create_loan to the server, then its record is changed in place
 * to refused with a remark. Refilling reopens PlaceActivity with the old quantities, and sending
 * calls loan/re_edit_loan on the same order rather than creating a second one.
 */
package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.cell;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.click;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.next;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.order;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.post;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.row;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.sentHome;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.text;
import static com.welvilin.food.mvp.ui.activity.PlaceActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailActivityTest {

    @Test
    public void viewARefusedOrderAndFillItInAgain() throws Exception {
        StandInServer server = Host.server();
        // The home controller is kept so that a new intent can be delivered to it after sending.
        ActivityController<HomeActivity> homeC = PlaceActivityTest.home(server, true);
        StandInServer.UserRec me = server.user("13800000001");
        post(server, "loan/create_loan", "user_id", "" + me.id, "shop_id", "" + me.shopId, "demo_id", "0",
                "loan_detail", "[{\"type_name\":\"蔬菜\",\"supplier_mobile\":\"13900000002\",\"supplier_name\":\"张三\","
                        + "\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"},"
                        + "{\"food_name\":\"葱\",\"food_value\":\"0\",\"unit_name\":\"把\"}]}]");
        // The server's record is changed directly; the app sees the status and remark only when it
        // loads the list.
        StandInServer.OrderRec refused = server.orders().get(0);
        refused.status = 1; // as the shop's examiner would have left it
        refused.remark = "太贵了";
        HomeActivity home = homeC.get();
        click(home.findViewById(R.id.ll_order));
        RecyclerView list = today(home);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2); // the order and the summary
        click(row(list, 0));
        DetailActivity detail = next(DetailActivity.class);
        assertEquals(detail.getString(R.string.status_1), text(detail.findViewById(R.id.tv_status), R.id.tv_status));
        assertEquals(detail.getString(R.string.detail_reason, "太贵了"), text(detail.findViewById(R.id.tv_remark), R.id.tv_remark));
        RecyclerView items = detail.findViewById(R.id.rv_content);
        assertEquals(2, items.getAdapter().getItemCount()); // 蔬菜, then only what has a quantity
        assertEquals("蔬菜", text(row(items, 0), R.id.tv_name));
        // Name and count sit in separate views, and the unit is appended to the quantity in
        // tv_cout.
        assertEquals("土豆5斤", text(row(items, 1), R.id.tv_name) + text(row(items, 1), R.id.tv_cout));
        ViewGroup logs = detail.findViewById(R.id.ll_logs);
        // The submission entry is the second child of ll_logs.
        assertEquals("老王提交了采购单", text(logs.getChildAt(1), R.id.tv_content));

        click(detail.findViewById(R.id.tv_refill));
        PlaceActivity place = next(PlaceActivity.class);
        RecyclerView grid = place.findViewById(R.id.rv_content);
        assertEquals(place.getString(R.string.fill_in_again), text(place.getWindow().getDecorView(), R.id.tv_title));
        // Cell 1 is the first dish under the category header, filled with its old quantity.
        assertEquals("土豆5斤", cell(grid, 1));
        click(row(grid, 1));
        View calc = place.findViewById(R.id.calculator);
        // On the calculator, delete removes the 5 and the eight key then enters 8.
        click(calc.findViewById(R.id.tv_delete));
        click(calc.findViewById(R.id.tv_eight));
        click(place.findViewById(R.id.tv_send));
        // sentHome gives the intent that brings the app back home once the order is sent.
        Intent back = sentHome();
        assertTrue(server.calls().contains("loan/re_edit_loan"));
        assertEquals(1, server.orders().size());
        assertEquals(3, refused.status); // sent to 张三 again
        // The controller is paused, handed the intent and resumed, as when home is brought forward
        // again, and that makes the list reload.
        homeC.pause().newIntent(back).resume();
        Host.waitFor(() -> order(list, 0).endsWith("土豆8斤"));
        // 张三's number is not registered, so the order row starts with the no_register text for
        // that supplier.
        assertEquals(detail.getString(R.string.no_register, "张三") + "土豆8斤", order(list, 0));
    }
}
