package com.mellelix.co.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable model of one listing; the constructor that reads a Parcel and writeToParcel must
 * handle the same fields in the same order.
 */
public class Movie implements Parcelable {
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
    /**
     * Plain fields with no annotation keep their own names as keys; the annotated ones list the
     * keys they can be filled from.
     */
    private long id;

    @SerializedName(alternate = {"name", "title"}, value = "mTitle")
    private String title;

    @SerializedName("backdrop_path")
    private String cover;

    @SerializedName("poster_path")
    private String thumb;

    private double vote_average;
    private String overview;

    private String media_type;

    @SerializedName(alternate = {"first_air_date", "release_date"}, value = "year")
    private String year;

    private int type;

    /**
     * Both flags start false for a new object and for every JSON-built one unless a key sets them.
     */
    private boolean isHistory = false;

    private boolean isFavorite = false;


    public Movie() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: long, double, six strings, int, two flag
     * bytes. Any reordering or added field must change both methods together, or values shift into
     * the wrong fields.
     */
    protected Movie(Parcel in) {
        id = in.readLong();
        vote_average = in.readDouble();
        title = in.readString();
        cover = in.readString();
        thumb = in.readString();
        overview = in.readString();
        year = in.readString();
        media_type = in.readString();
        type = in.readInt();
        // Each flag is one byte, so any non-zero byte reads as true.
        isHistory = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
    }

    public String getCover() {
        // Prefixes the stored path with a fixed 780-wide image base; a null or empty path gives ""
        // rather than a dangling base URL.
        if (!TextUtils.isEmpty(cover))
            return "http://image.tmdb.org/t/p/w780/" + cover;
        else
            return "";
    }

    public long getId() {
        return id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getOverview() {
        return overview;
    }

    public String getThumb() {
        // Same as getCover but with the 342-wide base.
        if (!TextUtils.isEmpty(thumb))
            return "http://image.tmdb.org/t/p/w342/" + thumb;
        else
            return "";
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public double getVote_average() {
        return vote_average;
    }

    public String getYear() {
        return year;
    }

    public String getYearSplit() {
        // Keeps the text before the first dash, so "2018-10-05" gives "2018". A null or empty
        // year, or one with no dash such as "2018", gives "".
        if (!TextUtils.isEmpty(year) && year.contains("-"))
            return year.split("-")[0];
        else
            return "";
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVote_average(double vote_average) {
        this.vote_average = vote_average;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(vote_average);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(thumb);
        dest.writeString(overview);
        dest.writeString(year);
        dest.writeString(media_type);
        dest.writeInt(type);
        dest.writeByte((byte) (isHistory ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }
}
