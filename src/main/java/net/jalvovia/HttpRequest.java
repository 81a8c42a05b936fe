package net.jalvovia;

import android.os.Build;

import com.dralero.http.URLRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * One request at a time over a shared message. prepareMessage must run before any send. A non-null
 * response field marks a finished or failed exchange.
 */
public abstract class HttpRequest {
    public HttpURLConnection connection;
    public HttpRequestMessage message;
    public HttpResponseMessage response;
    public URL baseUrl;
    public long bytesSent;
    public URLRequest queue;

    public HttpRequest(URLRequest runner, URL anEndpoint) {
        baseUrl = anEndpoint;
        queue = runner;
        connection = null;
    }

    public static void runGet(HttpRequest request) throws IOException {
        request.executeGet();
    }

    public final void openConnection() throws IOException {
        connection = (HttpURLConnection) message.url.openConnection();

        Enumeration<String> keys = message.headers.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = message.headers.get(key);
            connection.addRequestProperty(key, value);
        }

        // Set after the caller's headers, so it replaces any Connection header they added. It only
        // applies above API level 13.
        if (Build.VERSION.SDK_INT > 13) {
            connection.setRequestProperty("Connection", "close");
        }

        connection.setRequestMethod(message.method);
        connection.setDoInput(true);
    }


    public final void readResponse() {
        try {

            HttpLog.debug("HttpClient", "==== endOperation");
            HttpLog.debug("HttpClient", "-> Method: " + message.method);
            HttpLog.debug("HttpClient", "-> Body: " + message.body);
            HttpLog.debug("HttpClient", "-> URI: " + message.url.toString());

            final int statusCode = connection.getResponseCode();

            final boolean isOk = statusCode >= 200 && statusCode < 300;

            // A non-2xx body comes from the error stream, so failed responses still carry their
            // body in data.
            InputStream r = isOk ? connection.getInputStream() : connection.getErrorStream();

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // A read failure is only logged. The bytes read so far are still delivered as the
            // response body.
            try {
                int count;
                byte[] b1 = new byte[4096];
                while ((count = r.read(b1)) > 0) {
                    byteArrayOutputStream.write(b1, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (r != null) {
                    r.close();
                }
            }

            StringBuilder headers = new StringBuilder();
            // Writes one "name:value" line per header value. A header with several values gives
            // several lines.
            for(Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                List<String> values = entry.getValue();

                for (String value : values) {
                    headers.append(entry.getKey())
                        .append(":")
                        .append(value)
                        .append("\n");
                }
            }

            HttpLog.debug("HttpClient", "==== endOperation");
            HttpLog.debug("HttpClient", "-> Response code: " + statusCode);
            HttpLog.debug("HttpClient", "-> Content length: " + byteArrayOutputStream.size());

            final HttpResponseMessage response = new HttpResponseMessage(message, statusCode);

            response.content = headers.toString();
            response.data = byteArrayOutputStream.toByteArray();
            connection.disconnect();
            connection = null;
            // The field is set only after onResponse returns. If onResponse throws, the catch
            // below replaces the result with fail()'s 400.
            onResponse(response);
            this.response = response;
        } catch (Exception e) {
            HttpLog.exception(e);
            fail();
        }
    }

    /**
     * Records a synthetic 400 without calling onResponse.
     */
    public final void fail() {
        response = new HttpResponseMessage(message, 400);
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    abstract public void onResponse(HttpResponseMessage response);

    public boolean prepareMessage(String method, String uri) {
        // A null or empty uri targets baseUrl itself.
        if (uri == null || (uri != null && uri.length() <= 0)) {
            message = new HttpRequestMessage(baseUrl, method);
            return true;
        }

        try {
            if (!uri.startsWith("/")) {
                uri = "/" + uri;
            }

            final URL fullEndURL = new URL(baseUrl + uri);
            message = new HttpRequestMessage(fullEndURL, method);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // false only for a malformed URL. message then keeps its previous value.
        return false;
    }

    public void executeAsync() {
        response = null;
        HttpLog.debug("HttpClient", "==== operationAsync");
        HttpLog.debug("HttpClient", "| Method: " + message.method);
        HttpLog.debug("HttpClient", "| URI: " + message.url.toString());
        HttpLog.debug("HttpClient", "| Body: " + message.body);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String body = message.body;
                    // Any non-empty body takes the output path, whatever message.method says.
                    if (body != null && body.length() > 0) {
                        executePost();
                        // writeBytes writes one byte per char, so the char count equals the bytes
                        // sent.
                        bytesSent += message.body.length();
                    } else {
                        runGet(HttpRequest.this);
                        bytesSent += 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Unlike fail(), this path does report the 400 through onResponse.
                    HttpResponseMessage message = new HttpResponseMessage(HttpRequest.this.message, 400);
                    message.statusCode = 400;

                    onResponse(message);
                    response = message;
                }
            }
        };
        queue.QueueRunnable(runnable);
    }

    public void executePost() throws IOException {
        openConnection();
        connection.setDoOutput(true);
        // The length must equal what writeBytes emits: one byte per char of the body.
        connection.setFixedLengthStreamingMode(message.body.length());
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(message.body);
        wr.flush();
        wr.close();
        readResponse();
    }

    public final void executeGet() throws IOException {
        openConnection();
        // No streaming mode: a GET has no body, and a fixed length makes the JVM's connection
        // open an output stream, which doOutput=false refuses.
        connection.setDoOutput(false);
        readResponse();
    }

    /**
     * Clears the body so the queued run takes the GET path. Ignored while response is non-null.
     */
    public void send() {
        if (response != null) {
            HttpLog.debug("HttpClient", "Request already in progress");
            return;
        }

        message.body = null;
        executeAsync();
    }

    public void sendWithBody(String body) {
        if (response != null) {
            HttpLog.debug("HttpClient", "Request already in progress");
            return;
        }

        message.body = body;
        executeAsync();
    }

    public void sendGet(String uri) {
        prepareMessage("GET", uri);
        send();
    }
}
