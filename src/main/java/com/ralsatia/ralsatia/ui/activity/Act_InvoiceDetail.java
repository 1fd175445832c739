/*
 * Shows a form for requesting an invoice. When an existing invoice entity is passed in the
 * launching intent, it shows that entity in the same form, locked as a read-only detail view.
 * onCreate binds the views and attaches the listeners before filling in data, so text set during
 * filling already runs through the watchers. In new-request mode each onStart posts a quota
 * request, whose reply sets maxAmount and prefills the amount. The text watchers keep a bitmask of
 * valid required fields that enables the submit button, and submitting goes through a confirmation
 * dialog that lists the entered values, posts them and closes the screen on success.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.InvoiceListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.InvoiceConfirmDialog;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Act_InvoiceDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for an InvoiceListEntity.InvoiceEntity; its presence switches
     * fillInvoiceData to read-only detail mode and stops onStart from loading the quota.
     */
    public static final String KEY_INVOICE_ENTITY = "key_invoice_entity";
    private TextView titleText;
    private TextView titleRightText;
    private TextView statusText;
    private EditText amountEdit;
    private EditText titleEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText taxEdit;
    private TextView serviceNameText;
    private TextView tipsDetailText;
    private View tipsLayout;
    private View submitButton;
    /**
     * Created once in onRetry and reused; onClick refills its item list each time it is opened.
     */
    private InvoiceConfirmDialog confirmDialog;
    /**
     * Upper bound for the amount, taken from the quota reply; it stays 0 until that reply arrives
     * and is never set in detail mode.
     */
    private double maxAmount;
    /**
     * Null in new-request mode; otherwise the entity read from the intent, which fillInvoiceData
     * displays.
     */
    private InvoiceListEntity.InvoiceEntity invoiceEntity;
    // One bit per required field (amount, title, name, phone, address); submit is enabled when all are set
    private int formState = 0;
    /**
     * The five low bits, one per required field; the tax field has no bit, so it never blocks
     * submitting.
     */
    private int requiredState = 0x001f;
    /**
     * Shared by the submit and quota calls, each of which sets its own message before returning it
     * from getDialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoicedetail);
        // onRetry must run before fillInvoiceData because it binds the views fillInvoiceData
        // writes to and attaches the watchers that turn the prefilled text into form state bits.
        onRetry();
        fillInvoiceData();
    }

    /**
     * Binds every view, sets the title and tips text, and attaches the click, focus and text
     * listeners; it reads no invoice data itself.
     */
    private void onRetry() {
        titleText = (TextView) findViewById(R.id.top_title_title);
        titleRightText = (TextView) findViewById(R.id.top_title_right);

        titleText.setText(R.string.title_invoice_detail);

        findViewById(R.id.top_title_back).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        amountEdit = (EditText) findViewById(R.id.edt_invoice_amount);
        titleEdit = (EditText) findViewById(R.id.edt_invoice_title);
        nameEdit = (EditText) findViewById(R.id.edt_invoice_name);
        phoneEdit = (EditText) findViewById(R.id.edt_invoice_phone);
        addressEdit = (EditText) findViewById(R.id.edt_invoice_address);
        taxEdit = (EditText) findViewById(R.id.edt_invoice_tax);
        serviceNameText = (TextView) findViewById(R.id.tv_invoice_servicename);
        submitButton = findViewById(R.id.btn_addinvoice);
        submitButton.setOnClickListener(this);
        tipsLayout = findViewById(R.id.tv_tips);
        tipsDetailText = (TextView) findViewById(R.id.tv_tips_detail);
        // The minimum of 500 is written out here, in the focus dialog and in the amount watcher,
        // so changing it means changing all three.
        tipsDetailText.setText(getString(R.string.invoice_tips_detail, CommonUtils.formatTwoDecimals(500.0)));

        statusText = (TextView) findViewById(R.id.tv_status);

        confirmDialog = new InvoiceConfirmDialog(this, R.style.dialog);
        // Posts the request first and then dismisses the dialog if it is still showing; the result
        // arrives later through the callbacks in submitInvoice.
        confirmDialog.setSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvoice();
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
        });

        // When the amount field loses focus, its text is parsed and rewritten with two decimals,
        // then checked against maxAmount and the 500 minimum, with each failure shown in a
        // non-cancelable dialog.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String inputText = amountEdit.getText().toString();
                    // Text that cannot be parsed, such as an empty field, leaves the amount at 0
                    // and is judged as 0 below.
                    double inputAmount = 0;
                    // A trailing dot gets a zero appended, so "12." is parsed as "12.0".
                    if (inputText.endsWith(".")) inputText += "0";
                    try {
                        inputAmount = Double.parseDouble(inputText);
                    } catch (Exception e) {
                    }
                    // This setText also runs the amount watcher, which recomputes the amount bit
                    // from the reformatted text.
                    amountEdit.setText(CommonUtils.formatTwoDecimals(inputAmount));
                    // Worked case: with maxAmount 800, leaving the field at 950 opens this dialog
                    // and its button writes 800 back; leaving it at 300 skips this branch and
                    // opens the minimum dialog below.
                    if (inputAmount > maxAmount) {
                        hideKeyboardDelayed(amountEdit);
                        new AlertDialog.Builder(Act_InvoiceDetail.this).setCancelable(false).setMessage(getString(R.string.toast_invoice_amount_error, CommonUtils.formatTwoDecimals(maxAmount)))
                                .setPositiveButton(R.string.tips_btn_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clamps the amount to the quota; requestFocus puts focus back in
                                // the field, so leaving it again reruns these checks.
                                amountEdit.setText(CommonUtils.formatTwoDecimals(maxAmount));
                                amountEdit.setSelection(amountEdit.length());
                                amountEdit.requestFocus();
                            }
                        }).create().show();
                    } else if (inputAmount < 500) {
                        hideKeyboardDelayed(amountEdit);
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        // The four spaces make room at the start of the message; the ImageSpan
                        // over the first character draws the notification icon in its place.
                        ssb.append("    ");
                        ssb.setSpan(new ImageSpan(Act_InvoiceDetail.this, R.drawable.ic_dialog_notification), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(getString(R.string.toast_invoice_amount_error_less_min, CommonUtils.formatTwoDecimals(500.0)));
                        new AlertDialog.Builder(Act_InvoiceDetail.this).setCancelable(false).setMessage(ssb)
                                .setPositiveButton(R.string.tips_btn_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the keyboard is reopened; the too-small value stays in the
                                // field, and the watcher already keeps its bit cleared.
                                showSystemKeyBoard(amountEdit);
                            }
                        }).create().show();
                    }
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty fields get the smaller size and gray color, filled ones the larger size
                // and black; each of the six watchers repeats this styling.
                amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                amountEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
                String inputText = s.toString();
                // Cuts the text to two decimals: for "12.345" the dot is at 2 and 2 + 2 < 5, so it
                // becomes "12.34"; for "12.34" the test 4 < 4 fails and nothing changes.
                if (inputText.indexOf(".") != -1 && inputText.indexOf(".") + 2 < inputText.length() - 1) {
                    // setText re-enters this watcher with the shortened text; after that nested
                    // call returns, the rest of this call still works on the longer inputText read
                    // before.
                    amountEdit.setText(inputText.substring(0, inputText.indexOf(".") + 3));
                    amountEdit.setSelection(amountEdit.length());
                }
                double inputAmount = 0;
                if (inputText.endsWith(".")) inputText += "0";
                try {
                    inputAmount = Double.parseDouble(inputText);
                } catch (Exception e) {
                }
                // The amount bit is set only for non-empty text with a value of at least 500 and not
                // above maxAmount. maxAmount stays 0 until the quota reply arrives, so before then
                // every positive amount clears the bit. Leaving the field also explains the limits
                // in a dialog.
                if (!TextUtils.isEmpty(s.toString()) && !(inputAmount > maxAmount) && !(inputAmount < 500)) {
                    // Example: with title, name, phone and address filled, formState is 0x1e; a
                    // valid amount makes it 0x1f, which equals requiredState and enables the
                    // button.
                    formState |= 0x0001;
                } else {
                    // 0x1e keeps the other four bits and clears only the amount bit, so 0x1f &
                    // 0x1e gives 0x1e.
                    formState = formState & 0x001e;
                }
                submitButton.setEnabled(formState == requiredState);
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                titleEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
                if (TextUtils.isEmpty(s.toString())) {
                    // 0x1d clears only the title bit: 0x1f & 0x1d gives 0x1d, which no longer
                    // equals requiredState, so the button is disabled.
                    formState = formState & 0x001d;
                } else {
                    formState |= 0x0002;
                }
                submitButton.setEnabled(formState == requiredState);
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                nameEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
                if (TextUtils.isEmpty(s.toString())) {
                    // 0x1b clears only the name bit.
                    formState = formState & 0x001b;
                } else {
                    formState |= 0x0004;
                }
                submitButton.setEnabled(formState == requiredState);
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                phoneEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
                if (TextUtils.isEmpty(s.toString())) {
                    // 0x17 clears only the phone bit.
                    formState = formState & 0x0017;
                } else {
                    formState |= 0x0008;
                }
                submitButton.setEnabled(formState == requiredState);
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                addressEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
                if (TextUtils.isEmpty(s.toString())) {
                    // 0x0f clears only the address bit, the highest of the five.
                    formState = formState & 0x000f;
                } else {
                    formState |= 0x0010;
                }
                submitButton.setEnabled(formState == requiredState);
            }
        });
        taxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The tax field only changes style here and touches no state bit.
            @Override
            public void afterTextChanged(Editable s) {
                taxEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(TextUtils.isEmpty(s.toString()) ? R.dimen.content_listitem_14sp : R.dimen.title_listitem_16sp));
                taxEdit.setTextColor(getResources().getColor(TextUtils.isEmpty(s.toString()) ? R.color.gray_new_version2 : R.color.black));
            }
        });

    }

    /**
     * Chooses the mode from the intent extra. Without an entity it clears the fields and prefills
     * the title with the cached user's company name. With an entity it shows the entity's values
     * and locks the form.
     */
    private void fillInvoiceData() {
        invoiceEntity = (InvoiceListEntity.InvoiceEntity) getIntent().getSerializableExtra(KEY_INVOICE_ENTITY);
        if (invoiceEntity == null) {
            // Passing through the title watcher, a non-empty company name already sets the title
            // bit.
            titleEdit.setText(CacheManager.getInstance().getUserOrDefault().getCompanyName());
            nameEdit.setText("");
            phoneEdit.setText("");
            amountEdit.setText("");
            // Focus starts in the amount field, so leaving it later runs the focus check above.
            amountEdit.requestFocus();
            addressEdit.setText("");
            taxEdit.setText("");
            statusText.setVisibility(View.GONE);
        } else {
            // In detail mode the amount is shown in orange through a span over the whole formatted
            // text.
            SpannableStringBuilder ssb = new SpannableStringBuilder(invoiceEntity.getFormattedAmount());
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), 0, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountEdit.setText(ssb);
            titleEdit.setText(invoiceEntity.getTitle());
            nameEdit.setText(invoiceEntity.getDeliveryName());
            phoneEdit.setText(invoiceEntity.getDeliveryMobile());
            addressEdit.setText(invoiceEntity.getDeliveryAddress());
            serviceNameText.setText(invoiceEntity.getServiceName());
            // An empty tax number is shown as the placeholder string, which submitInvoice maps
            // back to an empty value.
            if (TextUtils.isEmpty(invoiceEntity.getTfn())) {
                taxEdit.setText(getString(R.string.invoice_tax_blank));
            } else {
                taxEdit.setText(invoiceEntity.getTfn());
            }
            // Disabling every field and hiding the submit button, tips and right title text leaves
            // the screen read-only; the watchers still fire for the text set above, but the button
            // is not visible.
            amountEdit.setEnabled(false);
            titleEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            taxEdit.setEnabled(false);
            tipsLayout.setVisibility(View.INVISIBLE);
            tipsDetailText.setVisibility(View.INVISIBLE);
            titleRightText.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            statusText.setText(invoiceEntity.getInvoiceStatusText(this));
            // The status label is white on the main blue when the auth status equals "1101", and
            // gray on the divider color otherwise.
            statusText.setTextColor(getResources().getColor("1101".equals(invoiceEntity.getAuthStatus()) ? R.color.
                    white : R.color.gray_new_version2));
            statusText.setBackgroundResource("1101".equals(invoiceEntity.getAuthStatus()) ? R.color.blue_main : R.color.gray_divider);
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, not just the first, so returning to the screen in new-request mode
        // reloads the quota and resets the amount to the maximum.
        if (invoiceEntity == null) loadQuota();
        super.onStart();
    }

    /**
     * Sends the fields as entered; the amount is the field's text as formatted, not a parsed
     * number.
     */
    private void submitInvoice() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("amount", amountEdit.getText().toString());
        params.put("name", nameEdit.getText().toString());
        params.put("address", addressEdit.getText().toString());
        params.put("title", titleEdit.getText().toString());
        params.put("mobile", phoneEdit.getText().toString());
        // If the tax field holds exactly the placeholder string, it is sent as an empty value, so
        // the placeholder never goes out as a tax number.
        if (!taxEdit.getText().toString().equals(getString(R.string.invoice_tax_blank))) {
            params.put("tfn", taxEdit.getText().toString());
        } else {
            params.put("tfn", "");
        }
        NetworkClient.post("https://api.service.example/invoice/add", params, new ApiCallback<BaseEntity>(BaseEntity.class) {

            @Override
            public void onEntity(BaseEntity entity) {
                DialogUtils.showToast(Act_InvoiceDetail.this, R.string.toast_submit_success);
                Act_InvoiceDetail.this.finish();
            }

            @Override
            public Dialog getDialog() {
                loadingDialog.setMessage(getString(R.string.dialog_loading_submit));
                return loadingDialog;
            }

            @Override
            public void onError(int statusCode, String message) {
                DialogUtils.showToast(Act_InvoiceDetail.this, R.string.toast_submit_fail);
            }

        });
    }

    /**
     * Posts the user ID and applies the quota reply: the maximum amount, the hint, the service
     * name and a prefilled amount.
     */
    private void loadQuota() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        NetworkClient.post("https://api.service.example/invoice/quota", params, new ApiCallback<BaseEntity>(BaseEntity.class) {

            @Override
            public void onEntity(BaseEntity entity) {
                // maxAmount is set before the setText below because that setText runs the amount
                // watcher, which compares against maxAmount; in the other order the prefilled
                // value would be checked against the old bound, which is 0 on first load.
                maxAmount = entity.getMaxAmount();
                amountEdit.setHint(getString(R.string.input_hint_invoice_amount, CommonUtils.formatTwoDecimals(entity.getMaxAmount())));
                serviceNameText.setText(entity.getServiceName());
                // Prefills the maximum as the amount and moves the cursor to the end; if the
                // maximum is below 500, the watcher leaves the amount bit clear.
                amountEdit.setText(CommonUtils.formatTwoDecimals(entity.getMaxAmount()));
                amountEdit.setSelection(amountEdit.length());
            }

            @Override
            public Dialog getDialog() {
                loadingDialog.setMessage(getString(R.string.dialog_loading_default));
                return loadingDialog;
            }

            @Override
            public void onError(int statusCode, String message) {
                // Shows the server's message rather than a fixed string; maxAmount keeps its
                // previous value.
                DialogUtils.showToast(Act_InvoiceDetail.this, message);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow hides the keyboard before finishing.
            case R.id.top_title_back: {
                hideSystemKeyBoard(v);
                finish();
            }
            break;

            case R.id.btn_addinvoice: {
                // The isShowing check keeps a second tap from rebuilding the items of a dialog
                // that is already open.
                if (!confirmDialog.isShowing()) {
                    List<InvoiceConfirmDialog.InvoiceItem> items = new ArrayList<InvoiceConfirmDialog.InvoiceItem>();
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_amout), amountEdit.getText().toString()));
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_title), titleEdit.getText().toString()));
                    // An empty tax field is listed with the placeholder text; the items follow the
                    // order of the form, with the service name as the invoice content.
                    if (TextUtils.isEmpty(taxEdit.getText())) {
                        items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_tax), getString(R.string.invoice_tax_blank)));
                    } else {
                        items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_tax), taxEdit.getText().toString()));
                    }
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_content), serviceNameText.getText().toString()));
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_receiver), nameEdit.getText().toString()));
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_receiver_phone), phoneEdit.getText().toString()));
                    items.add(new InvoiceConfirmDialog.InvoiceItem(getString(R.string.invoice_receiver_address), addressEdit.getText().toString()));
                    confirmDialog.setInvoiceItems(items);
                    confirmDialog.show();
                }
            }
            break;
        }
    }

    /**
     * Hides the keyboard 100 ms later on the Timer's own thread; cancel inside the task ends the
     * timer once its single run is done.
     */
    private void hideKeyboardDelayed(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideSystemKeyBoard(view);
                timer.cancel();
            }
        }, 100L);
    }
}
