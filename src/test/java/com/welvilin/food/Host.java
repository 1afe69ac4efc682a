package com.welvilin.food;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.activity.LoginActivity;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.welvilin.food.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
        // A test that ends right after a Butterknife click drops the post that turns its click
        // debouncing back on, which would swallow the next test's first click.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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

    /**
     * Calls the stand-in's API directly (as another user's app would) to set up what a test
     * starts from; fields are name, value pairs. Returns the reply's data.
     */
    public static JsonElement post(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
