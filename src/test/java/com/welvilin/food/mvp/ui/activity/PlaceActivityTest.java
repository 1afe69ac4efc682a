/*
 * Walks a restaurant through placing purchase orders on PlaceActivity. Orders are placed from a
 * saved purchase list, ad hoc from a blank one filled by typed voice input, with a custom unit,
 * and as a draft resumed later. The home helper seeds the StandInServer over plain HTTP with
 * contacts, a shop and the list LIST, then logs in and builds HomeActivity. The other helpers
 * follow started intents, lay out RecyclerView rows by hand where the window has not, read grid
 * cells, and hand picked contacts back as activity results. Orders are checked on the server,
 * drafts in the local DatabaseImpl, and both on HomeActivity's page of today's orders.
 */
package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.mvp.ui.activity.EditPurchaseActivityTest.tabShows;
import static com.welvilin.food.mvp.ui.activity.EditPurchaseActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.adapter.SectionAdapter;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * At xhdpi, 360 by 640 dp is 720 by 1280 pixels; row() lays lists out 720 pixels wide to match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceActivityTest {

    /** 蔬菜 (土豆, 葱), 肉类 (猪肉), 调料 (花椒); grid rows: heads at 0, 5 and 8, 土豆 1, 葱 2, 猪肉 6. */
    static final String LIST = "[{\"type_name\":\"蔬菜\",\"detail\":[{\"food_name\":\"土豆\",\"unit_name\":\"斤\"},"
            + "{\"food_name\":\"葱\",\"unit_name\":\"把\"}]},{\"type_name\":\"肉类\",\"detail\":[{\"food_name\":\"猪肉\","
            + "\"unit_name\":\"斤\"}]},{\"type_name\":\"调料\",\"detail\":[{\"food_name\":\"花椒\",\"unit_name\":\"包\"}]}]";

    /**
     * A restaurant 13800000001 with the contacts 李四 and 张三 (in this order in the picker) and,
     * with a shop, the list 采购单1 (LIST); logged in (voice input allowed), on HomeActivity.
     */
    static ActivityController<HomeActivity> home(StandInServer server, boolean shop) throws Exception {
        // The contacts are added as 张三 then 李四, while the picker lists 李四 first, so pick index 0
        // means 李四 and index 1 means 张三.
        int me = server.register("13800000001", "老王", 1).id;
        post(server, "users/add_suppliers", "user_id", "" + me, "mobile", "13900000002", "name", "张三");
        post(server, "users/add_suppliers", "user_id", "" + me, "mobile", "13900000003", "name", "李四");
        if (shop) {
            // The purchase list needs the shop's id, so it is read back from the user record once
            // the shop exists.
            post(server, "shop/create", "store_name", "老王饭店", "user_id", "" + me);
            post(server, "loan/create_or_update_demo", "demo_id", "0", "demo_name", "采购单1",
                    "shop_id", "" + server.user(me).shopId, "good_data", LIST, "user_id", "" + me);
        }
        Host.logIn(server, "13800000001", 1);
        // Recording is granted, so the voice input panel can be used without a permission
        // question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("bundle_flag", true)).setup();
        // Waiting for the unit library call means the calculator's unit list is loaded before a
        // test opens it.
        Host.waitFor(() -> server.calls().contains("library/get_all_unit"));
        // Clearing the queue leaves only intents the test's own taps start, which next() and
        // sentHome() then read in order.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Sets up the stand-in as other jobs would have left it. */
    static void post(StandInServer server, String path, String... kv) throws Exception {
        // Each key and value pair becomes one form field, with the value URL-encoded in UTF-8, so
        // Chinese names and the JSON list arrive intact; kv must hold an even number of strings.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path)
                .openConnection();
        // Writing a body turns the request into a POST. Any reply other than 200 fails the setup,
        // and the reply is closed unread.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Follows the screen that the last tap started. */
    static <T extends Activity> T next(Class<T> type) {
        // Takes the oldest started intent off the application's queue and fails unless it targets
        // the given class, then builds and sets up that screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the screen has sent the user home (after a reply) and returns that intent. */
    static Intent sentHome() {
        // Only peeks, so an intent for another screen at the head of the queue is not consumed
        // while waiting; the HomeActivity intent is taken off once it comes first.
        Host.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row at an adapter position, scrolled into view (laid out by hand where the window does not). */
    static View row(RecyclerView rv, int position) {
        // Halts any scroll in progress, so scrollToPosition lands directly on the position.
        rv.stopScroll();
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // If the holder is still missing after idling, a 720 by 1200 pixel layout is forced by
        // hand; a position that still has no holder makes the call below fail.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1200);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Name and shown quantity+unit of a grid cell. */
    static String cell(RecyclerView grid, int position) {
        View v = row(grid, position);
        // The unit text is appended only while its view is visible; otherwise the name and count
        // text are read alone.
        boolean split = v.findViewById(R.id.unit).getVisibility() == View.VISIBLE;
        return text(v, R.id.tv_name) + text(v, R.id.count) + (split ? text(v, R.id.unit) : "");
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a supplier entry, picks the n-th contact in ContactActivity and hands it back. */
    static void pick(Activity host, View entry, int n) {
        click(entry);
        // The intent is only peeked from the host, because receiveResult needs that same intent to
        // match the request; next() then takes it off the queue.
        Intent asked = shadowOf(host).peekNextStartedActivity();
        ContactActivity contacts = next(ContactActivity.class);
        ListView list = contacts.findViewById(R.id.list_view);
        // Waits for the header rows plus both contacts, then clicks past the headers, so n counts
        // contacts from 0.
        Host.waitFor(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);
        list.performItemClick(null, list.getHeaderViewsCount() + n, 0);
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Status and first category's content of an order row. */
    static String order(RecyclerView today, int position) {
        View v = row(today, position);
        return text(v, R.id.tv_status) + text(v, R.id.tv_content);
    }

    /** Today's orders, the tab HomeActivity shows. */
    static RecyclerView today(HomeActivity home) {
        // The home screen must be on page 1 of its ViewPager, where the order list rv_list is
        // read.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        return home.findViewById(R.id.rv_list);
    }

    /** Home, "order", the first purchase list, "start": the order screen it opens. */
    static PlaceActivity placeFromTheFirstList(HomeActivity home) {
        // The path the first test takes by hand: the order button, PurchaseActivity, then the
        // first list's start button.
        click(home.findViewById(R.id.tv_order));
        RecyclerView lists = next(PurchaseActivity.class).findViewById(R.id.rv_content);
        Host.waitFor(() -> lists.getAdapter().getItemCount() > 0);
        click(row(lists, 0).findViewById(R.id.tv_start));
        return next(PlaceActivity.class);
    }

    @Test
    public void placeAnOrderFromAList() throws Exception {
        StandInServer server = Host.server();
        ActivityController<HomeActivity> homeC = home(server, true);
        click(homeC.get().findViewById(R.id.tv_order));
        PurchaseActivity purchase = next(PurchaseActivity.class);
        RecyclerView lists = purchase.findViewById(R.id.rv_content);
        Host.waitFor(() -> lists.getAdapter().getItemCount() > 0);
        click(row(lists, 0).findViewById(R.id.tv_start));
        PlaceActivity place = next(PlaceActivity.class);
        RecyclerView grid = place.findViewById(R.id.rv_content);
        View calc = place.findViewById(R.id.calculator);
        assertEquals("老王饭店/采购单1", text(place.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(row(grid, 0).getWidth() > grid.getWidth() / 2); // a category heads the whole row

        click(place.findViewById(R.id.tv_send)); // nothing with a quantity
        assertEquals(place.getString(R.string.no_effect_food), ShadowToast.getTextOfLatestToast());
        click(row(grid, 1));
        assertEquals(View.VISIBLE, calc.getVisibility());
        // Tapping 土豆 (position 1) opens the calculator, and 5 keeps its own unit 斤. 猪肉 (position
        // 6) gets 3 and then item 1 of the unit grid, which shows as 公斤.
        click(calc.findViewById(R.id.tv_five));
        click(row(grid, 6));
        click(calc.findViewById(R.id.tv_three));
        click(calc.findViewById(R.id.tv_unit));
        ((GridView) calc.findViewById(R.id.gv_unit)).performItemClick(null, 1, 0);
        assertEquals("土豆5斤", cell(grid, 1));
        assertEquals("猪肉3公斤", cell(grid, 6));

        click(place.findViewById(R.id.tv_send)); // no suppliers: both categories marked, 调料 not
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.tv_error).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 7).findViewById(R.id.tv_error).getVisibility());
        assertFalse(row(grid, 10).findViewById(R.id.tv_error).isShown());
        assertFalse(server.calls().contains("loan/create_loan"));

        // The tv_info of a category head picks its supplier: contact 0 (李四) for 蔬菜 at position 0,
        // and contact 1 (张三) for 肉类 at position 5.
        pick(place, row(grid, 0).findViewById(R.id.tv_info), 0);
        pick(place, row(grid, 5).findViewById(R.id.tv_info), 1);
        assertEquals(place.getString(R.string.to_supplier, "李四"), text(row(grid, 0), R.id.tv_supplier));
        click(place.findViewById(R.id.tv_pre));
        RecyclerView preview = ShadowDialog.getLatestDialog().findViewById(R.id.rl_content);
        // Only foods with a quantity are previewed, so 葱 and 花椒 are left out of the two rows.
        assertEquals(2, preview.getAdapter().getItemCount());
        assertEquals("土豆5斤", text(row(preview, 0), R.id.tv_content));
        assertEquals("猪肉3公斤", text(row(preview, 1), R.id.tv_content));
        ShadowDialog.getLatestDialog().dismiss();

        click(place.findViewById(R.id.tv_send));
        Intent back = sentHome();
        // Sending splits the order by supplier, so two orders reach the server; the foods JSON of
        // the first holds only 土豆, because 葱 had no quantity.
        assertEquals(2, server.orders().size());
        assertEquals("李四", server.orders().get(0).supplierName);
        assertEquals("[{\"food_name\":\"土豆\",\"food_id\":0,\"food_value\":\"5\",\"unit_name\":\"斤\",\"unit_id\":0}]",
                server.orders().get(0).productList.get(0).foods);
        assertEquals("张三", server.orders().get(1).supplierName);
        // Delivers the returned intent to the existing HomeActivity through pause, newIntent and
        // resume, as a relaunch of a running screen would arrive.
        homeC.pause().newIntent(back).resume();
        RecyclerView today = today(homeC.get());
        Host.waitFor(() -> today.getAdapter().getItemCount() == 3); // two orders and the summary
        // Today's page lists 张三's order above 李四's, the reverse of the order the server got them
        // in; each status reads R.string.no_register with its supplier's name.
        assertEquals(place.getString(R.string.no_register, "张三") + "猪肉3公斤", order(today, 0));
        assertEquals(place.getString(R.string.no_register, "李四") + "土豆5斤", order(today, 1));

        // The purchase list screen is still alive, so its first row starts a second order.
        click(row(lists, 0).findViewById(R.id.tv_start)); // the next time, last quantities are hints
        PlaceActivity again = next(PlaceActivity.class);
        RecyclerView grid2 = again.findViewById(R.id.rv_content);
        click(row(grid2, 1));
        assertEquals("土豆5斤", cell(grid2, 1));
        // Tapping 土豆 shows last time's 5 only as a hint; moving on to 葱 without typing leaves 土豆
        // at 0.
        click(row(grid2, 2));
        assertEquals("土豆0斤", cell(grid2, 1));
    }

    @Test
    public void placeAnAdHocOrderWithoutAList() throws Exception {
        StandInServer server = Host.server();
        ActivityController<HomeActivity> homeC = home(server, false);
        click(homeC.get().findViewById(R.id.tv_order));
        PurchaseActivity purchase = next(PurchaseActivity.class);
        // Waits for loan/get_models, so the purchase screen has loaded its lists before the create
        // dialog is used.
        Host.waitFor(() -> server.calls().contains("loan/get_models"));
        click(purchase.findViewById(R.id.tv_create));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_create)); // blank
        PlaceActivity place = next(PlaceActivity.class);
        RecyclerView grid = place.findViewById(R.id.rv_content);
        View speech = place.findViewById(R.id.speechview);
        // A blank order opens with the voice panel shown; typed text is used here in place of
        // speech.
        assertEquals(View.VISIBLE, speech.getVisibility());
        click(speech.findViewById(R.id.et_content));
        ((EditText) speech.findViewById(R.id.et_content)).setText("土豆5斤，葱2把");
        click(speech.findViewById(R.id.tv_confirm_black));
        assertEquals("土豆5斤", cell(grid, 1));
        assertEquals("葱2把", cell(grid, 2));
        click(row(grid, 2));
        View calc = place.findViewById(R.id.calculator);
        // Delete clears 葱's 2 and 3 takes its place, so 葱 is sent as 3 把.
        click(calc.findViewById(R.id.tv_delete));
        click(calc.findViewById(R.id.tv_three));
        click(calc.findViewById(R.id.tv_close));
        // tv_set opens the supplier panel for the whole order, where contact 1 is 张三.
        click(place.findViewById(R.id.tv_set));
        pick(place, row(place.findViewById(R.id.rv_supplier), 0), 1);
        click(place.findViewById(R.id.iv_back)); // closes the supplier panel
        click(place.findViewById(R.id.tv_sort)); // 葱 dragged before 土豆
        ((SectionAdapter) grid.getAdapter()).onMove(2, 1);
        place.onFinishDrag();

        click(place.findViewById(R.id.tv_send)); // no shop yet: name one, then send again
        Dialog shop = ShadowDialog.getLatestDialog();
        ((EditText) shop.findViewById(R.id.et_name)).setText("老王饭店");
        click(shop.findViewById(R.id.tv_confirm));
        // Once the shop exists, the title carries the new shop name with the list name 采购单1, and
        // the local user record keeps the shop name.
        Host.waitFor(() -> text(place.getWindow().getDecorView(), R.id.tv_title).equals("老王饭店/采购单1"));
        assertEquals("老王饭店", new DatabaseImpl().queryUser("13800000001").shop_name);
        click(place.findViewById(R.id.tv_send));
        sentHome();
        StandInServer.OrderRec sent = server.orders().get(0);
        assertEquals(1, server.orders().size());
        assertEquals("张三", sent.supplierName);
        // The single order carries demoId 0, and its foods keep the dragged order with 葱's new
        // quantity of 3.
        assertEquals(0, sent.demoId);
        assertEquals("老王饭店", sent.shopName);
        assertEquals("[{\"food_name\":\"葱\",\"food_id\":0,\"food_value\":\"3\",\"unit_name\":\"把\",\"unit_id\":0},"
                + "{\"food_name\":\"土豆\",\"food_id\":0,\"food_value\":\"5\",\"unit_name\":\"斤\",\"unit_id\":0}]",
                sent.productList.get(0).foods);
    }

    @Test
    public void aTabScrollsToItsCategoryAfterVoiceInput() throws Exception {
        PlaceActivity place = placeFromTheFirstList(home(Host.server(), true).get());
        // The iv_add at position 3, inside 蔬菜, adds foods to that category.
        click(row(place.findViewById(R.id.rv_content), 3).findViewById(R.id.iv_add)); // 蔬菜
        // Splitting on the empty string yields twenty characters, joined by spaces into twenty
        // one-character names; twenty more rows under 蔬菜 move the 调料 head from 8 to 8 + 20 = 28.
        type(place, String.join(" ", "甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉".split("")));
        assertTrue(tabShows(place, 2, 28)); // 调料 heads row 28, no longer 8
    }

    @Test
    public void addACustomUnit() throws Exception {
        StandInServer server = Host.server();
        home(server, false);
        // Built directly with intent_type type_new for a blank order; the same intent is reused
        // for the later screen.
        Intent blank = new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class)
                .putExtra("intent_type", "type_new");
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, blank).setup().get();
        View speech = place.findViewById(R.id.speechview);
        ((EditText) speech.findViewById(R.id.et_content)).setText("啤酒5");
        click(speech.findViewById(R.id.tv_confirm));
        RecyclerView grid = place.findViewById(R.id.rv_content);
        click(row(grid, 1));
        View calc = place.findViewById(R.id.calculator);
        click(calc.findViewById(R.id.tv_unit));
        click(calc.findViewById(R.id.tv_custom));
        Dialog unit = ShadowDialog.getLatestDialog();
        ((EditText) unit.findViewById(R.id.et_unit)).setText("一大扎"); // two characters at most
        click(unit.findViewById(R.id.tv_confirm));
        GridView units = calc.findViewById(R.id.gv_unit);
        // Once the server has added the unit, the list grows to 14 entries, with the new one at
        // position 12; its name keeps only the first two characters, 一大.
        Host.waitFor(() -> units.getAdapter().getCount() == 14);
        assertTrue(server.calls().contains("library/add_one_unit"));
        assertEquals("一大", ((Unit) units.getAdapter().getItem(12)).getItem_name());
        units.performItemClick(null, 12, 0);
        assertEquals("啤酒5一大", cell(grid, 1));

        // A new screen built from the same intent offers the custom unit at the same position.
        PlaceActivity later = Robolectric.buildActivity(PlaceActivity.class, blank).setup().get();
        GridView offered = later.findViewById(R.id.calculator).findViewById(R.id.gv_unit);
        assertEquals("一大", ((Unit) offered.getAdapter().getItem(12)).getItem_name());
    }

    @Test
    public void saveAnOrderAsADraftAndResumeIt() throws Exception {
        StandInServer server = Host.server();
        ActivityController<HomeActivity> homeC = home(server, true);
        PlaceActivity place = placeFromTheFirstList(homeC.get());
        click(row(place.findViewById(R.id.rv_content), 1));
        click(place.findViewById(R.id.calculator).findViewById(R.id.tv_five));
        click(place.findViewById(R.id.iv_back));
        // Position 1 is 土豆 and gets 5; leaving through iv_back asks whether to keep the order, and
        // confirming keeps it as a draft and sends the user home.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm)); // save as draft
        assertTrue(place.isFinishing());
        homeC.pause().newIntent(sentHome()).resume();
        RecyclerView today = today(homeC.get());
        Host.waitFor(() -> row(today, 0).findViewById(R.id.tv_status) != null); // not the empty view
        // The draft's row shows R.string.status_0 as its status.
        assertEquals(place.getString(R.string.status_0) + "土豆5斤", order(today, 0));

        click(row(today, 0));
        // Tapping the draft reopens it on PlaceActivity with 土豆 at 5 斤 restored.
        PlaceActivity resumed = next(PlaceActivity.class);
        RecyclerView grid = resumed.findViewById(R.id.rv_content);
        assertEquals("土豆5斤", cell(grid, 1));
        // Giving 蔬菜 a supplier lets the draft be sent; it becomes the single server order and
        // leaves the local database empty.
        pick(resumed, row(grid, 0).findViewById(R.id.tv_info), 0);
        click(resumed.findViewById(R.id.tv_send));
        sentHome();
        assertEquals(1, server.orders().size());
        DatabaseImpl db = new DatabaseImpl();
        User user = db.queryUser("13800000001");
        assertEquals(0, db.queryOrders(user.id).size());

        // Three local drafts: 昨天 dated 60 seconds before the start of today as
        // DateFormatUtil.getDayStart(0) gives it, and 甲 and 乙 with their default time.
        for (String name : new String[]{"昨天", "甲", "乙"}) {
            Order draft = new Order("老王饭店", user.id, "[]", name, user);
            if (name.equals("昨天")) {
                draft.create_at = "" + (Long.parseLong(DateFormatUtil.getDayStart(0)) - 60);
            }
            db.insertOrder(draft);
        }
        // The home controller is destroyed, so the HomeActivity built next is a fresh start.
        homeC.pause().stop().destroy(); // the next start
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.ll_order));
        RecyclerView list = today(home);
        // Four rows: today's two drafts first, then the sent order and the summary. The local
        // query returns two of the three drafts inserted, so 昨天 is gone.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4); // two drafts first, the order, the summary
        assertEquals(2, db.queryOrders(user.id).size());
        assertEquals(place.getString(R.string.status_0), text(row(list, 1), R.id.tv_status));
        // A long press on the first draft, once confirmed, deletes it; tv_del with its
        // confirmation removes the other, leaving only the order and the summary.
        row(list, 0).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(1, db.queryOrders(user.id).size());
        click(row(list, 0).findViewById(R.id.tv_del));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(0, db.queryOrders(user.id).size());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
