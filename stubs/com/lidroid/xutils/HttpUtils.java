// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: sends requests over HttpURLConnection
// on a background pool and reports to RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connTimeout;
    private int soTimeout;
    private int retryCount = 3;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Accepted for the callers; this stand-in keeps no response cache. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    /** Accepted for the callers; this stand-in keeps no response cache. */
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > EXECUTOR.getMaximumPoolSize()) {
            EXECUTOR.setMaximumPoolSize(size);
            EXECUTOR.setCorePoolSize(size);
        } else {
            EXECUTOR.setCorePoolSize(size);
            EXECUTOR.setMaximumPoolSize(size);
        }
        return this;
    }

    /**
     * xUtils returns an HttpHandler that can cancel the request and calls onLoading with progress;
     * this stub returns nothing and never calls onLoading.
     */
    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpException failure;
                int attempt = 0;
                while (true) {
                    try {
                        final ResponseInfo<T> info = execute(method, url, params);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                        return;
                    } catch (HttpException e) {
                        failure = e;
                        break;
                    } catch (IOException e) {
                        failure = new HttpException(e);
                        // Like xUtils, only GET requests are retried.
                        if (method != HttpMethod.GET || attempt++ >= retryCount) break;
                    }
                }
                final HttpException error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, error.getMessage());
                    }
                });
            }
        });
    }

    /** Sends on the calling thread; the caller is already off the main thread. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            ResponseInfo<String> info = execute(method, url, params);
            // The whole body is read into a string before the stream is built, whereas in xUtils
            // the ResponseStream reads from the still-open response.
            return new ResponseStream(info.result);
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> execute(HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            fullUrl.append(url.indexOf('?') < 0 ? '?' : '&').append(encodeForm(params.getQueryStringParams()));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (RequestParams.HeaderItem header : params.getHeaders()) {
                    if (header.overwrite) {
                        conn.setRequestProperty(header.name, header.value);
                    } else {
                        conn.addRequestProperty(header.name, header.value);
                    }
                }
            }
            // Only POST writes the params as a body in this stub; xUtils also sends a body entity
            // with PUT.
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                writeBody(conn, params);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            String result = readText(conn);
            return new ResponseInfo<T>((T) result);
        } finally {
            conn.disconnect();
        }
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        HttpEntity entity = params == null ? null : params.getBodyEntity();
        Map<String, File> files = params == null ? null : params.getFileParams();
        List<NameValuePair> fields = params == null ? null : params.getBodyParams();
        if (entity != null) {
            Header type = entity.getContentType();
            if (type != null && conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
        } else if (files != null && !files.isEmpty()) {
            String boundary = UUID.randomUUID().toString().replace("-", "");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (fields != null) {
                for (NameValuePair field : fields) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getName()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                    if (field.getValue() != null) out.write(field.getValue().getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getValue());
                copy(in, out);
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        } else {
            byte[] body = fields == null ? new byte[0] : encodeForm(fields).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
    }

    private static String encodeForm(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            if (pair.getValue() != null) sb.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) charset = part.substring(8).replace("\"", "");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        copy(in, bytes);
        in.close();
        return bytes.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
