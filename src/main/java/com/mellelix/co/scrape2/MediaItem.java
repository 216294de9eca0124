package com.mellelix.co.scrape2;

/**
 * URL and title pair; both stay null until set.
 */
public class MediaItem {
  private String url;
  private String title;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
