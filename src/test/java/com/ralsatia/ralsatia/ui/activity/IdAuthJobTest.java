/*
 * Takes user 10003, whose review the server has just rejected, through Act_IdAuth again. The
 * refreshed status leaves submit disabled. The ID photo goes through its sample screen
 * Act_IdDefault and then the camera, while the hand-held photo goes straight to the camera.
 * Submitting after a confirmation dialog sets the review status and uploads both photos. takePhoto
 * answers each camera intent by writing a small PNG to the file the app named in EXTRA_OUTPUT and
 * returning OK.
 */
package com.ralsatia.ralsatia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.JobTest;
import com.ralsatia.ralsatia.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 22: ID verification with the camera's photos, and the samples in Act_IdDefault. */
public class IdAuthJobTest extends JobTest {

    @Test
    public void rejectedUserRetakesThePhotosAndSubmitsThemForReview() throws Exception {
        // External storage is set as mounted before any screen opens, since the photos are written
        // to files the app names.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn("10003");
        // The status changes after login, so only the screen's own refresh can show it.
        synchronized (server.state()) {
            // The review moved on after the login: the screen shows the server's state once refreshed.
            server.state().users.get("10003").authStatus = "203";
        }
        Act_PersonCenter center = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        center.findViewById(R.id.ll_confirm_container).performClick();
        Act_IdAuth auth = Robolectric.buildActivity(Act_IdAuth.class, shadowOf(center).getNextStartedActivity()).setup().get();
        TextView status = (TextView) auth.findViewById(R.id.tv_status);
        // Status "203" shows as tips_identify_confirm_expire, and submit stays disabled until new
        // photos are taken.
        waitUntil("the refreshed status", () -> auth.getString(R.string.tips_identify_confirm_expire).equals(status.getText().toString()));
        assertFalse(auth.findViewById(R.id.btn_submit).isEnabled());

        // The rejected ID photo opens its sample first; "take photo" there goes on to the camera.
        auth.findViewById(R.id.img_id).performClick();
        // The ID photo opens its sample first; the intent is kept so the result can be handed
        // back.
        Intent review = shadowOf(auth).getNextStartedActivity();
        Act_IdDefault sample = Robolectric.buildActivity(Act_IdDefault.class, review).setup().get();
        // The sample shows the pic_id drawable.
        assertEquals(R.drawable.pic_id, shadowOf(((ImageView) sample.findViewById(R.id.img_auth_default)).getDrawable()).getCreatedFromResId());
        sample.findViewById(R.id.btn_takepicture).performClick();
        // The sample's result is passed back by hand; on it the auth screen starts the camera,
        // which takePhoto answers.
        shadowOf(auth).receiveResult(review, shadowOf(sample).getResultCode(), shadowOf(sample).getResultIntent());
        takePhoto(auth);

        // The hand-held photo goes straight to the camera without a sample.
        auth.findViewById(R.id.img_id_hand).performClick();
        takePhoto(auth);

        // With both photos taken, submit is enabled.
        assertTrue(auth.findViewById(R.id.btn_submit).isEnabled());
        auth.findViewById(R.id.btn_submit).performClick();
        // Submitting asks first, and the positive button sends the photos.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the server accepts, the status becomes tips_identify_confirming and a second dialog
        // reports success.
        waitUntil("the review status", () -> auth.getString(R.string.tips_identify_confirming).equals(status.getText().toString()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(auth.getString(R.string.tips_submit_identify_succsess), shadowOf(done).getMessage().toString());
        synchronized (server.state()) {
            // The server now holds authStatus "201".
            assertEquals("201", server.state().users.get("10003").authStatus);
            for (String key : new String[] {"idImage", "idHandImage"}) {
                // Each stored URL is cut at "/img/upload/" to find the uploaded bytes in the
                // server's uploads, which must not be empty.
                String url = server.state().users.get("10003").authImages.get(key);
                assertTrue(server.state().uploads.get(url.substring(url.indexOf("/img/upload/"))).length > 0);
            }
            // The licence photo was not retaken, so its stored name is unchanged.
            assertTrue(server.state().users.get("10003").authImages.get("licenseImage").endsWith("auth-10003-license.png"));
        }
    }

    /** The camera writes its photo to the file the app named and answers OK. */
    private static void takePhoto(Act_IdAuth auth) throws Exception {
        Intent camera = shadowOf(auth).getNextStartedActivity();
        // The intent must be an image capture request that carries an output URI.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            // A 40 by 30 PNG at full quality is written to the path the app named.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // No data intent comes back, so the app has to read the photo from the file it named.
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
