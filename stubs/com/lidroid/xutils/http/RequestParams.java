// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: headers and body parameters of
// one request. HttpUtils turns them into an OkHttp request: a form-urlencoded body in the given
// charset, or a multipart/form-data body once any File parameter is present (text parameters
// then become plain parts, files become file parts named by the local file name).
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final String charset;
    private final Headers.Builder headers = new Headers.Builder();
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();
    private boolean hasFile;

    public RequestParams(String charset) {
        this.charset = charset;
    }

    /** A null value is sent as an empty header. */
    public void addHeader(String name, String value) {
        headers.addUnsafeNonAscii(name, value == null ? "" : value);
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    /** Stand-in internal, used by HttpUtils. */
    public Headers buildHeaders() {
        return headers.build();
    }

    /** Stand-in internal, used by HttpUtils: the body, or null when no body parameter was added. */
    public RequestBody buildBody() throws UnsupportedEncodingException {
        if (names.isEmpty()) {
            return null;
        }
        if (hasFile) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < names.size(); i++) {
                Object value = values.get(i);
                if (value instanceof File) {
                    File file = (File) value;
                    multipart.addFormDataPart(names.get(i), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    multipart.addFormDataPart(names.get(i), value == null ? "" : (String) value);
                }
            }
            return multipart.build();
        }
        // name=value pairs joined by '&'; a null value is sent as the bare name.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(names.get(i), charset));
            if (values.get(i) != null) {
                form.append('=').append(URLEncoder.encode((String) values.get(i), charset));
            }
        }
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=" + charset),
                form.toString().getBytes(charset));
    }
}
