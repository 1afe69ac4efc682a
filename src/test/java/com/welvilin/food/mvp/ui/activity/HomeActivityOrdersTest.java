/*
 * Tests of the order actions in HomeActivity's Orders tab: an examiner approves or refuses, a
 * supplier confirms, and the placer shares an order with an unregistered supplier. Orders are
 * created through LoanLoader against the test server. The home screen is then opened as the acting
 * user, and the row button is tapped. Each test checks the server's order status, which the tests
 * expect to be 2 before audit, 3 after approval, 1 after refusal and 4 after confirmation. It also
 * checks the status text the row shows afterwards.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.ui.adapter.PullToRefreshAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.fragment.TodayFragment;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order actions HomeActivity carries out for the buttons of the Orders tab's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityOrdersTest {

    /**
     * Mobiles of the three roles: the order's placer, its supplier and the shop's examiner.
     */
    private static final String PLACER = "13800000001", SUPPLIER = "13800000002", EXAMINER = "13800000003";

    private static String order(String supplier, String mobile) {
        // One category with one item, 土豆 5 斤, sent to the given supplier name and mobile.
        return "[{\"type_name\":\"蔬菜\",\"type_id\":\"1\",\"supplier_name\":\"" + supplier + "\",\"supplier_mobile\":\""
                + mobile + "\",\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"}]}]";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A shop whose examiner is set; its staff member places an order to 老王; returns its pact number. */
    private static String orderAwaitingAudit(StandInServer server) {
        // The supplier is registered with account type 2, and the placer and examiner with type 1.
        server.register(SUPPLIER, "老王", 2);
        int placerId = server.register(PLACER, "张三", 1).id;
        int shopId = Host.await(new ShopLoader().shopCreate("川味馆", placerId, 0)).store_id;
        StandInServer.UserRec examiner = server.register(EXAMINER, "李四", 1);
        examiner.shopId = shopId;
        // The examiner joins the placer's shop with this power value, and the order then starts at
        // status 2 as the first test asserts.
        examiner.power = "0,1,0";
        Host.await(new LoanLoader().createLoan(placerId, order("老王", SUPPLIER), shopId, 0));
        return server.orders().get(0).pactNumber;
    }

    /** The Orders tab of a freshly opened home screen, once today's first order is listed. */
    private static RecyclerView todayList(StandInServer server, HomeActivity home) {
        // ll_order switches the pager to the Orders tab, whose list sits in TodayFragment.
        home.findViewById(R.id.ll_order).performClick();
        RecyclerView list = Host.fragment(home, TodayFragment.class).getView().findViewById(R.id.rv_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 1);
        Host.settle(server); // no older reload may come back after the action's
        return list;
    }

    @Test
    public void examinerApprovesAndTheOrderGoesToItsSupplier() {
        StandInServer server = Host.server();
        String pact = orderAwaitingAudit(server);
        assertEquals(2, server.order(pact).status);
        Host.logIn(server, EXAMINER, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.tv_wait);
        // The badge counts the one order waiting for this examiner.
        Host.waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        RecyclerView list = todayList(server, home);
        View row = Host.row(list, 0);
        assertEquals("待我审核", text(row, R.id.tv_status));
        // An order waiting on the viewer shows its status in red.
        assertEquals(home.getResources().getColor(R.color.text_red),
                ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());

        row.findViewById(R.id.tv_agree).performClick();
        // Approval moves the order to status 3, clears the badge, and the row then waits for the
        // supplier.
        Host.waitFor(() -> server.order(pact).status == 3);
        Host.waitFor(() -> badge.getVisibility() == View.GONE);
        Host.waitFor(() -> text(Host.row(list, 0), R.id.tv_status).equals("等待 老王 确认"));
    }

    @Test
    public void examinerRefusesWithAReasonAndAnEmptyReasonIsNotSent() {
        StandInServer server = Host.server();
        String pact = orderAwaitingAudit(server);
        Host.logIn(server, EXAMINER, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = todayList(server, home);
        Host.row(list, 0).findViewById(R.id.tv_refuse).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse.isShowing());
        // Confirming with an empty reason shows a toast and never sends loan/audit_loan.
        refuse.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写拒绝理由", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("loan/audit_loan"));

        ((EditText) refuse.findViewById(R.id.et_content)).setText("价格太高");
        refuse.findViewById(R.id.tv_confirm).performClick();
        // With a reason, the order goes to status 1 and the server stores the reason as its
        // remark.
        Host.waitFor(() -> server.order(pact).status == 1);
        assertEquals("价格太高", server.order(pact).remark);
        Host.waitFor(() -> text(Host.row(list, 0), R.id.tv_status).equals("已拒绝"));
        View row = Host.row(list, 0);
        assertEquals("价格太高", text(row, R.id.tv_remark));
        // A refused row shows the reason in tv_remark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_remark).getVisibility());
    }

    @Test
    public void supplierConfirmsAndBothSidesSeeItConfirmed() {
        StandInServer server = Host.server();
        server.register(SUPPLIER, "老王", 2);
        int placerId = server.register(PLACER, "张三", 1).id;
        // Shop id 0 places the order without a shop, so no audit step comes before the supplier.
        Host.await(new LoanLoader().createLoan(placerId, order("老王", SUPPLIER), 0, 0));
        String pact = server.orders().get(0).pactNumber;
        Host.logIn(server, SUPPLIER, 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = todayList(server, home);
        View row = Host.row(list, 0);
        assertEquals("待我确认", text(row, R.id.tv_status));
        row.findViewById(R.id.tv_agree).performClick();
        // Confirmation sets status 4.
        Host.waitFor(() -> server.order(pact).status == 4);
        Host.waitFor(() -> text(Host.row(list, 0), R.id.tv_status).equals("已确认"));

        Host.logIn(server, PLACER, 1);
        HomeActivity placerHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The placer's row names the supplier and says the order is confirmed.
        assertEquals("老王 已确认", text(Host.row(todayList(server, placerHome), 0), R.id.tv_status));
    }

    @Test
    public void placerSendsAnOrderToAnUnregisteredSupplier() {
        StandInServer server = Host.server();
        int placerId = server.register(PLACER, "张三", 1).id;
        // No account exists for this supplier's mobile, so the row offers an invitation.
        Host.await(new LoanLoader().createLoan(placerId, order("小李", "13800000009"), 0, 0));
        Host.logIn(server, PLACER, 1);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // Registering the WeChat package makes the app treat WeChat as installed, so the share
        // dialog can send to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = todayList(server, home);
        Order order = ((PullToRefreshAdapter) list.getAdapter()).getItem(0);
        View row = Host.row(list, 0);
        assertEquals("小李 未注册，请邀请", text(row, R.id.tv_status));
        int calls = server.calls().size();

        row.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The shared page is built from the loan id of the order's first item.
        assertEquals(CommonUtil.getShareUrl(order.detail.get(0).loan_id),
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("张三" + DateFormatUtil.getMonthDay(Long.parseLong(order.create_at))
                + "的订单", req.message.title);
        // The description joins category and item with a full-width colon and no spaces:
        // "蔬菜：土豆5斤".
        assertEquals("蔬菜：土豆5斤", req.message.description);

        // The idle closes out the first share before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq).performClick();
        // The QQ choice starts an ACTION_SEND intent whose text comes from
        // CommonUtil.getShareContent.
        Intent qq = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals(CommonUtil.getShareContent(order), qq.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idle();
        // the home tab's own start-up calls may still come in; sharing adds no order call
        assertFalse(server.calls().subList(calls, server.calls().size()).stream()
                .anyMatch(path -> path.startsWith("loan/")));
    }
}
