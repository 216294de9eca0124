package com.mellelix.co.callback;

/**
 * Receives the result of resolving one link: the playable URL, or a timeout when none was found.
 */
public interface LinkCallback {
    void onExtraInfo(String url, int size, String type, String quality);

    void onUrlResolved(String url, String extra);

    /**
     * From LinkExtractTask, responseCode is the last HTTP status seen, or 0 if none came.
     */
    void timeout(int responseCode);
}
