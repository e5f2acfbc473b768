// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import my.function_library.HelperClass.Model.DefaultErrorListener;
import my.function_library.HelperClass.Model.ServerError;
import my.function_library.HelperClass.Model.UpLoadHttpFileProgress;

/**
 * HTTP requests on HttpURLConnection. Each runs on a background thread; its result, or its
 * error (an IOException, or a ServerError for a non-2xx status), is posted to the main thread.
 */
public class DownNetWorkHelper {

    public interface SuccessListener<T> {
        void onResponse(T response);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "DownNetWorkHelper");
        t.setDaemon(true);
        return t;
    });

    private volatile int mConnectTimeoutSeconds = 20;
    private volatile int mReadTimeoutSeconds = 30;

    /** Sets the connect and read timeouts, in seconds, of the requests that follow. */
    public void changeBuild(int connectTimeoutSeconds, int readTimeoutSeconds) {
        mConnectTimeoutSeconds = connectTimeoutSeconds;
        mReadTimeoutSeconds = readTimeoutSeconds;
    }

    /** GET with params as the query string. */
    public void getString(String url, Map<String, String> headers, Map<String, String> params,
                          SuccessListener<String> listener, DefaultErrorListener errorListener) {
        String query = encode(params);
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request(fullUrl, "GET", headers, null, null, listener, errorListener);
    }

    /** Form POST without headers. */
    public void postString(String url, Map<String, String> params,
                           SuccessListener<String> listener, DefaultErrorListener errorListener) {
        postString(url, null, params, listener, errorListener);
    }

    /** Form POST (application/x-www-form-urlencoded). */
    public void postString(String url, Map<String, String> headers, Map<String, String> params,
                           SuccessListener<String> listener, DefaultErrorListener errorListener) {
        request(url, "POST", headers, "application/x-www-form-urlencoded; charset=UTF-8",
                encode(params).getBytes(StandardCharsets.UTF_8), listener, errorListener);
    }

    /** POST of a raw JSON body. */
    public void postRequestBody(String url, Map<String, String> headers, String body,
                                SuccessListener<String> listener, DefaultErrorListener errorListener) {
        request(url, "POST", headers, "application/json; charset=UTF-8",
                (body == null ? "" : body).getBytes(StandardCharsets.UTF_8), listener, errorListener);
    }

    /**
     * multipart/form-data POST of params and one file in the part named fileField. Progress
     * (file index 0, bytes sent, file size), the response body and failures reach progress on
     * the main thread.
     */
    public void postFile(String url, Map<String, String> headers, Map<String, String> params,
                         String fileField, File file, UpLoadHttpFileProgress progress) {
        EXECUTOR.execute(() -> {
            try {
                String boundary = "----DownNetWorkHelper" + System.nanoTime();
                StringBuilder head = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        head.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                                .append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
                    }
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(fileField)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
                byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                long fileSize = file.length();

                HttpURLConnection conn = open(url, "POST", headers);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);
                try {
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                        out.write(headBytes);
                        byte[] buffer = new byte[8192];
                        long sent = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            sent += n;
                            int percent = fileSize == 0 ? 100 : (int) (sent * 100 / fileSize);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                long len = sent;
                                post(() -> progress.onProgressUpdate(0, len, fileSize));
                            }
                        }
                        out.write(tailBytes);
                    }
                    String body = readResponse(conn);
                    post(() -> progress.onPostExecute(body));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                post(() -> progress.onFailure(e));
            }
        });
    }

    private void request(String url, String method, Map<String, String> headers, String contentType, byte[] body,
                         SuccessListener<String> listener, DefaultErrorListener errorListener) {
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = open(url, method, headers);
                try {
                    if (body != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(body.length);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    String response = readResponse(conn);
                    post(() -> listener.onResponse(response));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                post(() -> errorListener.ErrorResponse(e));
            }
        });
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(mConnectTimeoutSeconds * 1000);
        conn.setReadTimeout(mReadTimeoutSeconds * 1000);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    /** The body of a 2xx response; any other status throws a ServerError. */
    private static String readResponse(HttpURLConnection conn) throws IOException, ServerError {
        int code = conn.getResponseCode();
        boolean ok = code >= 200 && code < 300;
        InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
        String body = "";
        if (in != null) {
            try (InputStream is = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        if (!ok) {
            throw new ServerError("服务器错误(" + code + ")" + (body.isEmpty() ? "" : "：" + body));
        }
        return body;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
