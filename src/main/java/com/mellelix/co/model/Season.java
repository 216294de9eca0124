package com.mellelix.co.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mellelix.co.util.AppConfig;

/**
 * One TMDB season of a show; thumb holds the raw poster path and year the air date.
 */
public class Season implements Parcelable {
    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
    /**
     * A long here, while Episode keeps its id as an int. The parcel uses readLong and writeLong to
     * match.
     */
    private long id;
    private String name;
    private String thumb;
    private String overview;
    /**
     * Holds the air date string, despite the field name.
     */
    private String year;
    private int number;

    public Season() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Change both together.
     */
    protected Season(Parcel in) {
        id = in.readLong();
        name = in.readString();
        thumb = in.readString();
        overview = in.readString();
        year = in.readString();
        number = in.readInt();
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Full image URL of the poster, or "" when there is none
    public String getThumb() {
        // Uses the W342 base for posters, while Episode stills use W780. TextUtils.isEmpty covers
        // null and "".
        if (!TextUtils.isEmpty(thumb))
            return AppConfig.tmdbImageW342Url + thumb;
        else
            return "";
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(overview);
        dest.writeString(year);
        dest.writeInt(number);
    }
}
