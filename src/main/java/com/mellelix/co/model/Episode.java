package com.mellelix.co.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mellelix.co.util.AppConfig;

/**
 * One TMDB episode of a season; thumb holds the raw still path. history is the local watched flag.
 */
public class Episode implements Parcelable {
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
    private int id;
    private String name;
    /**
     * A raw TMDB path, not a URL. getThumbTV adds the W780 base, e.g. tmdbImageW780Url + "/x.jpg".
     */
    private String thumb;
    private String overview;
    private int episode_number;
    private int season_number;
    private String date;
    private boolean history;

    public Episode() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Adding a field means changing both
     * in step.
     */
    protected Episode(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumb = in.readString();
        overview = in.readString();
        episode_number = in.readInt();
        season_number = in.readInt();
        date = in.readString();
        // The watched flag travels as one byte: 1 for true.
        history = in.readByte() != 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    // Full image URL of the still, or "" when there is none
    public String getThumbTV() {
        // TextUtils.isEmpty covers both null and "", so a missing still never yields a bare base
        // URL.
        if (!TextUtils.isEmpty(thumb))
            return AppConfig.tmdbImageW780Url + thumb;
        else
            return "";
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(overview);
        dest.writeInt(episode_number);
        dest.writeInt(season_number);
        dest.writeString(date);
        dest.writeByte((byte) (history ? 1 : 0));
    }
}
