/*
 * Builds a form body from the string fields, or a multipart body wrapped in ProgressBody to report
 * upload progress when files are present, or a plain GET whose body is streamed into a file;
 * redirect may swap the scheme, host and port. send calls onBefore on the calling thread and then
 * enqueues the call. Failure, success, error and progress callbacks are posted through the main
 * looper, and deliver drops them while disableListener returns true. sign covers only the string
 * fields present when customSignRequestParamsTRLC runs, so fields put afterwards are sent
 * unsigned.
 */
package com.ixvivel.okhttputils.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixvivel.okhttputils.callback.CallBackListener;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Stand-in for the maker's okhttputils library (not served by any registry): signs request fields,
 * POSTs them with okhttp3 (a form, or a multipart upload when files are put), downloads files, and
 * reports every step to a CallBackListener on the main thread.
 * <p>
 * The system property {@value #HOST_PROPERTY} (for example http://127.0.0.1:8080) sends every
 * request to that scheme, host and port, whatever the URL names; without it a URL is used as written.
 */
public class OkHttpUtils {
    public static final String HOST_PROPERTY = "okhttputils.host";
    /** The secret both ends of a signed request know. */
    public static final String SIGN_KEY = "trlc-request-sign";

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Adds "timestamp" and "sign" to the params it is given, and returns them. */
    public static RequestParams customSignRequestParamsTRLC(RequestParams params) {
        params.urlParamsMap.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", sign(params.urlParamsMap));
        return params;
    }

    /** MD5 of the fields other than "sign", sorted by name as k=v joined by '&', then "&key=" and the secret. */
    public static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return JKYMD5Util.getMD5(sb.append("key=").append(SIGN_KEY).toString());
    }

    public static Call postCustomFixedParams(String url, RequestParams params, final int id,
                                             final CallBackListener listener) {
        RequestBody body;
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            for (Map.Entry<String, File> entry : params.fileParamsMap.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
            }
            body = new ProgressBody(multipart.build(), id, listener);
        }
        return send(new Request.Builder().url(redirect(url)).post(body).build(), url, params, id, listener, null);
    }

    /** GETs url into target, with downloadProgress; onSuccess is handed target's path. */
    public static Call download(String url, File target, int id, CallBackListener listener) {
        return send(new Request.Builder().url(redirect(url)).build(), url, null, id, listener, target);
    }

    static String redirect(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(host);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private static Call send(Request request, final String url, RequestParams params, final int id,
                             final CallBackListener listener, final File target) {
        listener.onBefore(new BaseRequest(url, params), id);
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleNetErr(call, null, e, url, false, id);
                        listener.onAfter(null, call, null, e, id);
                    }
                }, listener);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final String body = target == null ? response.body().string() : save(response, target, id, listener);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                listener.onSuccess(body, url, false, id);
                            } else {
                                listener.handleNetErr(call, response, null, url, false, id);
                            }
                            listener.onAfter(body, call, response, null, id);
                        }
                    }, listener);
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
        return call;
    }

    private static String save(Response response, File target, int id, CallBackListener listener) throws IOException {
        if (!response.isSuccessful()) {
            return null;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = response.body().contentLength();
        long done = 0;
        long start = System.currentTimeMillis();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                progress(listener, false, done, total, start, id);
            }
        }
        return target.getPath();
    }

    private static void progress(final CallBackListener listener, final boolean up, final long current,
                                 final long total, long start, final int id) {
        final float fraction = total > 0 ? current * 1f / total : 0;
        final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
        deliver(new Runnable() {
            @Override
            public void run() {
                if (up) {
                    listener.upProgress(current, total, fraction, speed, id);
                } else {
                    listener.downloadProgress(current, total, fraction, speed, id);
                }
            }
        }, listener);
    }

    private static void deliver(final Runnable runnable, final CallBackListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listener.disableListener()) {
                    runnable.run();
                }
            }
        });
    }

    /** A request body that reports how much of it has been written. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final int id;
        private final CallBackListener listener;

        ProgressBody(RequestBody body, int id, CallBackListener listener) {
            this.body = body;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new okio.ForwardingSink(sink) {
                long written;
                int lastPercent = -1;

                @Override
                public void write(okio.Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(listener, true, written, total, start, id);
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
