package com.mellelix.co.listener;

/**
 * Progress of one subtitle unzip (SubtitleUnzipTask): started, the extracted subtitle's path
 * (null when the zip held no subtitle), or a zip that could not be read.
 */
public interface UnzipListener {

    void onUnzipStart();

    void onUnzipComplete(String subtitlePath);

    /**
     * No cause is passed with the error.
     */
    void onUnzipError();
}
