package com.mellelix.co;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellelix.co.util.AppConfig;
import com.mellelix.co.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** Runs the replacement server for each test, with the app's server-URL setting pointing at it. */
public abstract class AppTestBase {
    protected ReplacementServer server;
    protected PreferenceStore prefs;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        base = server.start();
        // Clearing the cached store makes prefs belong to this test's application instead of one
        // kept from an earlier test.
        PreferenceStore.instance = null;
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(AppConfig.serverUrl, base);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for about 6 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 20 ms give about 6 s of real time and of looper time. The assert below
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
