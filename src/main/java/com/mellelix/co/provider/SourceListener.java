package com.mellelix.co.provider;

import com.mellelix.co.model.Link;

/**
 * Callback for scraper results: onLinkFound gives a ready Link, and onVideoFound gives an embed
 * URL left for the receiver to resolve.
 */
public interface SourceListener {
    void onLinkFound(Link link);

    void onVideoFound(String link, String host, String serverName);
}
