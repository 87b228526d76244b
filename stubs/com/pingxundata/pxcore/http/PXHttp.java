// Stand-in for the pxcore library's HTTP client (not served by any registry): JSON over HttpURLConnection, one cookie store, answers on the main thread.
package com.pingxundata.pxcore.http;

import android.os.Handler;
import android.os.Looper;

import com.pingxundata.pxcore.metadata.entity.RequestResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PXHttp {

    public interface OnResultHandler {
        void onResult(RequestResult result, String rawBody, int what);

        void onError(int what);
    }

    private static final PXHttp INSTANCE = new PXHttp();

    private final Map<String, HttpCookie> cookies = new ConcurrentHashMap<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pxhttp");
        t.setDaemon(true);
        return t;
    });
    private volatile OnResultHandler handler;

    private PXHttp() {
    }

    public static PXHttp getInstance() {
        return INSTANCE;
    }

    public PXHttp setHandleInterface(OnResultHandler h) {
        handler = h;
        return this;
    }

    public void getJson(String url, Map<String, String> params, int what, Class cls) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                sep = '&';
            }
        }
        submit(sb.toString(), null, what, cls);
    }

    public void upJson(String url, JSONObject body, int what, Class cls) {
        submit(url, body == null ? "{}" : body.toString(), what, cls);
    }

    /** Runs the request here on a worker thread, in the background when called on the main thread. */
    private void submit(String url, String body, int what, Class cls) {
        OnResultHandler h = handler;
        Runnable task = () -> {
            Runnable answer;
            try {
                String raw = send(url, body);
                RequestResult result = RequestResult.parse(raw, cls);
                answer = () -> h.onResult(result, raw, what);
            } catch (Exception e) {
                answer = () -> h.onError(what);
            }
            if (h != null) {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            background.execute(task);
        } else {
            task.run();
        }
    }

    /** GET without a body, else POST; the system property pxcore.server replaces scheme, host and port. */
    private String send(String url, String body) throws IOException {
        String server = System.getProperty("pxcore.server", "").trim().replaceAll("/+$", "");
        HttpURLConnection c = (HttpURLConnection) new URL(server.isEmpty() ? url : server + new URL(url).getFile()).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        cookies.values().removeIf(HttpCookie::hasExpired);
        StringBuilder cookie = new StringBuilder();
        cookies.values().forEach(k -> cookie.append(cookie.length() == 0 ? "" : "; ").append(k.getName()).append('=').append(k.getValue()));
        if (cookie.length() > 0) {
            c.setRequestProperty("Cookie", cookie.toString());
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                header.getValue().forEach(line -> HttpCookie.parse(line).forEach(k -> {
                    if (k.hasExpired() || k.getValue().isEmpty()) {
                        cookies.remove(k.getName());
                    } else {
                        cookies.put(k.getName(), k);
                    }
                }));
            }
        }
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " from " + c.getURL());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
