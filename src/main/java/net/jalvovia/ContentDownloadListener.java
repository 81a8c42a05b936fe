package net.jalvovia;

import android.net.Uri;

/**
 * Receives requests to download files given by content:// URIs.
 */
public interface ContentDownloadListener {

    /**
     * Called synchronously from startDownload. downloadId is passed through unchanged, and the
     * implementer sets the download's status.
     */
    void downloadContentFile(FileDownload fileDownload, int downloadId, Uri downloadUri);
}
