/*
 * Base class for one HTTP exchange against a fixed base URL, with a subclass supplying onResponse.
 * prepareMessage builds the message, and send or sendWithBody sets the body. executeAsync then
 * queues a runnable that takes the POST path for a non-empty body and the GET path otherwise. Both
 * paths open the connection, copy headers and read the reply in readResponse, which builds the
 * response object and reports it. Success and failure both reach onResponse, and send and
 * sendWithBody refuse to start while an exchange is in progress.
 */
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
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public abstract class HttpRequest {
    public HttpURLConnection connection;
    public HttpRequestMessage message;
    public HttpResponseMessage response;
    public URL baseUrl;
    public long bytesSent;
    public URLRequest queue;
    // True from a send until its response is recorded.
    public volatile boolean inProgress;

    public HttpRequest(URLRequest runner, URL anEndpoint) {
        baseUrl = anEndpoint;
        queue = runner;
        connection = null;
    }

    public static void runGet(HttpRequest request) throws IOException {
        request.executeGet();
    }

    /**
     * Request headers are applied before the method is set. On API levels above HONEYCOMB_MR2, a
     * Connection: close header then replaces any Connection header copied from the message.
     */
    public final void openConnection() throws IOException {
        connection = (HttpURLConnection) message.url.openConnection();

        Enumeration<String> keys = message.headers.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = message.headers.get(key);
            connection.addRequestProperty(key, value);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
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

            // getResponseCode sends the request if it has not been sent yet, so connection
            // failures surface here and go to fail().
            final int statusCode = connection.getResponseCode();

            // Any 2xx reads the normal stream; other codes such as 404 read the error stream,
            // whose body still becomes the response data.
            final boolean isOk = statusCode >= 200 && statusCode < 300;

            InputStream input = isOk ? connection.getInputStream() : connection.getErrorStream();

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // A reply without a body has no stream. A read failure fails the request with fail()'s
            // 400, so a partial body is never delivered.
            try {
                int count;
                byte[] buffer = new byte[4096];
                while (input != null && (count = input.read(buffer)) > 0) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            // Each header value becomes its own key:value line, so a header with two values yields
            // two lines.
            StringBuilder headers = new StringBuilder();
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
            // below replaces the result with fail()'s 400, which onResponse gets as well.
            onResponse(response);
            // inProgress is still true while onResponse runs on this path, so a send or
            // sendWithBody issued from inside onResponse is ignored.
            inProgress = false;
            this.response = response;
        } catch (Exception e) {
            HttpLog.exception(e);
            fail();
        }
    }

    /**
     * Records a synthetic 400 and reports it through onResponse.
     */
    public final void fail() {
        // inProgress is cleared before onResponse here, unlike the success path, so onResponse may
        // start a new send.
        inProgress = false;
        response = new HttpResponseMessage(message, HttpURLConnection.HTTP_BAD_REQUEST);
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        onResponse(response);
    }

    abstract public void onResponse(HttpResponseMessage response);

    /**
     * An empty or null uri targets baseUrl itself. Otherwise a leading slash is added if missing
     * and the text is appended, so a base ending in /api with uri v1 gives .../api/v1. Returns
     * false and keeps the previous message when the joined URL is malformed.
     */
    public boolean prepareMessage(String method, String uri) {
        if (uri == null || uri.length() <= 0) {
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

        return false;
    }

    /**
     * Resets response to null before queueing so a caller can tell a pending result from a stale
     * one. message must already be prepared, or the logging below throws.
     */
    public void executeAsync() {
        inProgress = true;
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
                    if (body != null && body.length() > 0) {
                        // Counted after executePost returns, so a POST that throws before reading
                        // adds nothing to bytesSent; GETs never count.
                        executePost();
                        // The body is sent as UTF-8.
                        bytesSent += message.body.getBytes(StandardCharsets.UTF_8).length;
                    } else {
                        runGet(HttpRequest.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Exceptions from openConnection or from writing the body land here, since
                    // readResponse handles its own.
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    // Like fail(), this path reports the 400 through onResponse.
                    HttpResponseMessage errorResponse = new HttpResponseMessage(message, HttpURLConnection.HTTP_BAD_REQUEST);

                    onResponse(errorResponse);
                    inProgress = false;
                    response = errorResponse;
                }
            }
        };
        queue.QueueRunnable(runnable);
    }

    /**
     * The body goes out with whatever method the message holds, not a forced POST. Fixed-length
     * mode sends a Content-Length instead of chunking.
     */
    public void executePost() throws IOException {
        openConnection();
        connection.setDoOutput(true);
        // The length must equal the body's UTF-8 bytes.
        byte[] body = message.body.getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(body.length);
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(body);
        wr.flush();
        wr.close();
        readResponse();
    }

    public final void executeGet() throws IOException {
        openConnection();
        connection.setDoOutput(false);
        readResponse();
    }

    /**
     * Clears the body so the queued run takes the GET path. Ignored while a send is in progress.
     */
    public void send() {
        if (inProgress) {
            HttpLog.debug("HttpClient", "Request already in progress");
            return;
        }

        message.body = null;
        executeAsync();
    }

    public void sendWithBody(String body) {
        if (inProgress) {
            HttpLog.debug("HttpClient", "Request already in progress");
            return;
        }

        message.body = body;
        executeAsync();
    }

    /**
     * A successful prepareMessage builds a fresh message, so headers added earlier are not sent.
     */
    public void sendGet(String uri) {
        prepareMessage("GET", uri);
        send();
    }
}
