package com.mellelix.co.callback;

import java.io.File;

/**
 * Progress of one file download (FileDownloadTask2): start, percent done, the saved file, or a
 * failure.
 */
public interface DownloadCallback {

    void onDownloadStart();

    void onDownloadProgress(int percent);

    void onDownloadComplete(File file);

    /**
     * No cause is passed, so callers only learn that it failed.
     */
    void onDownloadFailed();
}
