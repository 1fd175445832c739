/*
 * Static pass-throughs to NetworkClient; the overload taking a LoadingHelper goes to
 * postWithFallback instead of post.
 */
package com.ralsatia.ralsatia.network;

import java.util.HashMap;

/**
 * The old versions' name for NetworkClient.post.
 */
public class HttpRequestManager {

    public static void postRequest(String url, HashMap<String, String> params, NetworkCallBack<?> callBack) {
        NetworkClient.post(url, params, callBack);
    }

    public static void postRequest(LoadingHelper helper, String url, HashMap<String, String> params, NetworkCallBack<?> callBack) {
        // LoadingHelper is a LoadingController, the type postWithFallback takes.
        NetworkClient.postWithFallback(helper, url, params, callBack);
    }
}
