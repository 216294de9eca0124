package com.mellelix.co.model;

/**
 * A watched-history row of history_table: a film, or one episode of a show.
 */
public class History {
    private int id;
    private long mFilmId;
    private String mTitle;
    /**
     * Kept as a string here, unlike the int type codes of Favorites and EpisodeInfo.
     */
    private String mType;
    /**
     * Season and episode only describe an episode row. They stay 0 until set.
     */
    private int seasonNumber;
    private int episodeNumber;

    public void setId(int id) {
        this.id = id;
    }

    public long getmFilmId() {
        return mFilmId;
    }

    public void setmFilmId(long mFilmId) {
        this.mFilmId = mFilmId;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }
}
