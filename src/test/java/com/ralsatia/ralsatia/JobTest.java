package com.ralsatia.ralsatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.GsonUtils;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        // DialogUtils drops a repeat of its last toast for 2.5 s and keeps that from test to test.
        ReflectionHelpers.setStaticField(DialogUtils.class, "lastToastMessage", null);
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.server");
        server.stop();
    }

    /** Holds the server's user as a login does: the reply of /account/user saved in CacheManager. */
    protected void logIn(String userID) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/account/user").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("userID", userID);
        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        CacheManager.getInstance().saveUserInfo((UserInfoEntity) GsonUtils.parseEntity(json, UserInfoEntity.class));
    }

    /** Puts the device at a position, as its GPS reports it. */
    protected void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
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
