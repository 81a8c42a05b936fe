/*
 * Routes native HTTP and download calls to the pool held by the main activity, passing arguments
 * and results through unchanged.
 */
package com.dorrovo.v3x;

/**
 * Static facade over the shared com.dralero.http.URLRequest pool. Every call needs
 * AppActivity.mSingleton to be set first. The other class has the same simple name, so it is
 * written fully qualified.
 */
public class URLRequest
{
    public static final String TAG = "URLRequest";

    /**
     * Reads the pool field on every call instead of caching it, so each call sees whatever pool
     * the activity holds at that moment.
     */
    public static com.dralero.http.URLRequest GetInstance() {
        return AppActivity.mSingleton.mHttpPool;
    }

    public static int nativeConnect(String host, int port) {
        return GetInstance().Connect(host, port);
    }

    public static int nativeOpenRequest(int connectionID, String uri, String method) {
        return GetInstance().OpenRequest(connectionID, uri, method);
    }

    public static int nativeSendRequest(int requestID, String postData) {
        return GetInstance().SendRequest(requestID, postData);
    }

    /**
     * Unlike the other calls, the download also receives the activity itself and its mGameAPI,
     * both read from the same singleton.
     */
    public static int nativeDownloadFile(String url, String savePath) {
        return GetInstance().DownloadFile(AppActivity.mSingleton, AppActivity.mSingleton.mGameAPI, url, savePath);
    }

    public static String nativeDownloadGetPath(int requestID) {
        return GetInstance().DownloadGetPath(requestID);
    }

    public static int nativeDownloadGetStatus(int requestID) {
        return GetInstance().DownloadGetStatus(requestID);
    }

    public static String nativeGetResultHeader(int requestID) {
        return GetInstance().GetResultHeader(requestID);
    }

    public static int nativeGetResultResponseCode(int requestID) {
        return GetInstance().GetResultResponseCode(requestID);
    }

    /**
     * Returns the response body as raw bytes, with no text decoding on this side.
     */
    public static byte[] nativeGetResultContent(int requestID) {
        return GetInstance().GetResultContent(requestID);
    }

    /**
     * Returns nothing, so native code gets no confirmation that the close took effect.
     */
    public static void nativeCloseRequest(int connectionID) {
        GetInstance().CloseRequest(connectionID);
    }

    public static int nativeAddRequestHeaders(int requestID, String headerKey, String headerValue) {
        return GetInstance().AddRequestHeaders(requestID, headerKey, headerValue);
    }
}
