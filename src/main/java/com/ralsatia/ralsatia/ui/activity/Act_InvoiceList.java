/*
 * Shows the user's invoice history as a paged, pull-to-refresh list, with a quota line and an
 * add-invoice button above it. Each onStart fetches the quota and starts a refresh.
 * onRefreshStarted resets to page 1 and clears the adapter, while onLoadMore advances pageNumber;
 * both then call loadInvoices, which posts the page request and appends the results through
 * bindInvoices. pageNumber is the shared cursor: loaders advance it before requesting, and the
 * error path rolls it back. Tapping a row or the add button opens Act_InvoiceDetail, with or
 * without the selected entity.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.InvoiceListAdapter;
import com.ralsatia.ralsatia.bean.InvoiceListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import java.io.Serializable;
import java.util.HashMap;

public class Act_InvoiceList extends BaseActivity implements View.OnClickListener, SwipeRefreshListView.LoadListener {
    /**
     * Page the next loadInvoices call will request; it starts at 1 and every refresh resets it to
     * 1.
     */
    private int pageNumber = 1;

    private View addInvoiceButton;
    private ListView listView;
    private SwipeRefreshListView refreshList;
    private InvoiceListAdapter adapter;
    private TextView titleView;
    private TextView invoiceDetailView;
    private LoadingController loadingHelper;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoicelist);
        initViews();
    }

    private void initViews() {
        loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
        // Retry from the loading panel goes through the list's refresh rather than calling
        // loadInvoices directly.
        loadingHelper.setRetryListener(new LoadingController.RetryListener() {
            
            @Override
            public void onRetry() {
                refreshList.startRefresh();
            }
        });
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.top_title_title);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        titleView.setText(R.string.title_invoice_list);
        refreshList = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        refreshList.setOnScrollChangeListener(this);

        invoiceDetailView = (TextView) findViewById(R.id.tv_invoice_detail);
        addInvoiceButton = findViewById(R.id.btn_add_invoice);
        addInvoiceButton.setOnClickListener(this);

        listView = refreshList.getListView();
        adapter = new InvoiceListAdapter(this);

        // The throwaway header is added before setAdapter and removed right after, so no header
        // row remains and item positions index the adapter directly.
        View headerView = new View(this);
        listView.addHeaderView(headerView);

        listView.setAdapter(adapter);
        listView.removeHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check stops taps on rows outside the adapter's range, such as a
                // footer, from reaching getItem.
                if (position >= 0 && position < adapter.getCount()) {
                    Intent intent = new Intent(Act_InvoiceList.this, Act_InvoiceDetail.class);
                    // The item is cast to Serializable for the extra, so adapter items must
                    // implement it or this throws ClassCastException.
                    intent.putExtra("key_invoice_entity", (Serializable) adapter.getItem(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void bindInvoices(InvoiceListEntity entity) {
        // A null entity or an empty page leaves the adapter untouched; otherwise the page's
        // invoices are appended after those already shown.
        if (entity != null && entity.getInvoices().size() > 0) {
            adapter.addAll(entity.getInvoices());
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_title_back:
            onBackPressed();
            break;
        case R.id.btn_add_invoice:
            // Started without the key_invoice_entity extra that a row click passes.
            Intent intent = new Intent(this, Act_InvoiceDetail.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 查询发票限额
     */
    private void requestQuota() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        String url = "https://api.rentals.example/invoice/quota";
        NetworkClient.postWithFallback(loadingHelper, url, params, new ApiCallback<BaseEntity>(BaseEntity.class) {

            @Override
            public void onEntity(BaseEntity entity) {
                // The text shows the server's maximum amount and a fixed 500.0, both through
                // formatTwoDecimals. The add button is enabled only while the maximum is above
                // zero, so a quota of 0 or below disables it.
                invoiceDetailView.setText(getString(R.string.invoice_amount_tips,
                        CommonUtils.formatTwoDecimals(entity.getMaxAmount()),
                        CommonUtils.formatTwoDecimals(500.0)));
                addInvoiceButton.setEnabled(entity.getMaxAmount() > 0);
            }

            @Override
            public void onError(int code, String message) {
                DialogUtils.showToast(Act_InvoiceList.this, message);
            }

            @Override
            public Dialog getDialog() {
                // Quota loads use the loading dialog, while the list load below returns null here
                // and relies on loadingHelper instead.
                loadingDialog.setMessage(getString(R.string.dialog_loading_default));
                return loadingDialog;
            }
        });
    }

    public void loadInvoices() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("page", pageNumber + "");
        String url = "https://api.rentals.example/invoice/list";
        NetworkClient.postWithFallback(loadingHelper, url, params, new ApiCallback<InvoiceListEntity>(
                InvoiceListEntity.class) {

            @Override
            public void onEntity(InvoiceListEntity entity) {
                bindInvoices(entity);
                // The first argument becomes true once the last page is reached, for example
                // pageNumber 3 with pageCount 3. The footer text depends on whether any invoices
                // are shown at all.
                refreshList.showFooter(pageNumber >= entity.getPageCount(),
                        getString(adapter.isEmpty() ? R.string.no_more_invoice_histroy : R.string.invoice_no_more));
                loadingHelper.hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                DialogUtils.showToast(Act_InvoiceList.this, message);
                // Undoes the increment made by onLoadMore, so the next load-more asks for the same
                // page again; page 1 never drops below 1.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                refreshList.refreshFooter();
                loadingHelper.hideLoading();
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    @Override
    public void onRefreshStarted() {
        // Reset before clearing, so the response to loadInvoices is treated as the first page.
        pageNumber = 1;
        adapter.clear();
        loadInvoices();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError rolls it back if the page fails.
        pageNumber++;
        loadInvoices();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so both the quota and the list are fetched again
        // each time.
        requestQuota();
        refreshList.startRefresh();
        super.onStart();
    }
}
