package com.mellelix.co.model;

/**
 * What a scraper looks up: a title and year, type 0 for a movie or 1 for a show, the season and
 * episode for a show, and the IMDb id and TMDB image path of the title.
 */
public class EpisodeInfo {
    private String title;
    private String year;
    /**
     * These codes differ from Favorites.type, where 1 is a movie, so don't copy a type between the
     * two classes.
     */
    private int type;
    /**
     * season and episode only mean something when type is 1. Both stay 0 until set.
     */
    private int season;
    private int episode;
    private String imdbId;
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
