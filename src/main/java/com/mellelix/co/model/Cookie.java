package com.mellelix.co.model;

/**
 * A site cookie and the user agent it was issued to, stored per domain by AppUtils.
 */
public class Cookie {
    private String domain;
    private String cookie;
    /**
     * Held beside the cookie because the cookie was issued to this user agent, so keep the two as
     * a pair.
     */
    private String userAgent;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
