/*
 * Carries the status code, raw body bytes and header text of one reply; failures built without a
 * reply keep data and content null.
 */
package net.jalvovia;

import java.net.HttpURLConnection;

/**
 * Http response message
 */
public class HttpResponseMessage {

    public byte[] data;
    public int statusCode;
    public String content;

    public HttpResponseMessage(HttpRequestMessage request, int statusCode) {
        this.statusCode = statusCode;
        this.content = null;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 report false.
     */
    public boolean isSuccess() {
        return getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    public byte[] getData() {
        return data;
    }

    public String getContent() {
        return content != null ? content : "";
    }

    public int getStatusCode() {
        HttpLog.debug("HttpResponseMessage", "StatusCode: HTTP/1.1 " + statusCode);
        return statusCode;
    }
}
