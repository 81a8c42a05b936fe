/*
 * Holds the URL, method, optional body and header table for one request, which HttpRequest reads
 * when opening the connection.
 */
package net.jalvovia;

import java.net.URL;
import java.util.Hashtable;

public class HttpRequestMessage {
    public String body;
    public URL url;
    public String method;
    public Hashtable<String, String> headers;

    public HttpRequestMessage(URL anURL, String aMethod) {
        HttpLog.debug("HttpRequestMessage", " MESSAGE: " + anURL.toString() + " : " + aMethod);
        url = anURL;
        method = aMethod;
        headers = new Hashtable<String, String>();
    }

    /**
     * A repeated name replaces the earlier value, and Hashtable rejects a null name or value with
     * NullPointerException.
     */
    public void addHeader(String name, String value) {
        HttpLog.debug("HttpRequestMessage", " HEADER: " + name + " : " + value);
        headers.put(name, value);
    }

}
