/*
 * Robolectric tests for the purchase-list editor as the shop owner or a staff member uses it. Each
 * test opens the editor from the home screen or the list screen and fills a blank list by typing
 * into the speech panel, or reworks a seeded list through child screens for items, suppliers,
 * categories and order. It then checks what the test server saved. The child screens run through
 * startActivityForResult round trips that follow and returnTo replay by hand, because Robolectric
 * only records started intents. describe flattens a saved list into one string, so a single
 * assertEquals can check names, suppliers, amounts, units and their order.
 */
package com.welvilin.food.mvp.ui.activity;

import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.click;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.drain;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.home;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.lists;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.next;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.nextForResult;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.row;
import static com.welvilin.food.mvp.ui.activity.PurchaseActivityTest.seedShop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPurchaseActivityTest {

    /** "category(supplier):name value unit,…|…" of a saved list. */
    static String describe(String json) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement c : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject category = c.getAsJsonObject();
            // A "|" goes before every category except the first, which is found by the builder
            // still being empty.
            sb.append(sb.length() == 0 ? "" : "|").append(category.get("type_name").getAsString());
            // The supplier appears in parentheses only when the key is present and non-empty, so a
            // category without one prints as just "肉禽:".
            if (category.has("supplier_name") && !category.get("supplier_name").getAsString().isEmpty()) {
                sb.append('(').append(category.get("supplier_name").getAsString()).append(')');
            }
            sb.append(':');
            for (JsonElement d : category.getAsJsonArray("detail")) {
                JsonObject food = d.getAsJsonObject();
                // A comma goes before every item except a category's first, whose previous
                // character is the colon. An item without food_value prints as name, space, unit:
                // "猪肉 斤". One with a value prints as "白菜 3 斤".
                sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : ",").append(food.get("food_name").getAsString())
                        .append(food.has("food_value") ? " " + food.get("food_value").getAsString() : "")
                        .append(' ').append(food.get("unit_name").getAsString());
            }
        }
        return sb.toString();
    }

    /** Types the text into the open speech panel and confirms it. */
    static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        // Confirming hands the text to the editor. Idling the main looper then runs the posted
        // work, so the grid holds the new rows before the caller asserts.
        screen.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in the owner of a shop with "早市", and opens it from Me, "my purchase lists". */
    static EditPurchaseActivity openList(StandInServer server) {
        // Account type 1 is the one seedShop gave a shop holding the list "早市".
        Host.logIn(server, "13800000009", 1);
        HomeActivity home = home(server);
        click(home.findViewById(R.id.tv_purchase));
        PurchaseActivity lists = lists(server, next());
        // Row 0 of the list screen is the seeded list, and its intent opens the editor.
        row(lists.findViewById(R.id.rv_content), 0).performClick();
        return Robolectric.buildActivity(EditPurchaseActivity.class, next()).setup().get();
    }

    /**
     * The child screen is built from the exact intent passed to startActivityForResult, so it sees
     * the same extras as on a device.
     */
    static <T extends Activity> T follow(Class<T> type, IntentForResult started) {
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * A result is only delivered for a finished screen. The callee's code and data go to the
     * caller the way the system would pass them to onActivityResult.
     */
    static void returnTo(Activity caller, IntentForResult started, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    @Test
    public void blankListTakesTypedItemsAndIsSaved() {
        StandInServer server = Host.server();
        int shop = seedShop("13800000009", server);
        Host.logIn(server, "13800000009", 1);
        click(home(server).findViewById(R.id.tv_purchase));
        PurchaseActivity lists = lists(server, next());
        click(lists.findViewById(R.id.tv_create));
        // The dialog's create button starts a blank editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_create).performClick();
        Intent blank = next();
        assertTrue(blank.getBooleanExtra("bundle_value", false));
        EditPurchaseActivity editor = Robolectric.buildActivity(EditPurchaseActivity.class, blank).setup().get();
        // A blank list opens with the speech panel already showing.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.speechview).getVisibility());

        // Both the full-width comma and the space split the text, giving three items: 土豆, 葱, 白菜.
        type(editor, "土豆5斤，葱2把 白菜");
        RecyclerView grid = editor.findViewById(R.id.rv_content);
        // Row 0 is the category head, row 1 is 土豆 and row 2 is 葱.
        assertEquals("葱", ((TextView) row(grid, 2).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row(grid, 0).getWidth() > grid.getWidth() / 2); // the category heads a whole row
        ((EditText) editor.findViewById(R.id.et_name)).setText("晚市");
        drain();
        click(editor.findViewById(R.id.tv_edit));
        // Saving is asynchronous, and the editor starts the next screen only once the save has
        // finished.
        Host.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // Index 1 is the new list, after the seeded one at index 0.
        StandInServer.TemplateRec list = server.templates(shop).get(1);
        assertEquals("晚市", list.name);
        // Typed items go under "默认分类". 白菜 had no amount and was saved as 0 with unit 斤.
        assertEquals("默认分类:土豆 5 斤,葱 2 把,白菜 0 斤", describe(list.data));
        Intent back = next();
        assertEquals(PurchaseActivity.class.getName(), back.getComponent().getClassName());
        // The editor returns to the list screen with bundle_value false.
        assertFalse(back.getBooleanExtra("bundle_value", true));
    }

    @Test
    public void editedListIsSavedExactlyAsEdited() {
        StandInServer server = Host.server();
        int shop = seedShop("13800000009", server);
        // The owner now has one supplier, who will be the only entry in the contact list.
        Host.post("users/add_suppliers", "user_id", "" + server.user("13800000009").id,
                "mobile", "13900000001", "name", "王菜农");
        EditPurchaseActivity editor = openList(server);
        RecyclerView grid = editor.findViewById(R.id.rv_content);
        // rows: 0 蔬菜, 1 土豆, 2 青椒, 3 add, 4 blank, 5 肉类, 6 猪肉, 7 add

        row(grid, 3).findViewById(R.id.iv_add).performClick();
        // 土豆 is already in the category, so only 白菜 3 斤 is added, after 青椒. Rows 1 and 2 still
        // hold 土豆 and 青椒.
        type(editor, "白菜3斤，土豆");
        assertEquals("重复的食材已跳过", ShadowToast.getTextOfLatestToast());

        row(grid, 1).performClick(); // 土豆: new name and unit
        IntentForResult started = nextForResult(editor);
        EditActivity item = follow(EditActivity.class, started);
        ((EditText) item.findViewById(R.id.et_name)).setText("马铃薯");
        ((GridView) item.findViewById(R.id.gv_unit)).performItemClick(null, 1, 1); // 公斤
        click(item.findViewById(R.id.tv_save));
        returnTo(editor, started, item);

        // Row 2 is still 青椒, because the item edit renamed in place.
        row(grid, 2).performClick(); // 青椒: deleted
        started = nextForResult(editor);
        item = follow(EditActivity.class, started);
        click(item.findViewById(R.id.tv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        returnTo(editor, started, item);

        // Tapping the supplier area of a category head opens the contact picker.
        row(grid, 0).findViewById(R.id.tv_info).performClick(); // 蔬菜's supplier
        started = nextForResult(editor);
        ContactActivity contacts = follow(ContactActivity.class, started);
        // The picker loads suppliers asynchronously, and picking before the call arrives would
        // pick nothing.
        Host.waitFor(() -> server.calls().contains("users/get_suppliers"));
        ListView people = contacts.findViewById(R.id.list_view);
        // The first supplier sits just after any header views.
        people.performItemClick(null, people.getHeaderViewsCount(), 0);
        returnTo(editor, started, contacts);

        click(editor.findViewById(R.id.tv_category));
        started = nextForResult(editor);
        CategoryManagerActivity categories = follow(CategoryManagerActivity.class, started);
        RecyclerView names = categories.findViewById(R.id.rv_list);
        ((ViewGroup) row(names, 2)).getChildAt(0).performClick(); // footer: add category
        IntentForResult naming = nextForResult(categories);
        InfoEditActivity name = follow(InfoEditActivity.class, naming);
        EditText field = name.findViewById(R.id.edit_view);
        field.setText("蔬菜");
        click(name.findViewById(R.id.finish));
        // A duplicate category name is refused with a toast, and the naming screen stays open.
        assertEquals("分类已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        field.setText("海鲜水产品类");
        // The field keeps at most five characters, so the six typed come out as "海鲜水产品".
        assertEquals("海鲜水产品", field.getText().toString());
        click(name.findViewById(R.id.finish));
        returnTo(categories, naming, name);

        click(row(names, 1).findViewById(R.id.tv_modify)); // 肉类 -> 肉禽
        naming = nextForResult(categories);
        name = follow(InfoEditActivity.class, naming);
        ((EditText) name.findViewById(R.id.edit_view)).setText("肉禽");
        click(name.findViewById(R.id.finish));
        returnTo(categories, naming, name);

        ((BaseItemDraggableAdapter) names.getAdapter()).onItemDragMoving(
                names.findViewHolderForAdapterPosition(1), names.findViewHolderForAdapterPosition(0));
        // After the drag the new category is still at row 2, and deleting it leaves two
        // categories.
        row(names, 2).findViewById(R.id.tv_delete).performClick(); // 海鲜水产品
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Back finishes the category screen with the changes as its result.
        click(categories.findViewById(R.id.iv_back));
        returnTo(editor, started, categories);

        click(editor.findViewById(R.id.tv_sort));
        started = nextForResult(editor);
        SortActivity sort = follow(SortActivity.class, started);
        // After the drag, menu row 1 is 蔬菜.
        row(sort.findViewById(R.id.rv_menu), 1).performClick(); // 蔬菜's items
        ((SortActivity.NameAdapter) ((RecyclerView) sort.findViewById(R.id.rv_list)).getAdapter()).move(1, 0);
        click(sort.findViewById(R.id.tv_save));
        returnTo(editor, started, sort);

        ((EditText) editor.findViewById(R.id.et_name)).setText("早市改");
        click(editor.findViewById(R.id.tv_edit));
        // The rename lands on the existing list, at index 0, instead of adding a new one.
        Host.waitFor(() -> "早市改".equals(server.templates(shop).get(0).name));
        assertEquals(1, server.templates(shop).size());
        // Traced through the steps above: 肉禽 comes first after the drag and has no supplier. 蔬菜
        // carries the picked supplier and holds 白菜 3 斤, then 马铃薯, which has no amount and the unit
        // 公斤.
        assertEquals("肉禽:猪肉 斤|蔬菜(王菜农):白菜 3 斤,马铃薯 公斤",
                describe(server.templates(shop).get(0).data));
    }

    /** Taps the category tab at that index and lets the list scroll; true when that row is then on screen. */
    static boolean tabShows(Activity screen, int tab, int position) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tl_category)).getChildAt(0)).getChildAt(tab).performClick();
        // Three seconds of looper time let the tab's smooth scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) screen.findViewById(R.id.rv_content)).getLayoutManager();
        // The row counts as shown when it lies within the inclusive range of visible positions.
        return grid.findFirstVisibleItemPosition() <= position && position <= grid.findLastVisibleItemPosition();
    }

    @Test
    public void aTabScrollsToItsCategoryAfterVoiceInput() {
        StandInServer server = Host.server();
        seedShop("13800000009", server);
        EditPurchaseActivity editor = openList(server);
        row(editor.findViewById(R.id.rv_content), 3).findViewById(R.id.iv_add).performClick(); // 蔬菜
        // split("") breaks the 20 characters apart, and the join puts spaces between them, giving
        // 20 distinct items.
        type(editor, String.join(" ", "甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉".split("")));
        // Rows 0 to 2 are 蔬菜, 土豆 and 青椒, and the 20 new items fill rows 3 to 22. The add row is 23
        // and the blank row 24, so 肉类 moves to row 25.
        assertTrue(tabShows(editor, 1, 25)); // 肉类 heads row 25, no longer 5
    }

    @Test
    public void memberWithoutTheManagerRightOnlyLooks() {
        StandInServer server = Host.server();
        int shop = seedShop("13800000009", server);
        StandInServer.UserRec member = server.register("13800000008", "员工", 1);
        member.shopId = shop;
        // The member joins the owner's shop with this power value. The assertions below show that
        // the editor is then read-only for them.
        member.power = "0,0,1";
        Host.logIn(server, "13800000008", 1);
        // The list screen is opened directly, with bundle_value false, as the home screen does.
        PurchaseActivity lists = lists(server, new Intent(RuntimeEnvironment.getApplication(),
                PurchaseActivity.class).putExtra("bundle_value", false));
        drain();
        row(lists.findViewById(R.id.rv_content), 0).performClick();
        EditPurchaseActivity editor = Robolectric.buildActivity(EditPurchaseActivity.class, next()).setup().get();
        // The save button is hidden and the name can't be edited.
        assertEquals(View.GONE, editor.findViewById(R.id.tv_edit).getVisibility());
        assertFalse(editor.findViewById(R.id.et_name).isEnabled());
        row(editor.findViewById(R.id.rv_content), 1).performClick();
        // Tapping an item shows a toast instead of opening the item screen.
        assertEquals("只有店长可以操作", ShadowToast.getTextOfLatestToast());
        click(editor.findViewById(R.id.tv_category));
        // The category button starts no screen.
        assertNull(next());
    }

    @Test
    public void deletedListIsGoneFromTheShopsLists() {
        StandInServer server = Host.server();
        int shop = seedShop("13800000009", server);
        EditPurchaseActivity editor = openList(server);
        drain();
        click(editor.findViewById(R.id.tv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Deletion is asynchronous, and the editor leaves only after the server has answered.
        Host.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertTrue(server.templates(shop).isEmpty());
        Intent back = next();
        // CLEAR_TOP brings back the existing list screen instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PurchaseActivity lists = lists(server, back);
        // The reloaded list screen shows no rows for the shop.
        assertEquals(0, ((RecyclerView) lists.findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }
}
