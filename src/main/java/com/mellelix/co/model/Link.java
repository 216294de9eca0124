package com.mellelix.co.model;

/**
 * One playable stream link found by a scraper.
 */
public class Link {
    private String url;
    private String quality;
    private String host;
    private String referer;
    private String infoTwo;
    /**
     * Both colour values are 0 until a scraper sets them.
     */
    private int colorCode;
    private int colorTwo;
    /**
     * A double so links can be compared by size. It stays 0 when the scraper sets none.
     */
    private double realSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setInfoTwo(String infoTwo) {
        this.infoTwo = infoTwo;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public int getColorTwo() {
        return colorTwo;
    }

    public void setColorTwo(int colorTwo) {
        this.colorTwo = colorTwo;
    }

    public double getRealSize() {
        return realSize;
    }

    public void setRealSize(double realSize) {
        this.realSize = realSize;
    }
}
