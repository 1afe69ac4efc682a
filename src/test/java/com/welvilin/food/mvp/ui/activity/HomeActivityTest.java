/*
 * Robolectric tests of HomeActivity's launch and lifecycle. They cover the user refresh and
 * version check on reopening, the update offer, exiting with two back presses, the starting tab,
 * recovery from a failed unit-list fetch, and the Orders badge. reopen launches WelcomeActivity,
 * as the launcher does, and follows the intent it records into HomeActivity. The test server
 * provides the user, version, order and failure conditions, and the tests wait on its recorded
 * calls before asserting.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.message.OrderEvent;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final String MOBILE = "13800000001";

    /** Opens the app from the launcher as a logged-in user does. */
    private static HomeActivity reopen() {
        Application app = RuntimeEnvironment.getApplication();
        // Intents left over from logging in are cleared, so the next one read is Welcome's.
        shadowOf(app).clearNextStartedActivities();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A logged-in user passes straight through Welcome to Home, with no extras.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    private static DoubleDialog updateDialog() {
        // Returns the first DoubleDialog still showing, or null when none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DoubleDialog && d.isShowing()) {
                return (DoubleDialog) d;
            }
        }
        return null;
    }

    @Test
    public void reopenRefreshesTheUserAndOffersNoUpdateOfTheSameVersion() throws Exception {
        StandInServer server = Host.server();
        Host.logIn(server, MOBILE, 1);
        // The name changes only on the server, so the new local value can only come from the
        // refresh.
        server.user(MOBILE).name = "王老板";
        HomeActivity home = reopen();
        Host.waitFor(() -> server.calls().contains("users/get_user_info")
                && "王老板".equals(new DatabaseImpl().queryUser(MOBILE).name));
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class,
                PersonSetActivityTest.profile(home)).setup().get();
        assertEquals("王老板", ((EditText) person.findViewById(R.id.et_name)).getText().toString());
        Host.waitFor(() -> server.calls().contains("sysconfig/get_version"));
        // The version answer arrives off the main thread. The pause and idle let its callback run,
        // so the null check can't pass too early.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensTheBrowser() {
        StandInServer server = Host.server();
        // The server now reports a version newer than the app's, so an update is offered.
        server.setVersion("1.0.1");
        Host.logIn(server, MOBILE, 1);
        HomeActivity home = reopen();
        Host.waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming opens the download address in a browser.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://testapp.food-service.example/files/app.apk", browser.getDataString());
    }

    @Test
    public void backTwiceExitsOnceOnlyHints() {
        Host.logIn(Host.server(), MOBILE, 1);
        HomeActivity home = reopen();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Keys other than back are not consumed.
        assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        home.dispatchKeyEvent(back);
        // The first back press only shows the hint and leaves the screen open.
        assertEquals(home.getString(R.string.press_again_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void opensOnTheTabItIsStartedWith() {
        Host.logIn(Host.server(), MOBILE, 1);
        for (int tab = 1; tab <= 2; tab++) {
            // ShopActivityTest.home builds HomeActivity set to start on the given tab, and the
            // pager must show it.
            HomeActivity home = ShopActivityTest.home(tab).get();
            assertEquals(tab, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        }
    }

    @Test
    public void aFailedUnitListIsAskedForAtTheNextLaunch() throws Exception {
        StandInServer server = Host.server();
        Host.logIn(server, MOBILE, 1);
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        Throwable[] crash = {null};
        // On a device an uncaught exception ends the app. Capturing it here lets the test assert
        // that none occurred.
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e); // what kills the app on a phone
        try {
            // Every server call fails while the home screen starts.
            server.setDown(true);
            HomeActivity home = reopen();
            // The test waits for the banner request to finish, then lets any late callbacks run.
            Host.waitFor(() -> !home.mGetBannerFlag);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, so other tests keep the usual handler.
            main.setUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        server.setDown(false);
        // Once the server is back, a relaunch asks for the unit list again.
        reopen();
        Host.waitFor(() -> server.calls().contains("library/get_all_unit"));
    }

    @Test
    public void ordersTabBadgeCountsWaitingOrdersAndHidesAtZero() {
        StandInServer server = Host.server();
        // The viewer is the supplier (type 2), and the order below is addressed to their mobile.
        Host.logIn(server, "13800000003", 2);
        StandInServer.UserRec restaurant = server.register("13900000002", "老王", 1);
        String order = "[{\"type_name\":\"蔬菜\",\"type_id\":\"1\",\"supplier_mobile\":\"13800000003\","
                + "\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\",\"unit_name\":\"斤\"}]}]";
        // Empty callbacks start the request, and the test then waits for the server to record the
        // order.
        new LoanLoader().createLoan(restaurant.id, order, 0, 0).subscribe(s -> { }, e -> { });
        Host.waitFor(() -> server.orders().size() == 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView badge = home.findViewById(R.id.tv_wait);
        Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // the supplier confirms it from the orders tab: nothing waits any more
        OrderEvent confirm = new OrderEvent(OrderEvent.ACTION_AGREE);
        // The event carries the loan id of the order's first product line.
        confirm.loan_id = String.valueOf(server.orders().get(0).productList.get(0).loanId);
        // HomeActivity handles the posted agree event: the supplier's confirmation sets status 4
        // and the badge hides at zero.
        EventBus.getDefault().post(confirm);
        Host.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(4, server.orders().get(0).status);
    }
}
