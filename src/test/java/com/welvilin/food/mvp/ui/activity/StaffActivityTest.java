/*
 * Drives the staff detail screen under Robolectric against the server returned by Host.server().
 * Each test seeds a shop and its members, logs in, and opens the shop screen through the
 * ShopActivityTest helpers. It then builds a member's StaffActivity from the intent that a row
 * click starts. Outcomes are checked in the views, in the server's user records and, where the
 * screen also writes locally, through DatabaseImpl. Returns to a calling screen are simulated by
 * hand with receiveResult, and each asynchronous step is awaited with Host.waitFor.
 */
package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.OWNER;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.confirm;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.home;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.invite;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.openShop;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.openShopWithStaff;
import static com.welvilin.food.Host.post;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.row;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.shopOf;
import static com.welvilin.food.mvp.ui.activity.ShopActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.ui.widget.switchbutton.SwitchButton;
import com.welvilin.food.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers give a 360dp-wide screen at xhdpi (2x), which is 720 px, the same width depRow
 * measures its list with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StaffActivityTest {

    /** Lets Butterknife's click debounce re-arm, or the next test's first click is lost. */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the staff screen of the shop screen's row. */
    private static StaffActivity staff(ShopActivity shop, int position) {
        // Idling first lets the click debounce re-arm, because callers often reach here straight
        // after another click.
        shadowOf(Looper.getMainLooper()).idle();
        row(shop, position).performClick();
        // The row click only records the intent. Building StaffActivity from that intent is what
        // passes the row's extras to the screen.
        Intent next = shadowOf(shop).getNextStartedActivity();
        return Robolectric.buildActivity(StaffActivity.class, next).setup().get();
    }

    /** Types into the open edit dialog and confirms. */
    private static void type(String text) {
        // Takes the most recently shown dialog, so call this only right after the click that opens
        // the edit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_unit)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Returns the row view at a position in a dialog's list. The list is measured and laid out by
     * hand, 720 px wide and up to 5000 px tall, so that rows get view holders.
     * findViewHolderForAdapterPosition yields null for a row with no holder, and that would fail
     * on the itemView access.
     */
    private static View depRow(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.rv_content);
        // Idling applies pending adapter updates before layout, so the newly added or removed rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Finds the shop's id by name and invites one member into it. The id is returned so callers
     * can invite more members.
     */
    private static int shopWithCook(StandInServer server) {
        int shopId = shopOf(server, "川味小馆");
        invite(server, shopId, "13800000002", "厨师", true, true);
        return shopId;
    }

    @Test
    public void renameAStaffMemberWithinEightCharacters() {
        StandInServer server = Host.server();
        shopWithCook(server);
        Host.logIn(server, OWNER, 1);
        // The argument 2 matches the owner plus the invited cook, and row 1 is the cook.
        ShopActivity shop = openShopWithStaff(2);
        StaffActivity staff = staff(shop, 1);

        staff.findViewById(R.id.tv_name).performClick();
        // Ten characters are typed. The next lines expect only the first eight in both the view
        // and the server record.
        type("一二三四五六七八九十");
        TextView name = staff.findViewById(R.id.tv_name);
        Host.waitFor(() -> "一二三四五六七八".equals(name.getText().toString()));
        assertEquals("一二三四五六七八", server.user("13800000002").name);
        staff.findViewById(R.id.iv_back).performClick();
        // The return is delivered as RESULT_CANCELED, yet the row below still shows the new name.
        // The shop list therefore reloads on any return, not only on RESULT_OK.
        shadowOf(shop).receiveResult(new Intent(shop, StaffActivity.class), Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> "一二三四五六七八".equals(text(row(shop, 1), R.id.tv_name)));
    }

    @Test
    public void departmentsArePickedCreatedAndDeleted() {
        StandInServer server = Host.server();
        int shopId = shopOf(server, "川味小馆");
        // Creates one department straight through the API, so the picker opens with a single
        // entry.
        post("department/create", "store_id", shopId, "department", "前厅");
        Host.logIn(server, OWNER, 1);
        ShopActivity shop = openShopWithStaff(1);
        StaffActivity staff = staff(shop, 0);

        staff.findViewById(R.id.ll_dep).performClick();
        Dialog deps = ShadowDialog.getLatestDialog();
        deps.findViewById(R.id.tv_add).performClick();
        // Six characters are typed into the new-department dialog, and the list shows only the
        // first five.
        type("一二三四五六");
        RecyclerView list = deps.findViewById(R.id.rv_content);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("一二三四五", ((TextView) depRow(deps, 1).findViewById(R.id.tv_name)).getText().toString());

        // Picking the new row assigns it to the opened member. Row 0 is the owner, so the owner's
        // record changes on the server and in the local database.
        depRow(deps, 1).performClick();
        TextView department = staff.findViewById(R.id.tv_department);
        Host.waitFor(() -> "一二三四五".equals(department.getText().toString()));
        assertTrue(server.user(OWNER).departId > 0);
        assertEquals("一二三四五", new DatabaseImpl().queryUser(OWNER).depart_name);

        // Idling lets the debounce re-arm before reopening the picker. deps and list still refer
        // to the dialog from the first opening.
        shadowOf(Looper.getMainLooper()).idle();
        staff.findViewById(R.id.ll_dep).performClick();
        // Deleting the department the member belongs to also hides the member's department label,
        // as the GONE check shows.
        depRow(deps, 1).findViewById(R.id.tv_del).performClick();
        confirm();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, staff.findViewById(R.id.tv_department).getVisibility());
        // Deleting the remaining entry empties the picker, and the API list for the shop confirms
        // nothing is left.
        depRow(deps, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(post("department/lists", "store_id", shopId).getAsJsonArray().isEmpty());
    }

    @Test
    public void rightsAreSavedAfterEachChangeAndARefusalTurnsBack() {
        StandInServer server = Host.server();
        int shopId = shopWithCook(server);
        // A second member is invited with the last flag false. The later block treats this member
        // as one who has not yet agreed.
        invite(server, shopId, "13800000004", "小王", true, false);
        Host.logIn(server, OWNER, 1);
        // Three rows: the owner, the cook and the second member.
        ShopActivity shop = openShopWithStaff(3);
        StaffActivity staff = staff(shop, 1);

        staff.findViewById(R.id.ll_power).performClick();
        Intent rights = shadowOf(staff).getNextStartedActivity();
        PowerActivity power = Robolectric.buildActivity(PowerActivity.class, rights).setup().get();
        // Each switch saves at once. The test waits for the progress dialog to close before
        // reading the power string, whose second of three comma-separated flags this switch sets.
        power.findViewById(R.id.sb_examiner).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0,1,0", server.user("13800000002").power);
        // This switch sets the third flag, giving "0,1,1" after both changes.
        power.findViewById(R.id.sb_reports).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0,1,1", server.user("13800000002").power);
        power.findViewById(R.id.iv_back).performClick();
        // PowerActivity's own result intent is handed back as RESULT_OK. The staff screen then
        // shows the examine label and keeps the manager label hidden, matching the saved flags.
        shadowOf(staff).receiveResult(rights, Activity.RESULT_OK, shadowOf(power).getResultIntent());
        assertEquals(View.VISIBLE, staff.findViewById(R.id.tv_examine).getVisibility());
        assertEquals(View.GONE, staff.findViewById(R.id.tv_manager).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        staff.findViewById(R.id.ll_power).performClick(); // a return without a result changes nothing
        shadowOf(staff).receiveResult(shadowOf(staff).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, staff.findViewById(R.id.tv_examine).getVisibility());

        // a not yet agreed member has no rights to change: the stand-in refuses
        StaffActivity wang = staff(shop, 2);
        shadowOf(Looper.getMainLooper()).idle();
        wang.findViewById(R.id.ll_power).performClick();
        power = Robolectric.buildActivity(PowerActivity.class, shadowOf(wang).getNextStartedActivity()).setup().get();
        SwitchButton manager = power.findViewById(R.id.sb_manager);
        // The switch flips on at once, before any reply. It flips back off only when the server
        // refuses the change.
        manager.performClick();
        assertTrue(manager.isChecked());
        Host.waitFor(() -> !manager.isChecked());
        // Three calls in total: the two accepted changes plus the refused one.
        assertEquals(3, server.calls().stream().filter("staff/edit_user_power"::equals).count());
    }

    @Test
    public void removeAStaffMember() {
        StandInServer server = Host.server();
        int shopId = shopWithCook(server);
        Host.logIn(server, OWNER, 1);
        ShopActivity shop = openShopWithStaff(2);
        StaffActivity staff = staff(shop, 1);

        staff.findViewById(R.id.tv_delete).performClick();
        confirm();
        // Removing a member closes the staff screen. The member's shop id on the server drops to
        // 0.
        Host.waitFor(staff::isFinishing);
        assertEquals(0, server.user("13800000002").shopId);
        shadowOf(shop).receiveResult(new Intent(shop, StaffActivity.class), Activity.RESULT_CANCELED, null);
        RecyclerView list = shop.findViewById(R.id.rv_list);
        // After the return, the shop list keeps one row, the owner.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aMemberLeavesTheShopFromTheirOwnEntry() {
        StandInServer server = Host.server();
        shopWithCook(server);
        // Logs in as the invited cook rather than the owner, so the screen is seen from the
        // member's side.
        Host.logIn(server, "13800000002", 1);
        ActivityController<HomeActivity> home = home(0);
        ShopActivity shop = openShop(home.get());
        RecyclerView list = shop.findViewById(R.id.rv_list);
        // Two rows, owner and cook. Row 0 is opened as the member's own entry.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        StaffActivity staff = staff(shop, 0);

        // A member sees no remove button on this screen, only the exit one.
        assertEquals(View.GONE, staff.findViewById(R.id.tv_delete).getVisibility());
        staff.findViewById(R.id.tv_exit).performClick();
        confirm();
        Host.waitFor(staff::isFinishing);
        assertEquals(0, server.user("13800000002").shopId);
        // Leaving also clears the shop id in the local database, not only on the server.
        assertEquals(0, new DatabaseImpl().queryUser("13800000002").shop_id);
        // The intent the staff screen starts on exit is fed to the running HomeActivity as a new
        // intent. Home then shows page 2 with the empty-shop text.
        home.newIntent(shadowOf(staff).getNextStartedActivity());
        assertEquals(2, ((ViewPager) home.get().findViewById(R.id.container)).getCurrentItem());
        assertEquals(home.get().getString(R.string.shop_name_empty),
                ((TextView) home.get().findViewById(R.id.tv_info)).getText().toString());
    }
}
