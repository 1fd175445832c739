/*
 * Wraps an xUtils string-request callback so that each call shows an optional dialog, turns the
 * body into an entity of the given class and reports one outcome. On start the dialog from
 * getDialog is shown. On success it is dismissed, then the body passes through preprocessResponse
 * and parseEntity before isSuccess decides the route. A failed entity goes first to
 * EntityErrorHandler, and onError is called only if that handler declines. Exceptions thrown
 * anywhere in this path are reported to analytics for API host URLs and then shown as a toast or
 * passed to onError.
 */
package com.ralsatia.ralsatia.network;

import android.app.Dialog;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.navigation.EntityErrorHandler;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * The cast to T at the parse step is unchecked, so entityClass should be T's class; a mismatch
 * surfaces only where a subclass uses the entity.
 */
public abstract class ApiCallback<T extends BaseEntity> extends RequestCallBack<String> {

    /**
     * Analytics event id under which onSuccess reports an exception, with the request URL in the
     * event map.
     */
    public static final String BUG_ANALYTICS_EVENT_ID = "id_bug_analytics";

    /**
     * Passed to onError from onFailure, with the transport error message from xUtils.
     */
    public static final int TYPE_FAILURE = 1;

    /**
     * Passed when the server entity reports failure and EntityErrorHandler did not handle it.
     */
    public static final int TYPE_BUSINESS_ERROR = 2;

    /**
     * Passed when handling a response threw and the exception was not an I/O timeout or unknown
     * host.
     */
    public static final int TYPE_EXCEPTION = 3;

    private Class<?> entityClass;

    public ApiCallback(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public abstract void onError(int type, String errorMessage);

    public abstract void onEntity(T entity);

    /**
     * Hook that runs only for successful entities, before onEntity, and gets the body as received
     * rather than the preprocessed one.
     */
    public void onRawResponse(String response) {

    }

    public String preprocessResponse(String response) {
        return response;
    }

    public boolean shouldShowDialog() {
        return true;
    }

    /**
     * Never returns null: a null body or a Gson failure gives a BaseEntity with code -1, so
     * onSuccess can call isSuccess without a null check.
     */
    public BaseEntity parseEntity(String response, Class<?> clazz) {
        BaseEntity baseEntity = null;

        if (response != null) {
            if ((baseEntity = GsonUtils.parseEntity(response, clazz)) == null) {
                baseEntity = new BaseEntity(-1, "parse error");
            }
        } else {
            baseEntity = new BaseEntity(-1, "parse error");
        }

        return baseEntity;
    }

    @Override
    public void onStart() {
        super.onStart();

        showDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        dismissDialog();

        try {
            // The cast is erased, so the plain fallback BaseEntity passes here and takes the
            // failure route.
            T baseEntity = (T)parseEntity(preprocessResponse(responseInfo.result), entityClass);
            if (baseEntity.isSuccess()) {
                onRawResponse(responseInfo.result);

                onEntity(baseEntity);
            } else {
                if (!EntityErrorHandler.handleError(LeCarShareApplication.getContext(), baseEntity)) {
                    onError(TYPE_BUSINESS_ERROR, baseEntity.getErrorMessage());
                } else {
                    // isSuccess is checked again after the handler ran; if it still reports
                    // failure, neither onEntity nor onError is called.
                    if (baseEntity.isSuccess()) {
                        onEntity(baseEntity);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by subclass hooks (onRawResponse, onEntity, onError) also land in
            // this catch.
            if (getRequestUrl().contains(ApiUrls.API_HOST)) {
                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("error_url", getRequestUrl());

                MobclickAgent.onEvent(LeCarShareApplication.getContext(), BUG_ANALYTICS_EVENT_ID, eventMap);
            }

            // These branches only show a toast and do not call onError, so subclasses are not told
            // about these exception types.
            if (e instanceof InterruptedIOException || e instanceof UnknownHostException) {
                DialogUtils.showToast(LeCarShareApplication.getContext(), R.string.toast_timeout_exception);
            } else if (e instanceof SocketTimeoutException) {
                DialogUtils.showToast(LeCarShareApplication.getContext(), R.string.toast_timeout_exception);
            } else {
                onError(TYPE_EXCEPTION, LeCarShareApplication.getContext().getString(R.string.toast_timeout_exception));
            }
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        dismissDialog();
        onError(TYPE_FAILURE, s);
    }

    /**
     * An exception from show is swallowed so that a dialog failure cannot stop the request from
     * starting.
     */
    private void showDialog() {
        if (getDialog() != null && !getDialog().isShowing()) {
            try {
                getDialog().show();
            } catch (Exception e) {

            }
        }
    }

    private void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            try {
                getDialog().dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Subclasses override this to supply a dialog; it is called several times per show or dismiss,
     * so it should return the same instance each time.
     */
    protected Dialog getDialog() {
        return null;
    }
}
