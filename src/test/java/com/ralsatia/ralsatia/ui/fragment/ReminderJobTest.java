/*
 * Opens the map as user 10001, taps station 1004, which has no free car, and uses the remind
 * button twice. The first click opens a dialog where the second option is chosen and confirmed.
 * The server must then hold one reminder for that user and station, ending about 45 minutes later.
 * The second click on the same button removes it.
 */
package com.ralsatia.ralsatia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** Job 6: on a station with no free car, a reminder is set for 45 minutes, then cancelled. */
public class ReminderJobTest extends MapJobs {

    @Test
    public void aReminderIsSetAndCancelledOnAStationWithNoFreeCar() throws Exception {
        openMap("10001");
        map.performMarkerClick(stationMarker(map, "1004"));
        View remindView = home.getView().findViewById(R.id.view_main_remindview);
        TextView button = (TextView) remindView.findViewById(R.id.btn_tip);
        assertEquals(View.VISIBLE, remindView.getVisibility());
        assertEquals(main.getString(R.string.tips_btn_set_remind), button.getText().toString());

        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(R.id.radio_second);
        // Taken just before confirming, so the server's end time can be compared with it.
        long asked = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the reminder", () -> button.getText().toString().equals(main.getString(R.string.tips_btn_cancel_remind)));
        synchronized (server.state()) {
            assertEquals(1, server.state().reminds.size());
            State.Remind remind = server.state().reminds.values().iterator().next();
            assertEquals("10001", remind.userID);
            assertEquals("1004", remind.rentalStationID);
            // 45 minutes is 2,700,000 ms, and the end time may differ from asked plus that by
            // under 10 seconds.
            assertTrue(Math.abs(remind.endTime - asked - 45 * 60000L) < 10000);
        }

        // The same button now cancels the reminder.
        button.performClick();
        waitUntil("the reminder to go", () -> button.getText().toString().equals(main.getString(R.string.tips_btn_set_remind)));
        synchronized (server.state()) {
            assertTrue(server.state().reminds.isEmpty());
        }
    }
}
