package com.ralsatia.ralsatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Base of the job tests: the app runs under Robolectric against the stand-in server, which the
 * xUtils stand-in reaches through the stub.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("stub.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds, while requests answer on other threads. */
    protected void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The app's own timers run on the main looper's clock: it moves on with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected interface Condition {
        boolean holds() throws RuntimeException;
    }
}
