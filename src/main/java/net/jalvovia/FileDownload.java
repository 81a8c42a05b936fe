package net.jalvovia;

import android.app.Activity;
import android.net.Uri;

import com.dralero.http.URLRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into the app's cache or files directory. status is -1 when idle or handed to the
 * listener, 0 when queued, 200 when the file exists, 400 on failure and 500 for bad input.
 */
public class FileDownload {

    public Activity activity;
    public File file;
    public URL url;
    public ContentDownloadListener listener;
    public URLConnection connection;
    public Uri uri;
    public int status = -1;
    public boolean useCache;
    public String fileName;
    public URLRequest queue;

    public FileDownload(URLRequest rq, Activity a, ContentDownloadListener listener) {
        this.activity = a;
        this.listener = listener;
        this.queue = rq;
    }

    public void scheduleDownload() {
        // Marks the download as queued before the runnable gets a thread.
        status = 0;
        java.lang.Runnable runnable = new java.lang.Runnable() {
            @Override
            public void run() {
                download();
            }
        };
        queue.QueueRunnable(runnable);
    }

    public void download() {
        // With no parsed URL the download fails straight away with 400.
        if (url == null) {
            status = 400;
            return;
        }

        try {

            File dir;
            if (useCache) {
                dir = activity.getCacheDir();
            } else {
                dir = activity.getFilesDir();
            }

            // Only the last path segment is kept, so a path like /a/b/c.png is saved as c.png
            // directly in dir. An empty fileName falls back to the URL path.
            File outFile = new File(fileName.length() > 0 ?
                fileName : url.getPath());
            outFile = new File(dir, outFile.getName());
            file = outFile;
            HttpLog.debug("HttpWebFileDownload", url + " => " + file.getAbsolutePath());
            connection = url.openConnection();
            connection.connect();

            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file.getAbsolutePath())) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

            HttpLog.debug("HttpWebFileDownload", "Exists: " + new File(file.getAbsolutePath()).exists());
            // Success depends only on the file existing. An empty body still gives 200.
            status = file.exists() ? 200 : 400;
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
        }
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns false (status 500) for a string of one character or less or a malformed URL. Every
     * other input is accepted, either handed to the listener or queued.
     */
    public boolean startDownload(String s, String fileName, int context) {

        this.fileName = fileName;

        HttpLog.debug("HttpWebFileDownload", "nativeDownloadFile " + s);
        // Rejected inputs never reach the queue or the listener.
        if (s.length() <= 1) {
            HttpLog.error("HttpWebFileDownload", "Bad file name " + s);
            status = 500;
            return false;
        }

        if (s.startsWith("content://")) {
            HttpLog.debug("HttpWebFileDownload", "Game API download " + s);

            uri = Uri.parse(s);
            status = -1;
            listener.downloadContentFile(this, context, uri);
            return true;
        }

        try {
            url = new URL(s);
            scheduleDownload();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            status = 500;
            return false;
        }

        return true;
    }
}
