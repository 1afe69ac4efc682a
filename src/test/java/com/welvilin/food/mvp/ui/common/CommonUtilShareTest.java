/*
 * Checks the share texts built from an order: the link, the WeChat description, and the plain text
 * that combines the shop, day, goods and link.
 */
package com.welvilin.food.mvp.ui.common;

import static org.junit.Assert.assertEquals;

import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The texts an order is shared with: the link, WeChat's description and QQ's plain text. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilShareTest {

    /**
     * A product carries one category's foods as a JSON array string in loan_data, with its loan id
     * in loan_id.
     */
    private static Order.Product product(String loanId, String name, String foods) {
        Order.Product p = new Order.Product();
        p.loan_id = loanId;
        p.product_name = name;
        p.loan_data = foods;
        return p;
    }

    @Test
    public void shareTextsCarryTheOrdersGoodsAndLink() {
        // The trailing comma of the id list is dropped from the link.
        assertEquals(Constants.URL_ORDER_SHARE + "12,15", CommonUtil.getShareUrl("12,15,"));

        Order order = new Order();
        order.shop_name = "川味馆";
        order.create_at = "1700000000";
        order.detail = new ArrayList<>();
        order.detail.add(product("12", "蔬菜", "[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"},"
                + "{\"food_name\":\"葱\",\"food_value\":\"2\",\"unit_name\":\"把\"}]"));
        order.detail.add(product("15", "肉类", "[{\"food_name\":\"猪肉\",\"food_value\":\"3\",\"unit_name\":\"斤\"}]"));
        // A category with an empty food array is left out of the texts, but its loan id 16 still
        // ends the link.
        order.detail.add(product("16", "调料", "[]"));
        // Each category becomes "name：food value unit" with foods joined by a full-width comma,
        // and categories are separated by newlines.
        assertEquals("蔬菜：土豆5斤，葱2把\n肉类：猪肉3斤", CommonUtil.getWXContent(order));
        // The full text is the shop name, the order's month-day and a heading line, then the goods
        // lines, then the link.
        assertEquals("川味馆" + DateFormatUtil.getMonthDay(1700000000L) + "的订单\n蔬菜：土豆5斤，葱2把\n肉类：猪肉3斤\n"
                + Constants.URL_ORDER_SHARE + "12,15,16", CommonUtil.getShareContent(order));
    }
}
