/*
 * Lets the user type up to 140 characters of feedback and posts it, with the cached user ID, to
 * the feedback endpoint. The unsent draft is kept in CacheManager. onCreate restores it through
 * onRetry. Leaving through back saves a copy with newlines flattened and ends trimmed. A
 * successful post clears it before closing. A TextWatcher keeps the character counter and the
 * submit button's enabled state in step with the text.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_Feedback extends BaseActivity implements View.OnClickListener {

    private EditText feedbackInput;
    private TextView countView;
    private View submitButton;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        // Created once and returned from each request callback's getDialog.
        loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_submit));
        ((TextView) findViewById(R.id.top_title_title)).setText(R.string.title_feedback);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        feedbackInput = (EditText) findViewById(R.id.edt_feedback);
        countView = (TextView) findViewById(R.id.tv_feedback_count);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The filter caps input at 140 characters, matching the "/140" counter, and also applies
        // to text set in code such as the restored draft.
        feedbackInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(140) });
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countView.setText(s.length() + "/140");
                // Only length is checked, so empty text disables submit but whitespace-only text
                // still enables it.
                submitButton.setEnabled(s.toString().length() > 0);
            }
        });
        // Runs after the watcher is attached, so setting the restored draft also updates the
        // counter and the button.
        onRetry();
    }

    private void onRetry() {
        feedbackInput.setText(CacheManager.getInstance().getFeedback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
            case R.id.top_title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The draft is saved after the base handling. getFeedbackText turns newlines into spaces
        // and trims, so "hi\nthere " typed here comes back as "hi there".
        CacheManager.getInstance().saveFeedback(getFeedbackText());
    }

    private void submitFeedback() {
        String feedback = feedbackInput.getText().toString();
        // Empty input only shows a toast and sends nothing.
        if (TextUtils.isEmpty(feedback)) {
            DialogUtils.showToast(this, R.string.toast_input_feedback);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("userID", CacheManager.getInstance().getUserID());
            map.put("content", feedback);
            NetworkClient.post("https://api.rental.example/feedback", map,
                    new ApiCallback<BaseEntity>(BaseEntity.class) {
                        @Override
                        public Dialog getDialog() {
                            return loadingDialog;
                        }

                        @Override
                        public void onError(int statusCode, String alert) {
                            // On failure the screen stays open with the text intact.
                            DialogUtils.showToast(Act_Feedback.this, alert);
                        }

                        @Override
                        public void onEntity(BaseEntity entity) {
                            // Success shows the server's message, clears the saved draft and
                            // closes. finish here does not pass through onBackPressed, so the
                            // draft is not saved again.
                            DialogUtils.showToast(Act_Feedback.this, entity.getErrorMessage());
                            CacheManager.getInstance().saveFeedback("");
                            finish();
                        }
                    });
        }
    }

    private String getFeedbackText() {
        return feedbackInput.getText().toString().replace("\n", " ").trim();
    }
}
