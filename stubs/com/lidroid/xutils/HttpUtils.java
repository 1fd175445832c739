// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils. It does real HTTP by handing each request
// on to OkHttp 3: send() posts a form-urlencoded or multipart body (see RequestParams) or gets a
// URL, download() saves the response body to a file. Work runs on a background thread; onStart,
// onLoading, onSuccess and onFailure are posted to the main thread (a download waits for onStart to
// have run before it writes). Any 2xx status is a success;
// any other status or an IO error ends in onFailure. TLS certificates and host names are not
// checked. No response cache is kept, so configDefaultHttpCacheExpiry changes nothing.
//
// System property stub.server (e.g. -Dstub.server=http://127.0.0.1:8123): when set, every request
// URL gets that base's scheme, host and port, keeping its own path and query; any path in the
// property is ignored. It is read at each request. Unset, URLs are used as given.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    public static final String SERVER_PROPERTY = "stub.server";

    private static final OkHttpClient BASE_CLIENT = trustingClient();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connectTimeout = 15000;
    private int soTimeout = 15000;
    /**
     * Starts at no retries, whereas xUtils 2 HttpUtils retries three times by default. With a
     * count of 2, a request is tried at most three times, and only an IOException leads to another
     * try.
     */
    private int retryCount = 0;

    /** Nothing is cached here, which is what the callers' expiry of 0 asks for. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /** How many more times a request is tried after an IO error. */
    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * Returns nothing, so callers get no handle to cancel the request, while xUtils 2 returns an
     * HttpHandler from send and download.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        if (callBack != null) {
            callBack.setRequestUrl(url);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final OkHttpClient client = client();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                postStart(main, callBack);
                for (int attempt = 0; ; attempt++) {
                    try {
                        Request.Builder builder = new Request.Builder().url(resolve(url));
                        RequestBody body = null;
                        if (params != null) {
                            builder.headers(params.buildHeaders());
                            body = params.buildBody();
                        }
                        if (method == HttpRequest.HttpMethod.POST) {
                            builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
                        } else {
                            builder.get();
                        }
                        Response response = client.newCall(builder.build()).execute();
                        try {
                            if (!response.isSuccessful()) {
                                postFailure(main, callBack, statusMessage(response));
                                return;
                            }
                            postSuccess(main, callBack, response.body().string());
                            return;
                        } finally {
                            response.close();
                        }
                    } catch (IOException e) {
                        if (attempt >= retryCount) {
                            postFailure(main, callBack, e);
                            return;
                        }
                    } catch (Exception e) {
                        postFailure(main, callBack, e);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Saves the body of a GET of url to target (parent folders are made). autoResume: an existing
     * target is continued with a Range request when the server answers 206. autoRename: a file
     * name in the response's Content-Disposition renames the file in the same folder. onLoading
     * reports progress about once a second and at the end; onSuccess gets the saved file.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        if (callBack != null) {
            callBack.setRequestUrl(url);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final OkHttpClient client = client();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Callers clear out old files in onStart, so it has run before anything is written.
                awaitStart(main, callBack);
                if (target == null) {
                    postFailure(main, callBack, "no file to save to");
                    return;
                }
                for (int attempt = 0; ; attempt++) {
                    try {
                        File file = new File(target);
                        long existing = autoResume && file.isFile() ? file.length() : 0;
                        Request.Builder builder = new Request.Builder().url(resolve(url)).get();
                        if (existing > 0) {
                            builder.header("Range", "bytes=" + existing + "-");
                        }
                        Response response = client.newCall(builder.build()).execute();
                        try {
                            if (!response.isSuccessful()) {
                                postFailure(main, callBack, statusMessage(response));
                                return;
                            }
                            boolean append = existing > 0 && response.code() == 206;
                            long current = append ? existing : 0;
                            ResponseBody body = response.body();
                            long length = body.contentLength();
                            long total = length < 0 ? -1 : current + length;
                            File parent = file.getAbsoluteFile().getParentFile();
                            if (parent != null) {
                                parent.mkdirs();
                            }
                            long lastTime = 0;
                            long lastReported = current;
                            InputStream in = body.byteStream();
                            OutputStream out = new FileOutputStream(file, append);
                            try {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                    current += n;
                                    long now = System.currentTimeMillis();
                                    // Progress is limited to about once a second here whatever
                                    // rate the callback asks for, while xUtils 2 follows the
                                    // callback's own rate.
                                    if (now - lastTime >= 1000) {
                                        lastTime = now;
                                        lastReported = current;
                                        postLoading(main, callBack, total, current);
                                    }
                                }
                            } finally {
                                out.close();
                            }
                            if (current != lastReported) {
                                postLoading(main, callBack, total, current);
                            }
                            if (autoRename) {
                                String name = fileName(response.header("Content-Disposition"));
                                if (name != null && !name.equals(file.getName())) {
                                    File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
                                    if (file.renameTo(renamed)) {
                                        file = renamed;
                                    }
                                }
                            }
                            postSuccess(main, callBack, file);
                            return;
                        } finally {
                            response.close();
                        }
                    } catch (IOException e) {
                        if (attempt >= retryCount) {
                            postFailure(main, callBack, e);
                            return;
                        }
                    } catch (Exception e) {
                        postFailure(main, callBack, e);
                        return;
                    }
                }
            }
        });
    }

    private OkHttpClient client() {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The request URL, moved onto the stub.server base when that property is set. */
    private static HttpUrl resolve(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return parsed;
        }
        HttpUrl base = HttpUrl.parse(server);
        if (base == null) {
            throw new IllegalArgumentException("bad " + SERVER_PROPERTY + ": " + server);
        }
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private static String statusMessage(Response response) {
        String reason = response.message();
        return reason == null || reason.length() == 0 ? "HTTP " + response.code() : reason;
    }

    /** The filename= value of a Content-Disposition header, without quotes or folders. */
    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int start = disposition.toLowerCase().indexOf("filename=");
        if (start < 0) {
            return null;
        }
        String name = disposition.substring(start + "filename=".length());
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = new File(name.trim().replace("\"", "").replace('\\', '/')).getName();
        return name.length() == 0 ? null : name;
    }

    private static void postStart(Handler main, final RequestCallBack<?> callBack) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static void awaitStart(Handler main, final RequestCallBack<?> callBack) {
        if (callBack == null) {
            return;
        }
        final CountDownLatch started = new CountDownLatch(1);
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onStart();
                } finally {
                    started.countDown();
                }
            }
        });
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void postLoading(Handler main, final RequestCallBack<?> callBack, final long total, final long current) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false, so upload progress of a request body is never
                // reported here, unlike xUtils 2.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void postSuccess(Handler main, final RequestCallBack<T> callBack, final T result) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private static void postFailure(Handler main, RequestCallBack<?> callBack, Exception e) {
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        postFailure(main, callBack, new HttpException(msg, e), msg);
    }

    private static void postFailure(Handler main, RequestCallBack<?> callBack, String msg) {
        postFailure(main, callBack, new HttpException(msg), msg);
    }

    private static void postFailure(Handler main, final RequestCallBack<?> callBack, final HttpException error,
                                    final String msg) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static OkHttpClient trustingClient() {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(ssl.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
