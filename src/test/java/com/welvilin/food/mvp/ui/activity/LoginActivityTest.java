/*
 * Drives LoginActivity in Robolectric against the StandInServer that Host.server() returns. It
 * checks what the screen shows and what reached the server, the shared preferences, JPushInterface
 * and the local DatabaseImpl. Two tests open the screen themselves with a role in the intent_type
 * extra, tap tv_code for a code and read it back with lastCode, so they can type a right or a
 * wrong one. The other test logs in through Host.logIn and follows the intent the login starts.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Puts the role in the intent_type extra; setup() takes the screen through create, start and
     * resume, so its views can be found straight away.
     */
    private static LoginActivity open(int role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_type", role);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void getCodeNeedsElevenDigitsAndCountsDown() {
        StandInServer server = Host.server();
        LoginActivity login = open(1);
        EditText phone = login.findViewById(R.id.et_phone);
        TextView code = login.findViewById(R.id.tv_code);
        // Ten digits keep the code button disabled; only the eleventh digit, set below, turns it
        // on.
        phone.setText("1380000000");
        assertFalse(code.isEnabled());
        phone.setText("13800000002");
        code.performClick();
        // The button going disabled marks that the request went out and the countdown began, so
        // the server and toast checks after it do not run ahead of the request.
        Host.waitFor(() -> !code.isEnabled());
        assertNotNull(server.lastCode("13800000002"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.code_info, "60"), code.getText().toString());

        // Moves the paused main-looper clock 61 seconds, one past the 60 shown, so the countdown
        // has run out and the button is enabled again with R.string.get_code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.isEnabled());
        assertEquals(login.getString(R.string.get_code), code.getText().toString());
    }

    @Test
    public void firstLoginRegistersSavesTheUserAndOpensHome() {
        StandInServer server = Host.server();
        // Cleared so the intent read further down is the one the login starts, not one left from
        // earlier work in this test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        User user = Host.logIn(server, "13800000001", 2);
        assertEquals(2, user.role);
        assertTrue(server.user("13800000001").registered);
        assertEquals("13800000001", SharedPreferenceUtil.getLastMobile());
        assertTrue(SharedPreferenceUtil.getLoginStatus());
        assertEquals(user.alias, JPushInterface.lastAlias);
        // This server user was not flagged with needPush, so no push registration is sent; the
        // third test covers the flagged case.
        assertFalse(server.calls().contains("users/push_register"));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The HomeActivity built from this intent, carrying bundle_flag true, opens on page 0 of
        // its ViewPager.
        assertTrue(next.getBooleanExtra("bundle_flag", false));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void wrongCodeIsRefusedThenPushIsRegisteredWhenAsked() {
        StandInServer server = Host.server();
        // Registered ahead with needPush set, so the server wants a push registration on this
        // user's next login.
        server.register("13800000003", "老李", 1).needPush = true;
        LoginActivity login = open(1);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000003");
        login.findViewById(R.id.tv_code).performClick();
        Host.waitFor(() -> !login.findViewById(R.id.tv_code).isEnabled());
        EditText code = login.findViewById(R.id.et_code);
        // Appending 1 to the real code gives one the server did not send; the toast, the
        // unfinished screen and the empty local database show it was refused.
        code.setText(server.lastCode("13800000003") + "1");
        login.findViewById(R.id.tv_login).performClick();
        Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(new DatabaseImpl().queryUser("13800000003"));

        code.setText(server.lastCode("13800000003"));
        // Runs what is queued on the main looper after the text change, before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.tv_login).performClick();
        // A finishing screen marks the successful login; only then are the push call, the cleared
        // needPush flag and the locally stored name 老李 checked.
        Host.waitFor(login::isFinishing);
        assertTrue(server.calls().contains("users/push_register"));
        assertFalse(server.user("13800000003").needPush);
        assertEquals("老李", new DatabaseImpl().queryUser("13800000003").name);
    }
}
