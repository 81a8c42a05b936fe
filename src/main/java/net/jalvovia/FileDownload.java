package net.jalvovia;

import android.app.Activity;
import android.net.Uri;

import com.dralero.http.URLRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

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

    public FileDownload(URLRequest queue, Activity activity, ContentDownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.queue = queue;
    }

    public void scheduleDownload() {
        status = 0;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                download();
            }
        };
        queue.QueueRunnable(runnable);
    }

    public void download() {
        if (url == null) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            return;
        }

        try {

            File dir;
            if (useCache) {
                dir = activity.getCacheDir();
            } else {
                dir = activity.getFilesDir();
            }

            // A non-empty fileName wins over the URL path, and only the last path segment is kept,
            // so a URL path /a/b/c.zip saves as c.zip in the chosen directory. A null fileName
            // throws here and ends as 400.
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
            status = file.exists() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST;
        } catch (Exception e) {
            // Any failure from directory lookup through the copy ends here as 400, and a failure
            // mid-copy can leave a partly written file behind.
            e.printStackTrace();
            status = HttpURLConnection.HTTP_BAD_REQUEST;
        }
    }

    /**
     * file is set only once download has chosen the name, so calling this earlier throws
     * NullPointerException.
     */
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
    public boolean startDownload(String uriString, String fileName, int downloadId) {

        this.fileName = fileName;

        HttpLog.debug("HttpWebFileDownload", "nativeDownloadFile " + uriString);
        if (uriString.length() <= 1) {
            HttpLog.error("HttpWebFileDownload", "Bad file name " + uriString);
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            return false;
        }

        if (uriString.startsWith("content://")) {
            HttpLog.debug("HttpWebFileDownload", "Game API download " + uriString);

            // status is reset to -1 so a value left from an earlier run cannot pass for this one;
            // url is left as it was.
            uri = Uri.parse(uriString);
            status = -1;
            listener.downloadContentFile(this, downloadId, uri);
            return true;
        }

        try {
            // Any string the URL parser accepts is queued; the scheme is not checked here, so a
            // failure to connect only shows up later as 400.
            url = new URL(uriString);
            scheduleDownload();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            return false;
        }

        return true;
    }
}
