package com.welvilin.food;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvilin.food.server.StandInServer;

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
        return server.useAsProxy();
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
