/*
 * Shows a title bar and a take button. The button starts the system camera with its output set to
 * the shared temp file. The camera's result code is handed straight back to whoever started this
 * screen, and then the screen closes. This screen never reads the photo itself.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.FileUtils;

/**
 * Takes the licence photo for IdentityConfirmActivity: the camera writes it to
 * FileUtils.getTempFile(), and this screen answers with the camera's result code.
 */
public class PassportCameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the camera's answer apart from any other result.
     */
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_camera);
        ((TextView) findViewById(R.id.top_title_title)).setText(R.string.title_passport_camera);
        ImageView topBackView = (ImageView) findViewById(R.id.top_title_back);
        topBackView.setOnClickListener(this);
        findViewById(R.id.passport_take).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the take button share this listener, so the view id picks the action.
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.passport_take:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to this file rather than
                // returning a thumbnail in the result intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempFile()));
                startActivityForResult(camera, REQUEST_CAMERA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and leave the screen open.
        if (requestCode == REQUEST_CAMERA) {
            // Only the code, such as RESULT_OK or RESULT_CANCELED, is passed on, without the data
            // intent. The photo is in the file.
            setResult(resultCode);
            finish();
        }
    }
}
