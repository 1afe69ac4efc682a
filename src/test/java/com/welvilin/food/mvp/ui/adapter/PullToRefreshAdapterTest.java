/*
 * Checks which status text and buttons one order row shows to each viewer. row binds a single
 * order to a fresh PullToRefreshAdapter for a given viewer, then reads the row's status label and
 * the labels of its visible buttons. The test walks the status codes 0 to 4 for the placer, the
 * examiner and a supplier.
 */
package com.welvilin.food.mvp.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.mvp.model.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Which buttons and status text an order's row shows to its placer, its examiner and its supplier. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshAdapterTest {

    private static final String PLACER = "13800000001", EXAMINER = "13800000003";
    /**
     * The order of these ids fixes the order of button labels in row's output.
     */
    private static final int[] BUTTONS = {R.id.tv_share, R.id.tv_edit, R.id.tv_del, R.id.tv_refuse, R.id.tv_agree};

    /** The row as that viewer sees it: "status text | visible buttons". */
    private static String row(Activity activity, int status, int color, int registered, int examinerId,
                              int role, String viewer) {
        Order order = new Order();
        order.status = status;
        order.show_color = color;
        order.supplier_is_register = registered;
        order.supplier_name = registered == 1 ? "老王" : "小李";
        order.aduitor_id = examinerId;
        order.aduitor_name = "李四";
        order.aduitor_mobile = examinerId > 0 ? EXAMINER : "";
        order.c_user_mobile = PLACER;
        order.create_at = "1700000000";
        // A refusal remark is set only for status 1.
        order.remark = status == 1 ? "价格太高" : "";
        order.detail = new ArrayList<>();
        User user = new User();
        user.role = role;
        user.mobile = viewer;
        ArrayList<Order> data = new ArrayList<>();
        data.add(order);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        new PullToRefreshAdapter(activity, data, user).bindToRecyclerView(list);
        View row = Host.row(list, 0);
        // Output is the status text, " |", then each visible button's label. A row with no buttons
        // ends in a bare "|".
        StringBuilder shown = new StringBuilder(((TextView) row.findViewById(R.id.tv_status)).getText()).append(" |");
        for (int id : BUTTONS) {
            TextView button = row.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) shown.append(' ').append(button.getText());
        }
        return shown.toString();
    }

    @Test
    public void eachStatusShowsItsButtonsToEachSide() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // the placer
        assertEquals("草稿 | 编辑 删除", row(a, 0, 1, 1, 0, 1, PLACER));
        assertEquals("已拒绝 |", row(a, 1, 3, 1, 3, 1, PLACER));
        assertEquals("等待 李四 审核 |", row(a, 2, 2, 1, 3, 1, PLACER));
        assertEquals("等待 老王 确认 |", row(a, 3, 2, 1, 0, 1, PLACER));
        // With an unregistered supplier and no examiner, the placer gets the share button. Once an
        // examiner is assigned, as in the next line, the placer no longer gets it, and the
        // examiner does.
        assertEquals("小李 未注册，请邀请 | 分享", row(a, 3, 2, 0, 0, 1, PLACER));
        assertEquals("小李 未注册，请邀请 |", row(a, 3, 2, 0, 3, 1, PLACER));
        assertEquals("老王 已确认 |", row(a, 4, 1, 1, 0, 1, PLACER));
        // the examiner
        assertEquals("待我审核 | 拒绝 同意", row(a, 2, 3, 1, 3, 1, EXAMINER));
        assertEquals("小李 未注册，请邀请 | 分享", row(a, 3, 2, 0, 3, 1, EXAMINER));
        assertEquals("已拒绝 |", row(a, 1, 2, 1, 3, 1, EXAMINER));
        // the supplier
        assertEquals("待我确认 | 同意", row(a, 3, 3, 1, 0, 2, "13800000002"));
        assertEquals("已确认 |", row(a, 4, 1, 1, 0, 2, "13800000002"));
    }
}
