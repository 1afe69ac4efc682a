package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseActivityTest {

    /** A restaurant owner with a shop holding the list "早市" (no supplier set); returns the shop id. */
    static int seedShop(String mobile, StandInServer server) {
        int owner = server.register(mobile, "老板", 1).id;
        int shop = Host.post("shop/create", "user_id", "" + owner, "store_name", "小馆")
                .getAsJsonObject().get("store_id").getAsInt();
        // The seeded list groups three foods under two type names and has no supplier field, which
        // the management-mode check on "设置供应商" relies on.
        Host.post("loan/create_or_update_demo", "demo_id", "0", "demo_name", "早市", "shop_id", "" + shop,
                "user_id", "" + owner, "good_data", "[{\"type_name\":\"蔬菜\",\"detail\":[{\"food_name\":"
                        + "\"土豆\",\"unit_name\":\"斤\"},{\"food_name\":\"青椒\",\"unit_name\":\"斤\"}]},"
                        + "{\"type_name\":\"肉类\",\"detail\":[{\"food_name\":\"猪肉\",\"unit_name\":\"斤\"}]}]");
        return shop;
    }

    static View row(RecyclerView list, int position) {
        return Host.row(list, position);
    }

    /** Idles first so that Butterknife's click debouncing lets the click through. */
    static void click(View view) {
        // Running pending main-looper tasks first re-arms the debounce; without it a second click
        // soon after the first would be swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    static Intent next() {
        // Each call removes one entry from the application's started-activity queue and returns
        // null once that queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the screens started so far (the login's start of HomeActivity). */
    static void drain() {
        // Emptying the queue here means the next call to next() returns only a screen started
        // after this point.
        while (next() != null) {
            // dropped
        }
    }

    static IntentForResult nextForResult(Activity from) {
        // The for-result record is read from the launching activity's own shadow.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // One entry is also popped from the application-level queue, so a later next() does not
        // return this same start again.
        next();
        return started;
    }

    /** HomeActivity as the login leaves it, once it has fetched the units and the user. */
    static HomeActivity home(StandInServer server) {
        drain();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for both calls keeps the home screen's startup requests from landing in the
        // middle of the test's own steps.
        Host.waitFor(() -> server.calls().contains("library/get_all_unit")
                && server.calls().contains("users/get_user_info"));
        return home;
    }

    /** Builds the PurchaseActivity just started and waits for its loan/get_models reply. */
    static PurchaseActivity lists(StandInServer server, Intent intent) {
        // The count is taken before building so the wait below ends on this activity's own
        // request, not on one made by an earlier screen.
        int asked = Collections.frequency(server.calls(), "loan/get_models");
        PurchaseActivity lists = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        Host.waitFor(() -> Collections.frequency(server.calls(), "loan/get_models") > asked);
        return lists;
    }

    @Test
    public void homeAndOrdersOpenTheListsToOrderAndMeToManage() {
        StandInServer server = Host.server();
        seedShop("13800000009", server);
        Host.logIn(server, "13800000009", 1);
        HomeActivity home = home(server);

        // The first home menu row opens the lists in ordering mode, where each row offers
        // tv_start.
        row(home.findViewById(R.id.rv_menu), 0).performClick();
        PurchaseActivity order = lists(server, next());
        View first = row(order.findViewById(R.id.rv_content), 0);
        assertEquals("小馆", ((TextView) order.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("早市", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_start).getVisibility());

        click(home.findViewById(R.id.tv_order));
        Intent fromOrders = next();
        assertEquals(PurchaseActivity.class.getName(), fromOrders.getComponent().getClassName());
        // Started from the orders tab, the screen carries no bundle_value extra, unlike the
        // management path below.
        assertFalse(fromOrders.hasExtra("bundle_value"));

        click(home.findViewById(R.id.tv_purchase));
        PurchaseActivity manage = lists(server, next());
        first = row(manage.findViewById(R.id.rv_content), 0);
        assertEquals("早市", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("设置供应商", ((TextView) first.findViewById(R.id.tv_info)).getText().toString());
        // In management mode the start button is hidden and the info text asks for a supplier,
        // since the seeded list has none.
        assertEquals(View.GONE, first.findViewById(R.id.tv_start).getVisibility());
        first.performClick();
        assertEquals(EditPurchaseActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void templateWithoutShopCreatesTheShopThenTheListAndOpensIt() {
        StandInServer server = Host.server();
        // This user never had a shop seeded, so using a template has to create one first.
        Host.logIn(server, "13800000002", 1);
        drain();
        PurchaseActivity lists = lists(server, new Intent(RuntimeEnvironment.getApplication(),
                PurchaseActivity.class));
        click(lists.findViewById(R.id.tv_create));
        Dialog templates = ShadowDialog.getLatestDialog();
        row(templates.findViewById(R.id.rv_brand), 0).performClick(); // 川菜馆
        IntentForResult preview = nextForResult(lists);
        // The picker's grid still shows the template's own name after the click, while the preview
        // below gets a copy named "采购单1".
        RecyclerView brands = templates.findViewById(R.id.rv_brand); // a copy was staged
        assertEquals("川菜馆", ((Loan) ((BaseQuickAdapter<?, ?>) brands.getAdapter()).getItem(0)).getDemo_name());
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview.intent)
                .setup().get();
        assertEquals("采购单1", ((TextView) previewActivity.findViewById(R.id.tv_name)).getText().toString());
        // The copied template yields three rows in the preview.
        assertEquals(3, ((RecyclerView) previewActivity.findViewById(R.id.rv_content)).getAdapter().getItemCount());

        click(previewActivity.findViewById(R.id.tv_use));
        Dialog shopName = ShadowDialog.getLatestDialog();
        ((EditText) shopName.findViewById(R.id.et_name)).setText("川味馆");
        // Confirming the name dialog creates the shop and then the list; the preview finishes once
        // both are done.
        shopName.findViewById(R.id.tv_confirm).performClick();
        Host.waitFor(previewActivity::isFinishing);
        int shop = server.user("13800000002").shopId;
        assertEquals("川味馆", server.shop(shop).name);
        assertEquals(shop, new DatabaseImpl().queryUser("13800000002").shop_id);

        // Robolectric does not deliver results between separately built activities, so the
        // preview's result is handed to the lists screen by hand.
        shadowOf(lists).receiveResult(preview.intent, shadowOf(previewActivity).getResultCode(),
                shadowOf(previewActivity).getResultIntent());
        RecyclerView rows = lists.findViewById(R.id.rv_content);
        Host.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, lists.findViewById(R.id.ll_purchase).getVisibility());
        StandInServer.TemplateRec list = server.templates(shop).get(0);
        assertEquals("采购单1", list.name);
        // The saved list carries foods from the template, checked by two of its names.
        assertTrue(list.data.contains("\"土豆\"") && list.data.contains("\"菜籽油\""));

        // Nothing is started straight away; the screen for placing an order starts only after the
        // looper has run for 500 ms.
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent place = next();
        assertEquals("type_template", place.getStringExtra("intent_type"));
        PlaceActivity placeActivity = Robolectric.buildActivity(PlaceActivity.class, place).setup().get();
        assertTrue(((TextView) placeActivity.findViewById(R.id.tv_title)).getText().toString().endsWith("采购单1"));
    }

    @Test
    public void templatePickerStagesACopyAndKeepsItsTemplates() {
        Host.logIn(Host.server(), "13800000002", 1);
        TemplateActivity picker = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Both grids behave the same: clicking the first template stages a copy in ACache under
        // "cache_loan" and leaves the grid's item unchanged.
        for (int grid : new int[]{R.id.rv_brand, R.id.rv_cuisine}) {
            RecyclerView templates = picker.findViewById(grid);
            row(templates, 0).performClick();
            Loan staged = (Loan) ACache.get(picker).getAsObject("cache_loan");
            // The staged copy is renamed "采购单1" and given id 0, while the shown templates keep ids
            // 1 and 3.
            assertEquals("采购单1 0", staged.getDemo_name() + " " + staged.getId());
            Loan shown = (Loan) ((BaseQuickAdapter<?, ?>) templates.getAdapter()).getItem(0);
            assertEquals(grid == R.id.rv_brand ? "川菜馆 1" : "火锅 3", shown.getDemo_name() + " " + shown.getId());
        }
    }

    @Test
    public void templateInManagementModeOpensTheEditorWhichSavesIt() {
        StandInServer server = Host.server();
        int shop = seedShop("13800000009", server);
        Host.logIn(server, "13800000009", 1);
        // bundle_value false opens the screen in management mode.
        PurchaseActivity lists = lists(server, new Intent(RuntimeEnvironment.getApplication(),
                PurchaseActivity.class).putExtra("bundle_value", false));
        row(lists.findViewById(R.id.rv_content), 0); // the shop's list is in: the new one is the second
        click(lists.findViewById(R.id.tv_create));
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_cuisine), 0).performClick(); // 火锅
        IntentForResult preview = nextForResult(lists);
        // The preview is told the same mode through bundle_flag, read here with a default of true
        // so that a missing extra would fail the check.
        assertFalse(preview.intent.getBooleanExtra("bundle_flag", true));
        PreviewActivity previewActivity = Robolectric.buildActivity(PreviewActivity.class, preview.intent)
                .setup().get();
        click(previewActivity.findViewById(R.id.tv_use));

        // In management mode "use" starts the editor instead of the shop-name dialog; the shop
        // already holds one list, so the suggested name is "采购单2".
        EditPurchaseActivity editor = Robolectric.buildActivity(EditPurchaseActivity.class, next()).setup().get();
        assertEquals("采购单2", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        click(editor.findViewById(R.id.tv_edit));
        Host.waitFor(() -> server.templates(shop).size() == 2);
        StandInServer.TemplateRec list = server.templates(shop).get(1);
        assertEquals("采购单2", list.name);
        assertTrue(list.data.contains("\"涮菜\"") && list.data.contains("\"羊肉卷\""));
    }
}
