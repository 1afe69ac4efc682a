package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.Host.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.shop.Department;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.fragment.MeFragment;
import com.welvilin.food.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopActivityTest {

    /** Lets Butterknife's click debounce re-arm, or the next test's first click is lost. */
    @After
    public void idle() {
        // Idling after each test runs pending looper tasks, so the click debounce does not carry
        // over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final String OWNER = "13800000001";

    // ---- shared with StaffActivityTest: others prepared on the stand-in, one user through the app

    /** The owner (not logged in yet) with a shop; returns the shop id. */
    static int shopOf(StandInServer server, String name) {
        // Only the owner is registered here; logging in is left to each test, so the shop exists
        // before the app first asks for it.
        int owner = server.register(OWNER, "老板", 1).id;
        return post("shop/create", "store_name", name, "user_id", owner, "Parent_id", 0)
                .getAsJsonObject().get("store_id").getAsInt();
    }

    /** Invites a mobile to the shop as its owner; with accept, the invitee joins. */
    static StandInServer.UserRec invite(StandInServer server, int shopId, String mobile, String name,
                                        boolean register, boolean accept) {
        // Without registration the invitee exists only through the invitation, which the staff
        // list marks "未注册" with an invite action.
        if (register) {
            server.register(mobile, name, 1);
        }
        post("staff/create_or_edit", "user_id", 0, "shop_id", shopId, "user_name", name, "mobile", mobile,
                "oper_user_id", server.user(OWNER).id);
        StandInServer.UserRec u = server.user(mobile);
        if (accept) {
            List<StandInServer.MsgRec> msgs = server.messages(u.id);
            // Accepting answers the invitee's newest message, the invitation just sent, with type
            // 2.
            post("message/ask_shop_invite", "message_id", msgs.get(msgs.size() - 1).id, "type", 2);
        }
        return u;
    }

    static ActivityController<HomeActivity> home(int tab) {
        // bundle_flag and bundle_value pick the tab HomeActivity opens on; openShopWithStaff
        // passes 2, the tab holding the shop row.
        Intent intent = new Intent().putExtra("bundle_flag", true).putExtra("bundle_value", tab);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Popping everything the login started leaves later reads of this queue to the test's own
        // clicks.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the login started
        }
        return home;
    }

    /** Opens the shop screen from the Me tab's shop row. */
    static ShopActivity openShop(HomeActivity home) {
        home.findViewById(R.id.arl_shop).performClick();
        // The shop screen is built from the intent the row click started, so it receives the same
        // extras the app passes.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ShopActivity.class, next).setup().get();
    }

    static ShopActivity openShopWithStaff(int rows) {
        ShopActivity shop = openShop(home(2).get());
        RecyclerView list = shop.findViewById(R.id.rv_list);
        // Waiting for an exact row count shows the staff list has loaded, not just that the
        // adapter exists.
        Host.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return shop;
    }

    /** The laid-out row at this position. */
    static View row(Activity activity, int position) {
        return Host.row(activity.findViewById(R.id.rv_list), position);
    }

    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Hidden views read as null, so a test can assert that a tag or action is absent with
        // assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static void confirm() {
        // Idling first lets the dialog appear and re-arms the debounce before its confirm button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    // ---- the jobs

    @Test
    public void createMyShopFromTheHomeMenu() {
        StandInServer server = Host.server();
        User me = Host.logIn(server, OWNER, 1);
        HomeActivity home = home(0).get();
        Host.row(home.findViewById(R.id.rv_menu), 3).performClick(); // 门店
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        shop.findViewById(R.id.tv_create).performClick();
        assertEquals(shop.getString(R.string.empty_shop), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("shop/create"));

        // Idling again re-arms the debounce, so the second create click is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shop.findViewById(R.id.et_name)).setText("川味小馆");
        shop.findViewById(R.id.tv_create).performClick();
        RecyclerView list = shop.findViewById(R.id.rv_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        StandInServer.UserRec rec = server.user(me.mobile);
        assertEquals("川味小馆", server.shop(rec.shopId).name);
        assertEquals("1,0,1", rec.power);
        User saved = new DatabaseImpl().queryUser(me.mobile);
        assertEquals(rec.shopId, saved.shop_id);
        assertEquals("1,0,1", saved.power);
        assertEquals(me.mobile, text(row(shop, 0), R.id.tv_name));
        // The Me tab's info line picks up the new shop name without the home screen being rebuilt.
        assertEquals("川味小馆", text(Host.fragment(home, MeFragment.class).getView(), R.id.tv_info));
    }

    @Test
    public void viewShowsTagsDepartmentsAndInvitees() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        // The department id from the reply is what the cook is later placed in.
        int dep = post("department/create", "store_id", shopId, "department", "后厨")
                .getAsJsonObject().get("id").getAsInt();
        StandInServer.UserRec cook = invite(server, shopId, "13800000002", "厨师", true, true);
        // Rights "0,1,0" are what the list shows as the "审核员" tag.
        post("staff/edit_user_power", "user_id", cook.id, "power", "0,1,0");
        post("staff/create_or_edit", "user_id", cook.id, "shop_id", shopId, "depart_id", dep, "role_type", 0,
                "oper_user_id", server.user(OWNER).id);
        // One invitee is left unregistered and one registered but not yet accepted, giving the two
        // pending row states checked below.
        invite(server, shopId, "13800000003", "新人", false, false);
        invite(server, shopId, "13800000004", "小王", true, false);
        Host.logIn(server, OWNER, 1);

        // Four rows: owner, cook, the unregistered newcomer and 小王.
        ShopActivity shop = openShopWithStaff(4);
        assertEquals("川味小馆", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("管理员", text(row(shop, 0), R.id.tv_roles));
        View cookRow = row(shop, 1);
        assertEquals("审核员", text(cookRow, R.id.tv_roles));
        assertEquals("后厨", text(cookRow, R.id.tv_dep));
        View newcomer = row(shop, 2);
        assertEquals("未注册", text(newcomer, R.id.tv_register));
        assertEquals("邀请", text(newcomer, R.id.tv_invitation));
        View notAgreed = row(shop, 3);
        assertEquals("未加入", text(notAgreed, R.id.tv_register));
        assertEquals("绑定", text(notAgreed, R.id.tv_bind));
        // The shop screen caches the department list under "cache_dep_list"; the department's name
        // is held in its shop_name field.
        ArrayList<Department> deps = (ArrayList<Department>) ACache.get(shop).getAsObject("cache_dep_list");
        assertEquals("后厨", deps.get(0).shop_name);
    }

    @Test
    public void addStaffFromContactsInvitesThem() {
        StandInServer server = Host.server();
        shopOf(server, "川味小馆");
        server.register("13800000004", "小王", 1);
        // Adding 小王 as the owner's contact through interface 63 gives the contact picker exactly
        // one entry.
        post("users/add_suppliers", "interface_no", 63, "mobile", "13800000004", "name", "小王",
                "user_id", server.user(OWNER).id);
        Host.logIn(server, OWNER, 1);
        ShopActivity shop = openShopWithStaff(1);

        shop.findViewById(R.id.tv_add).performClick();
        Intent pick = shadowOf(shop).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        android.widget.ListView listView = contacts.findViewById(R.id.list_view);
        // Header and footer views count in the adapter, so they are subtracted before checking for
        // one data row.
        int heads = listView.getHeaderViewsCount();
        Host.waitFor(() -> listView.getAdapter().getCount() - heads - listView.getFooterViewsCount() == 1);
        // The single data row sits right after the headers, at position heads.
        listView.performItemClick(null, heads, 0);
        // The contact's result is passed back by hand, as Robolectric does not deliver it between
        // separately built activities.
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        RecyclerView list = shop.findViewById(R.id.rv_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("未加入", text(row(shop, 1), R.id.tv_register));
        List<StandInServer.MsgRec> msgs = server.messages(server.user("13800000004").id);
        assertEquals(1, msgs.size());
        // The invitation reaches 小王 as a type 2 message naming the shop.
        assertEquals(2, msgs.get(0).type);
        assertTrue(msgs.get(0).message.contains("川味小馆"));
    }

    @Test
    public void bindSendsTheInvitationAgain() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        StandInServer.UserRec wang = invite(server, shopId, "13800000004", "小王", true, false);
        Host.logIn(server, OWNER, 1);
        ShopActivity shop = openShopWithStaff(2);

        row(shop, 1).findViewById(R.id.tv_bind).performClick();
        // Binding sends a second invitation; the first is then marked handled and the row count
        // stays at two.
        Host.waitFor(() -> server.messages(wang.id).size() == 2);
        List<StandInServer.MsgRec> msgs = server.messages(wang.id);
        assertTrue(msgs.get(0).handled);
        assertFalse(msgs.get(1).handled);
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.rv_list)).getAdapter().getItemCount());

        // once he agrees, the list shown again offers no bind on his row
        post("message/ask_shop_invite", "message_id", msgs.get(1).id, "type", 2);
        // Opening the staff screen and coming back cancelled makes the shop screen reload its
        // list, which the wait below observes.
        row(shop, 1).performClick();
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Once accepted, the register tag and the bind action are both hidden on 小王's row.
        Host.waitFor(() -> text(row(shop, 1), R.id.tv_register) == null);
        assertNull(text(row(shop, 1), R.id.tv_bind));
    }

    @Test
    public void renameTheShopInSettings() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        Host.logIn(server, OWNER, 1);
        ShopActivity shop = openShopWithStaff(1);

        shop.findViewById(R.id.iv_set).performClick();
        ShopSetActivity set = Robolectric.buildActivity(ShopSetActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.et_name)).setText("湘味小馆");
        // Leaving settings with the back button saves the new name; the wait covers the request
        // finishing the screen.
        set.findViewById(R.id.iv_back).performClick();
        Host.waitFor(set::isFinishing);
        assertEquals("湘味小馆", server.shop(shopId).name);
        assertEquals("湘味小馆", new DatabaseImpl().queryUser(OWNER).shop_name);
        assertEquals("湘味小馆", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void dissolveTheShopOpensTheMeTab() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        Host.logIn(server, OWNER, 1);
        ActivityController<HomeActivity> home = home(0);
        ShopActivity shop = openShop(home.get());
        // The settings icon shows only after the shop has loaded, so the test waits for it before
        // clicking.
        Host.waitFor(() -> shop.findViewById(R.id.iv_set).getVisibility() == View.VISIBLE);

        shop.findViewById(R.id.iv_set).performClick();
        ShopSetActivity set = Robolectric.buildActivity(ShopSetActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.tv_diss).performClick();
        // Dissolving asks for confirmation in a dialog; the request is sent only after it is
        // confirmed.
        confirm();
        Host.waitFor(set::isFinishing);
        assertNull(server.shop(shopId));
        assertEquals(0, server.user(OWNER).shopId);
        assertEquals(0, new DatabaseImpl().queryUser(OWNER).shop_id);
        // The intent the settings screen started is delivered to the existing home screen, which
        // then shows tab 2.
        home.newIntent(shadowOf(set).getNextStartedActivity());
        assertEquals(2, ((ViewPager) home.get().findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void onlyManagersSetOrGrantRights() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        invite(server, shopId, "13800000002", "厨师", true, true);
        Host.logIn(server, "13800000002", 1);
        // The cook, not a manager, sees two rows: the owner and himself.
        ShopActivity shop = openShopWithStaff(2);
        String notManager = shop.getString(R.string.not_manager_notice);

        // Resetting toasts ensures the assertion below sees only the one this click shows.
        ShadowToast.reset();
        shop.findViewById(R.id.iv_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notManager, ShadowToast.getTextOfLatestToast());
        // A non-manager gets the notice and the settings screen is not started.
        assertNull(shadowOf(shop).getNextStartedActivity());
        row(shop, 1).performClick();
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        // The rights row on the staff screen is refused with the same notice, and nothing is
        // started.
        staff.findViewById(R.id.ll_power).performClick();
        assertEquals(notManager, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(staff).getNextStartedActivity());
    }
}
