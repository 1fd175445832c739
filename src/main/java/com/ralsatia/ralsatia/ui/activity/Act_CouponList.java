/*
 * Lists the user's coupons page by page and lets the user redeem a code for a new coupon. The
 * activity runs in one of three modes: normal lists usable coupons, the alternate mode lists
 * unusable ones, and select mode, chosen by the isSelectMode extra, lists coupons for picking and
 * hides the redeem bar. Paging is driven by SwipeRefreshListView: a refresh resets page to 1 and
 * clears the adapter, a load-more advances page, and both call loadCoupons, whose callback appends
 * results and updates the footer and the title-bar action text. In select mode the right title
 * action returns no coupon to the caller; in the other modes it toggles between the two lists.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CouponAdapter;
import com.ralsatia.ralsatia.bean.CouponItem;
import com.ralsatia.ralsatia.bean.CouponListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import java.util.HashMap;

public class Act_CouponList extends BaseActivity
        implements View.OnClickListener, LoadingController.RetryListener {

    /**
     * Result extra that returnSelectedCoupon always sets to true.
     */
    public static final String KEY_HAS_AVAILABLE_COUPON = "key_has_avalable_coupon";

    public static final String KEY_ORDER_ID = "key_order_id";
    private TextView titleText;

    private TextView rightText;
    private EditText exchangeInput;
    private View exchangeButton;
    private SwipeRefreshListView refreshList;
    private ListView listView;
    private CouponAdapter couponAdapter;

    private LoadingController loadingHelper;
    private CouponItem selectedCoupon;
    private LoadingDialog loadingDialog;

    /**
     * One-based page of the latest request: advanced by onLoadMore, reset to 1 by
     * onRefreshStarted, and stepped back by onError.
     */
    private int page = 1;
    private final int MODE_NORMAL = 1;
    private final int MODE_ALT = 2;
    private final int MODE_SELECT = 3;

    /**
     * Only initViews and the right title action change the mode; loadCoupons picks its endpoint
     * and footer text from it.
     */
    private int mode = MODE_NORMAL;

    private String couponId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_couponlist);
        initViews();
        // The first load uses the same startRefresh call as the retry, new-intent and mode-switch
        // paths.
        reload();
    }

    private void setExchangeVisible(boolean visible) {
        findViewById(R.id.layout_exchange).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void reload() {
        refreshList.startRefresh();
    }

    private void initViews() {
        // An isSelectMode extra that is absent or false gives normal mode; the alternate mode is
        // reached only by toggling.
        mode = getIntent().getBooleanExtra("isSelectMode", false) ? MODE_SELECT : MODE_NORMAL;
        selectedCoupon = (CouponItem) getIntent().getSerializableExtra("coupon");
        if(selectedCoupon != null) {
            couponId = selectedCoupon.getCouponId();
        }

        loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
        loadingHelper.setRetryListener(this);

        loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_exchange));

        titleText = (TextView) findViewById(R.id.top_title_title);
        // The redeem bar is hidden in select mode and shown in the other two modes.
        setExchangeVisible(mode != MODE_SELECT);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        titleText.setText(R.string.title_coupon);

        exchangeInput = (EditText) findViewById(R.id.coupon_exchange_code);
        // only letters and digits are accepted
        final InputFilter codeFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Scans the inserted characters; one character outside ASCII letters and digits
                // makes it return "", dropping the whole insertion, while null keeps the input
                // unchanged. Example: pasting "AB-12" inserts nothing, pasting "AB12" goes
                // through.
                int i = start;
                while(i < end){
                    char c = source.charAt(i);
                    if(!(c + "").matches("[0-9A-Za-z]")){
                        return "";
                    }
                    i++;
                }
                return null;
            }
        };
        exchangeInput.setFilters(new InputFilter[]{codeFilter});
        exchangeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The redeem button is enabled only at six or more characters. exchangeButton is
                // assigned a few lines below, before any text edit can fire this callback.
                exchangeButton.setEnabled(s.toString().length() >= 6);
            }
        });
        exchangeButton = findViewById(R.id.coupon_exchange);
        exchangeButton.setOnClickListener(this);

        refreshList = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        refreshList.setOnScrollChangeListener(scrollListener);
        listView = refreshList.getListView();
        // The adapter is told whether it is in select mode and which coupon the caller had chosen.
        couponAdapter = new CouponAdapter(this, mode == MODE_SELECT, selectedCoupon);
        View headerView = new View(this);
        // A throwaway header is added before setAdapter and removed right after, so no header row
        // stays in the list.
        listView.addHeaderView(headerView);
        listView.setAdapter(couponAdapter);
        listView.removeHeaderView(headerView);

        rightText = (TextView) findViewById(R.id.top_title_right);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        // Runs while the adapter is still empty, so in select mode the right action starts blank
        // until the first page arrives.
        updateTitle();
    }

    /**
     * In select mode with a first coupon whose isOrderValid is true, it shows the grey "don't use
     * coupon" action. Normal mode shows the action that switches to unusable coupons, and the
     * alternate mode shows the action that switches back. In select mode with an empty list or an
     * invalid first coupon, alt stays "", so the action shows no text.
     */
    private void updateTitle() {
        String alt = "";
        int colorId = R.color.black;
        if(couponAdapter != null && !couponAdapter.isEmpty()
                && couponAdapter.getItem(0).isOrderValid() && mode == MODE_SELECT) {
            alt = getString(R.string.order_calculate_dont_use_coupon);
            colorId = R.color.gray_new_version2;
        } else if(mode == MODE_NORMAL) {
            alt = getString(R.string.coupon_get_unusable);
            colorId = R.color.black;
        } else if(mode == MODE_ALT){
            alt = getString(R.string.coupon_get_usable);
            colorId = R.color.black;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(alt);
        stringBuilder.setSpan(new ForegroundColorSpan(
                getResources().getColor(colorId)), 0,
                stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan(
                        getResources().getDimensionPixelSize(R.dimen.title_listitem_vice_13sp)),
                0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rightText.setText(stringBuilder);
    }

    protected void loadCoupons() {
        HashMap<String, String> param = new HashMap<>();
        // userID comes from the cached user. orderID is sent only when the extra is non-empty, and
        // page is sent as a decimal string, for example "2".
        param.put("userID", CacheManager.getInstance().getUserOrDefault().getUserId());
        String orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        if(!TextUtils.isEmpty(orderId)) {
            param.put("orderID", orderId);
        }
        param.put("page", "" + page);
        // Select mode uses the general list endpoint; normal and alternate use the usable and
        // unusable endpoints.
        String api = mode == MODE_SELECT ?
                "https://api.rental.example/coupon/list" :
                (mode == MODE_NORMAL ? "https://api.rental.example/coupon/usable/list"
                        : "https://api.rental.example/coupon/unusable/list");

        NetworkClient.post(loadingHelper, api, param,
                new ApiCallback<CouponListEntity>(CouponListEntity.class) {
                    @Override
                    public void onEntity(CouponListEntity data) {
                        // Results are appended, never replaced; clearing happens only in
                        // onRefreshStarted, so a load-more adds below the existing rows.
                        if(!data.getCoupons().isEmpty()) {
                            couponAdapter.addAll(data.getCoupons());
                        }
                        updateTitle();

                        int textId;
                        // An empty adapter gets the "none at all" text and a non-empty one gets
                        // the "no more" text; select mode uses the usable-coupon wording.
                        if(couponAdapter.isEmpty()) {
                            textId = mode == MODE_NORMAL || mode == MODE_SELECT
                                    ? R.string.no_more_usable_coupon : R.string.no_more_unusable_coupon;
                        } else {
                            textId = mode == MODE_NORMAL || mode == MODE_SELECT
                                    ? R.string.coupon_no_more_usable : R.string.coupon_no_more_unusable;
                        }
                        // The footer is marked as the end once page reaches the page count.
                        // Example: page 2 of 2 gives true; page 1 of 3 gives false.
                        refreshList.showFooter(page >= data.getPageCount(), getString(textId));
                        loadingHelper.hideLoading();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        DialogUtils.showToast(Act_CouponList.this, msg);
                        // Rolls back the page that failed so the next load-more requests it again;
                        // page 1 is never decremented.
                        if(page > 1) {
                            page--;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_exchange:
                exchangeCoupon();
                break;
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
                // Select mode clears the adapter's selection before building the result, so the
                // caller receives a null coupon with the available flag set.
                if(mode == MODE_SELECT) {
                    couponAdapter.setSelectedCoupon(null);
                    returnSelectedCoupon();
                    finish();
                } else {
                    // Toggles between normal and alternate and reloads the list from the other
                    // endpoint.
                    mode = mode == MODE_NORMAL ? MODE_ALT : MODE_NORMAL;
                    refreshList.startRefresh();
                }
                break;
        }
    }

    private void returnSelectedCoupon() {
        Intent intent = new Intent();
        intent.putExtra("coupon", couponAdapter.getSelectedCoupon());
        intent.putExtra(KEY_HAS_AVAILABLE_COUPON, true);
        setResult(Activity.RESULT_OK, intent);
    }

    private void exchangeCoupon() {
        String code = exchangeInput.getText().toString();
        String url = "https://api.rental.example/coupon/draw";
        HashMap<String, String> param = new HashMap<>();
        param.put("userID", CacheManager.getInstance().getUserOrDefault().getUserId());
        param.put("code", code);
        // This overload takes no loadingHelper; getDialog supplies loadingDialog instead, so the
        // list's loading container is not used for redemption.
        NetworkClient.post(url, param, new ApiCallback<BaseEntity>(BaseEntity.class) {
            @Override
            public void onEntity(BaseEntity data) {
                DialogUtils.showToast(Act_CouponList.this, R.string.toast_exchage_code_success);
                // Clearing the input disables the button through the TextWatcher, and the refresh
                // reloads the list so the new coupon can appear.
                exchangeInput.setText("");
                refreshList.startRefresh();
            }

            @Override
            public void onError(int errCode, String msg) {
                DialogUtils.showToast(Act_CouponList.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshList.startRefresh();
    }

    /**
     * A field initializer, so the listener exists before onCreate and initViews can register it.
     */
    private SwipeRefreshListView.LoadListener scrollListener = new SwipeRefreshListView.LoadListener() {
        @Override
        public void onRefreshStarted() {
            page = 1;
            couponAdapter.clear();
            loadCoupons();
        }

        @Override
        public void onLoadMore() {
            page++;
            loadCoupons();
        }
    };

    @Override
    public void onRetry() {
        // A retry restarts from page 1 through the refresh path.
        refreshList.startRefresh();
    }
}
