package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.mvp.model.message.OrderEvent;
import com.welvilin.food.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void ordersTabBadgeCountsWaitingOrdersAndHidesAtZero() {
        StandInServer server = Host.server();
        Host.logIn(server, "13800000003", 2);
        StandInServer.UserRec restaurant = server.register("13900000002", "老王", 1);
        String order = "[{\"type_name\":\"蔬菜\",\"type_id\":\"1\",\"supplier_mobile\":\"13800000003\","
                + "\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"}]}]";
        new LoanLoader().createLoan(restaurant.id, order, 0, 0).subscribe(s -> { }, e -> { });
        Host.waitFor(() -> server.orders().size() == 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.tv_wait);
        Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // the supplier confirms it from the orders tab: nothing waits any more
        OrderEvent confirm = new OrderEvent(2);
        confirm.loan_id = String.valueOf(server.orders().get(0).productList.get(0).loanId);
        EventBus.getDefault().post(confirm);
        Host.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(4, server.orders().get(0).status);
    }
}
