package com.mellelix.co.listener;

/**
 * Progress of one subtitle file download (SubtitleDownloadTask): started, the saved file's path,
 * or a failure.
 */
public interface DownloadListener {

    void onDownloadStart();

    void onDownloadSuccess(String path);

    /**
     * No cause is passed, so callers only learn that it failed.
     */
    void onDownloadError();
}
