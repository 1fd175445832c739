/*
 * A non-cancelable AlertDialog that lists invoice title and content pairs for confirmation.
 * Callers set the items and the submit listener before show. onStart reloads the list from
 * invoiceItems and attaches the listener each time the dialog starts, while the close button only
 * dismisses.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.BaseListAdapter;

import java.util.List;

/**
 * Description:发票信息确认的弹窗
 */
public class InvoiceConfirmDialog extends AlertDialog {
    private ListView listView;
    private InvoiceAdapter invoiceAdapter;
    private List<InvoiceItem> invoiceItems;
    private View.OnClickListener submitListener;

    public InvoiceConfirmDialog(Context context) {
        super(context);
    }

    public InvoiceConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InvoiceConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing the content view in onCreate means every view comes from
        // dialog_invoice_confirm rather than AlertDialog's own title and button layout.
        setContentView(R.layout.dialog_invoice_confirm);

        this.listView = (ListView) findViewById(R.id.listview_invoice_info);
        this.invoiceAdapter = new InvoiceAdapter(this.getContext());
        listView.setAdapter(invoiceAdapter);

        this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InvoiceConfirmDialog.this.isShowing()) {
                    InvoiceConfirmDialog.this.dismiss();
                }
            }
        });

        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clearing before addAll keeps a repeated show from appending the same items again; the
        // list shows whatever setInvoiceItems last stored.
        invoiceAdapter.clear();
        invoiceAdapter.addAll(invoiceItems);

        // Submit only gets behaviour when a listener was set before show, and that listener
        // decides whether to dismiss, since this class never dismisses on submit.
        if (submitListener != null) {
            this.findViewById(R.id.btn_submit).setOnClickListener(submitListener);
        }
    }

    public void setSubmitListener(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setInvoiceItems(List<InvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    /**
     * Each item is drawn as one listitem_invoice_confirm row, with its title and content in two
     * text views.
     */
    class InvoiceAdapter extends BaseListAdapter<InvoiceItem> {
        class ViewHolder {
            private TextView titleText;
            private TextView contentText;
            ViewHolder(View view) {
                titleText = (TextView)view.findViewById(R.id.tv_title);
                contentText = (TextView)view.findViewById(R.id.tv_content);
            }

            public void bind(InvoiceItem item) {
                titleText.setText(item.title);
                contentText.setText(item.content);
            }
        }

        public InvoiceAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view stores its ViewHolder as its tag and a recycled convertView returns
            // it, so findViewById runs once per row view rather than once per bind.
            if (convertView == null) {
                convertView = InvoiceConfirmDialog.this.getLayoutInflater().inflate(R.layout.listitem_invoice_confirm, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if (holder != null && convertView != null) {
                holder.bind((InvoiceItem) getItem(position));
            }

            return convertView;
        }
    }

    /**
     * Holds one row's title and content with no setters; the adapter's ViewHolder reads the
     * private fields directly, which nesting in the same outer class allows.
     */
    public static class InvoiceItem {
        private String title;
        private String content;

        public InvoiceItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
