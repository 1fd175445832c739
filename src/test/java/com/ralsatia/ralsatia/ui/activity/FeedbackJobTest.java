/*
 * Opens Act_Feedback from the person centre for user 10001. It checks the empty-text rule, the
 * draft kept on leaving, and a sent text arriving on the server as a "feedback" note. The later
 * screens are built without the centre's intent, to see what each new instance opens with.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Job 23: feedback from the person centre. */
public class FeedbackJobTest extends JobTest {

    @Test
    public void emptyFeedbackIsRefusedAndATextReachesTheServer() throws Exception {
        logIn("10001");
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        ((ListView) center.findViewById(R.id.listview_personcenter)).performItemClick(null, 8, 0);
        Act_Feedback feedback = Robolectric.buildActivity(Act_Feedback.class, shadowOf(center).getNextStartedActivity()).setup().get();

        assertFalse(feedback.findViewById(R.id.btn_submit).isEnabled());
        // performClick runs the click handler even on a disabled view, so the empty check inside
        // the handler is what gives the toast.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.toast_input_feedback), ShadowToast.getTextOfLatestToast());

        // Leaving keeps the text as a draft; once it is sent, the screen opens empty again.
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("The car at Xidan was clean");
        feedback.findViewById(R.id.top_title_back).performClick();
        // A new instance opens with the draft left by the back button, so submit starts enabled.
        Act_Feedback again = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        assertTrue(again.findViewById(R.id.btn_submit).isEnabled());
        again.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once the server answers.
        waitUntil("the server's thanks", () -> again.isFinishing());
        // A screen opened after sending starts empty, so the draft was dropped.
        Act_Feedback later = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        assertEquals("", ((EditText) later.findViewById(R.id.edt_feedback)).getText().toString());
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            // The newest note is the feedback, holding the user and the text that was sent.
            State.Note note = server.state().notes.get(server.state().notes.size() - 1);
            assertEquals("feedback", note.kind);
            assertEquals("10001", note.userID);
            assertEquals("The car at Xidan was clean", note.fields.get("content"));
        }
    }
}
