package com.mellelix.co.model;

/**
 * One subtitle file found by a subtitle source (AppConfig.subsceneSource / openSubtitlesSource).
 */
public class Subtitles {
    private String name;
    private String url;
    /**
     * One of AppConfig.subsceneSource or AppConfig.openSubtitlesSource.
     */
    private String source;
    private int index;
    private String countryName;
    /**
     * Name of the charset used when the file's text is decoded.
     */
    private String encoding;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
