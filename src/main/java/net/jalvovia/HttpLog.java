package net.jalvovia;

import com.dorrovo.v3x.Logger;

/**
 * Log for the HTTP and download classes. Writes through Logger and never throws, so logging can't
 * break a request.
 */
public class HttpLog {

    private static final String TAG = "HttpLog";

    public static void debug(String tag, String message) {
        try {
            Logger.v(String.valueOf(tag), String.valueOf(message));
        } catch (Throwable t) {
            // logging must not break the request
        }
    }

    public static void error(String tag, String message) {
        try {
            Logger.e(String.valueOf(tag), String.valueOf(message));
        } catch (Throwable t) {
            // logging must not break the request
        }
    }

    public static void exception(Exception e) {
        try {
            Logger.e(TAG, String.valueOf(e));
        } catch (Throwable t) {
            // logging must not break the request
        }
    }
}
