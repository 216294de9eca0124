package com.mellelix.co.model;

/**
 * A favourite row of collection_table; type is 1 for a movie and 0 for a show, posterUrl the raw
 * TMDB poster path.
 */
public class Favorites {
    private int id;
    private long tmdbId;
    private String imdbId;
    private long tvdbId;
    private String name;
    /**
     * The reverse of EpisodeInfo.type, where 0 is a movie.
     */
    private int type;
    private int year;
    private long timeSave;
    /**
     * A raw TMDB path, not a URL. getPosterOrigin returns it as is, so prefix an image base before
     * loading it.
     */
    private String posterUrl;

    public void setId(int id) {
        this.id = id;
    }

    public long getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(long tmdbId) {
        this.tmdbId = tmdbId;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public long getTvdbId() {
        return tvdbId;
    }

    public void setTvdbId(long tvdbId) {
        this.tvdbId = tvdbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getTimeSave() {
        return timeSave;
    }

    public void setTimeSave(long timeSave) {
        this.timeSave = timeSave;
    }

    /**
     * Returns the raw path stored by setPosterUrl.
     */
    public String getPosterOrigin() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }
}
