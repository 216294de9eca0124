package com.mellelix.co.links;

import com.mellelix.co.model.Link;

/**
 * This receives results from LinkScraper as each request completes.
 */
public interface LinkListener{
    void onLinkFound(Link link);
    void onNotFound(String query);
    /**
     * Gives an embed page URL left for the host to resolve.
     */
    void onHostLink(String link, String host, String provider);
}
