// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: the callback of
// HttpUtils.send/download. HttpUtils calls every method below on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private String requestUrl;

    /** Before the request goes out. */
    public void onStart() {
    }

    /** Progress of a download: total is -1 when the length is unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** Any 2xx response. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** An IO error or a non-2xx status; msg says which. */
    public abstract void onFailure(HttpException error, String msg);

    /** The URL as the app passed it to HttpUtils (before any stub.server rewrite). */
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
