package com.welvilin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.activity.LoginActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvilin.food.server.StandInServer;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.Observable;

/**
 * What the job tests share: one stand-in backend for the run (fresh state for each test), the
 * JVM's proxy pointing at it, and a wait that lets the main looper run until a reply is in.
 */
public final class Host {

    private static StandInServer server;

    private Host() {
    }

    /**
     * The stand-in backend with its starting data, reached through the app's own base URL. Also
     * lets clicks through again: butterknife re-enables them from the main looper, and a test that
     * ended right after a click took that looper with it. Starts a fresh event bus.
     */
    public static synchronized StandInServer server() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // screens of earlier tests are never destroyed: a fresh bus leaves them unsubscribed
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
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

    /**
     * Lets the replies of requests in flight come in: runs the main looper until the stand-in has
     * had no new request for 300 ms.
     */
    public static void settle(StandInServer server) {
        int seen;
        do {
            seen = server.calls().size();
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() >= end);
        } while (seen != server.calls().size());
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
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

    /** Subscribes to an app loader's call (e.g. LoanLoader.createLoan) and waits for its reply. */
    public static <T> T await(Observable<T> call) {
        Object[] reply = {null};
        Throwable[] error = {null};
        boolean[] done = {false};
        call.subscribe(r -> { reply[0] = r; done[0] = true; }, e -> { error[0] = e; done[0] = true; });
        waitFor(() -> done[0]);
        if (error[0] != null) throw new AssertionError(error[0]);
        @SuppressWarnings("unchecked") T t = (T) reply[0];
        return t;
    }

    /**
     * Waits for that adapter position, scrolls the list to it, lays it out on a 720x1280 screen
     * and returns the row.
     */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity's fragment of that class (nested pager pages included), or null. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /**
     * Calls the stand-in's API directly (as another user's app would) to set up what a test
     * starts from; fields are name, value pairs. Returns the reply's data.
     */
    public static JsonElement post(String path, Object... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(reply.toString(), 0, reply.get("errcode").getAsInt());
            return reply.get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
