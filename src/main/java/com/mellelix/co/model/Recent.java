package com.mellelix.co.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a playback position; the Parcel constructor and writeToParcel must list
 * fields in the same order.
 */
public class Recent implements Parcelable {
    public static final Creator<Recent> CREATOR = new Creator<Recent>() {
        @Override
        public Recent createFromParcel(Parcel in) {
            return new Recent(in);
        }

        @Override
        public Recent[] newArray(int size) {
            return new Recent[size];
        }
    };
    private long mMovieId;
    private String title;
    private String date;

    private int season_number;
    private int season_count;
    private int episode_number;
    private int episode_count;

    /**
     * positionDuration and duration are stored exactly as set; no unit is fixed here.
     */
    private long positionDuration;
    private long duration;

    private String thumbnail;

    private String type;

    /**
     * Episode number and count are read last, after type, because writeToParcel writes them last.
     * The order differs from the field declarations, so follow writeToParcel, not the field list,
     * when adding fields.
     */
    protected Recent(Parcel in) {
        mMovieId = in.readLong();
        title = in.readString();
        date = in.readString();
        season_number = in.readInt();
        season_count = in.readInt();
        positionDuration = in.readLong();
        duration = in.readLong();
        thumbnail = in.readString();
        type = in.readString();
        episode_number = in.readInt();
        episode_count = in.readInt();
    }

    /**
     * Fields keep Java defaults: 0 for numbers and null for strings until set.
     */
    public Recent() {

    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public int getEpisode_count() {
        return episode_count;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public long getPositionDuration() {
        return positionDuration;
    }

    public int getSeason_count() {
        return season_count;
    }

    public int getSeason_number() {
        return season_number;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public long getmMovieId() {
        return mMovieId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpisode_count(int episode_count) {
        this.episode_count = episode_count;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public void setPositionDuration(long positionDuration) {
        this.positionDuration = positionDuration;
    }

    public void setSeason_count(int season_count) {
        this.season_count = season_count;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setmMovieId(long mMovieId) {
        this.mMovieId = mMovieId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMovieId);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeInt(season_number);
        dest.writeInt(season_count);
        dest.writeLong(positionDuration);
        dest.writeLong(duration);
        dest.writeString(thumbnail);
        dest.writeString(type);
        dest.writeInt(episode_number);
        dest.writeInt(episode_count);
    }
}
