/*
 * Drives SendGPSService the way the app starts it and reads the reports from the test server's
 * notes. One test lets Act_Splash queue the service for a logged-in user with a known position and
 * expects a "statistics operate" note. The other queues two starts before any fix exists and
 * expects both to go out as anonymous "statistics nouseroperate" notes once the position arrives.
 * LocationHelper keeps a static instance, so it is reset before each test. Started services are
 * popped from the application's queue until the one for SendGPSService comes up.
 */
package com.ralsatia.ralsatia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.ui.activity.Act_Splash;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.State;

/** Job 30 (reports): the service started at launch reports the device position to the statistics. */
public class GpsReportJobTest extends JobTest {

    @Before
    public void forgetLocationHelper() throws Exception {
        // The helper is a process-wide singleton holding the context of the test that made it.
        Field instance = LocationHelper.class.getDeclaredField("instance");
        // The field is private, so it is opened by reflection; a null target is how a static field
        // is set.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Intent nextStartedGpsService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Other services queued before it are read and skipped, so a SendGPSService intent must be
        // somewhere in the queue.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!SendGPSService.class.getName().equals(service.getComponent().getClassName()));
        return service;
    }

    private List<State.Note> notes(String kind) {
        List<State.Note> found = new ArrayList<>();
        // The notes are read under the state's lock, the same lock these tests take around their
        // own reads and writes. They are copied out so callers can look at them outside the lock.
        synchronized (server.state()) {
            for (State.Note note : server.state().notes) {
                if (note.kind.equals(kind)) {
                    found.add(note);
                }
            }
        }
        return found;
    }

    @Test
    public void launchReportsTheDevicePositionForTheUser() throws Exception {
        logIn("10001");
        // The position is set before the splash screen queues the service.
        placeDevice(39.9087, 116.3975);
        Robolectric.buildActivity(Act_Splash.class).setup();
        // The splash only queues the intent; building the service with it and calling startCommand
        // is what runs the report.
        Robolectric.buildService(SendGPSService.class, nextStartedGpsService()).create().startCommand(0, 1);
        // The report arrives asynchronously, so the note is polled for instead of being read right
        // away.
        waitUntil("the report", () -> !notes("statistics operate").isEmpty());
        State.Note report = notes("statistics operate").get(0);
        assertEquals("10001", report.userID);
        // The launch report carries type "1".
        assertEquals("1", report.fields.get("type"));
        assertEquals("39.9087", report.fields.get("latitude"));
        assertEquals("116.3975", report.fields.get("longitude"));
    }

    @Test
    public void reportsWaitingForAFixAllGoOutWithItAndWithoutAUserToTheAnonymousEndpoint() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created once, and both starts below go to the same instance with start
        // ids 1 and 2.
        ServiceController<SendGPSService> service = Robolectric.buildService(SendGPSService.class).create();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled but no position is placed yet, so both starts have to wait for a fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // start only queues an intent; each one is then handed to the service in the order it was
        // queued.
        SendGPSService.start(app, SendGPSService.TAG_VALUE_2);
        SendGPSService.start(app, SendGPSService.TAG_VALUE_4);
        service.withIntent(nextStartedGpsService()).startCommand(0, 1);
        service.withIntent(nextStartedGpsService()).startCommand(0, 2);
        // The fix arrives only now, and both waiting reports are sent with it.
        placeDevice(39.9087, 116.3975);
        waitUntil("both reports", () -> notes("statistics nouseroperate").size() == 2);
        Set<String> types = new HashSet<>();
        for (State.Note report : notes("statistics nouseroperate")) {
            // No one is logged in here, so each report has an empty user id and nothing goes to
            // the "statistics operate" kind.
            assertEquals("", report.userID);
            assertEquals("39.9087", report.fields.get("latitude"));
            types.add(report.fields.get("type"));
        }
        // There is one report per start, with types "2" and "4"; a set is used because the two may
        // arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("2", "4")), types);
        assertEquals(0, notes("statistics operate").size());
    }
}
