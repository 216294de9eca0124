package com.mellelix.co.model;

/**
 * A watch-list or bookmark row of trakt_bookmark; tmdb_type "0" is a movie.
 */
public class WatchList {
    private String mMovieId;
    private String name;
    private String thumb;
    private String year;
    private String info;
    private String cover;
    /**
     * Season and episode describe a show entry and stay 0 until set.
     */
    private int season_number;
    private int episode_number;
    /**
     * A string, so compare it with equals("0") to find a movie, never with ==.
     */
    private String tmdb_type;
    /**
     * An int, kept apart from the string tmdb_type.
     */
    private int trakt_type;

    public String getmMovieId() {
        return mMovieId;
    }

    public void setmMovieId(String mMovieId) {
        this.mMovieId = mMovieId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSeason_number() {
        return season_number;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public String getTmdb_type() {
        return tmdb_type;
    }

    public void setTmdb_type(String tmdb_type) {
        this.tmdb_type = tmdb_type;
    }

    public void setTrakt_type(int trakt_type) {
        this.trakt_type = trakt_type;
    }
}
