/*
 * Runs DatabaseImpl's draft orders through insert, per-user query, delete and the overdue purge,
 * under Robolectric. draft builds an Order for a user with create_at set to a given time value.
 * names joins the demo names, so each check compares the whole list in its order.
 */
package com.welvilin.food.mvp.model.api.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.model.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseImplTest {

    private static Order draft(User user, String name, long createdAt) {
        Order order = new Order("老王饭店", user.id, "[]", name, user);
        order.create_at = String.valueOf(createdAt);
        return order;
    }

    private static String names(ArrayList<Order> orders) {
        StringBuilder sb = new StringBuilder();
        for (Order order : orders) sb.append(order.demo_name).append(',');
        return sb.toString();
    }

    @Test
    public void draftOrders() {
        DatabaseImpl db = new DatabaseImpl();
        User me = new User();
        me.id = 7;
        User other = new User();
        other.id = 8;
        // getDayStart(0) is read as a number in the same unit as create_at, so today - 60 falls
        // just before the start of today.
        long today = Long.parseLong(DateFormatUtil.getDayStart(0));
        Order yesterday = draft(me, "昨天", today - 60);
        Order morning = draft(me, "早上", today);
        Order noon = draft(me, "中午", today + 3600);
        Order others = draft(other, "别人的", today - 60);
        for (Order order : new Order[]{yesterday, morning, noon, others}) db.insertOrder(order);
        // insertOrder writes the generated key back into tableId, and a later insert gets a larger
        // key.
        assertTrue(morning.tableId > yesterday.tableId);

        assertEquals("中午,早上,昨天,", names(db.queryOrders(me.id))); // the user's own, newest first
        assertEquals(morning.tableId, db.queryOrders(me.id).get(1).tableId);
        assertEquals("别人的,", names(db.queryOrders(other.id)));

        db.delOrder(noon.tableId);
        assertEquals("早上,昨天,", names(db.queryOrders(me.id)));

        // Drafts are purged only when created before the cut-off, so morning, created exactly at
        // the day start, survives; the bound is exclusive.
        db.delOverdueOrder(me.id, DateFormatUtil.getDayStart(0)); // today's stay, others' too
        assertEquals("早上,", names(db.queryOrders(me.id)));
        assertEquals("别人的,", names(db.queryOrders(other.id)));
    }
}
