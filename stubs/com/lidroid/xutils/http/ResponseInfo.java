// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: what RequestCallBack.onSuccess
// receives; the callers read only the public field result (the body text, or the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
