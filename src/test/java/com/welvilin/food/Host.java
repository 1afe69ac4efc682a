package com.welvilin.food;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.activity.LoginActivity;

import com.welvilin.food.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: one stand-in backend for the run (fresh state for each test), the
 * JVM's proxy pointing at it, and a wait that lets the main looper run until a reply is in.
 */
public final class Host {

    private static StandInServer server;

    private Host() {
    }

    /** The stand-in backend with its starting data, reached through the app's own base URL. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
        }
        // A Butterknife click turns clicks off until a post on the main looper turns them on; a
        // test that ends right after a click leaves them off for the next test, whose looper
        // starts empty.
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server.useAsProxy();
    }

    /**
     * Logs in as a user does: the login screen for the role, the phone, "get code", the code the
     * stand-in sent, login. Returns the user the app saved; HomeActivity has been started.
     */
    public static User logIn(StandInServer server, String mobile, int role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("intent_type", role);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.lastCode(mobile) != null && !login.findViewById(R.id.tv_code).isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(mobile));
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        return new DatabaseImpl().queryUser(mobile);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
