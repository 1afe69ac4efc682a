/*
 * Walks through rebinding a mobile number: from the profile screen to BindActivity, a rejected
 * short number, a code request, the bind, and a fresh login screen. It shares the server from
 * Host.server() and the logged-in home built by PersonSetActivityTest. idle drains the main looper
 * after each setText, so the activity's text listeners run before the next click.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

    @Test
    public void aNewNumberIsBoundAndUsedForTheNextLogin() {
        StandInServer server = Host.server();
        HomeActivity home = PersonSetActivityTest.home(server);
        int id = server.user("13800000001").id;
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class,
                PersonSetActivityTest.profile(home)).setup().get();
        person.findViewById(R.id.rl_bind).performClick();
        Intent intent = shadowOf(person).getNextStartedActivity();
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        EditText phone = bind.findViewById(R.id.et_phone);
        // The bind screen opens pre-filled with the number the user logged in with.
        assertEquals("13800000001", phone.getText().toString());

        bind.findViewById(R.id.tv_change).performClick();
        phone.setText("1390000000");
        idle();
        bind.findViewById(R.id.tv_getcode).performClick();
        // A ten-digit number is refused with a toast, and the send-code count stays at one, so no
        // request went out for it.
        assertEquals(bind.getString(R.string.dlg_err_phonenumber), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.calls().stream().filter("users/send_mobile_code"::equals).count());

        phone.setText("13900000009");
        idle();
        bind.findViewById(R.id.tv_getcode).performClick();
        // The server records the last code sent to each number, and the test types it in as the
        // user would.
        Host.waitFor(() -> server.lastCode("13900000009") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.lastCode("13900000009"));
        idle();
        bind.findViewById(R.id.tv_bind).performClick();
        // The bind counts as done only when both the server's user record and the local database
        // carry the new number; the local row keeps the same user id.
        Host.waitFor(() -> "13900000009".equals(server.user(id).mobile)
                && new DatabaseImpl().queryUser("13900000009") != null);
        assertEquals(id, new DatabaseImpl().queryUser("13900000009").id);
        assertEquals("13900000009", SharedPreferenceUtil.getLastMobile());
        assertEquals("13900000009", ((TextView) person.findViewById(R.id.tv_phone)).getText().toString());

        // A new login screen is pre-filled from the last mobile kept in SharedPreferenceUtil.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
