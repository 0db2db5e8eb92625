/*
 * Holds one video's URLs, text fields, document ids and three counters, and flattens them to and
 * from a Parcel so an instance can travel in an Intent. writeToParcel writes nine strings and then
 * three longs, and the Parcel constructor reads them back in the same order. A Parcel has no field
 * names, so the two lists must stay aligned; a swap would put a value into the wrong field.
 */
package com.norrarel.india.ui.home.Adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One public video, filled from a PublicVideos document. Parcelable, because SearchItemHolder
 * hands it to SearchItemVideoPlayer in an intent.
 */
public class VideoModel implements Parcelable {

    /**
     * videoUrl and thumbNailUrl are public while the rest are private. thumbNailUrl has a setter
     * but no getter, so readers use the field directly.
     */
    public String videoUrl;
    public String thumbNailUrl;
    private String audioUrl;
    private String description;
    private String userEmail;
    private String date;
    private String time;
    private String publicDocId;
    private String userDocId;
    /**
     * The counters are primitive longs, so a model made with the empty constructor reports 0
     * likes, shares and comments rather than null.
     */
    private long like;
    private long share;
    private long comments;

    public VideoModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. For example, the tenth value is like, so a
     * new field must go at the same position in both methods.
     */
    protected VideoModel(Parcel in) {
        videoUrl = in.readString();
        thumbNailUrl = in.readString();
        audioUrl = in.readString();
        description = in.readString();
        userEmail = in.readString();
        date = in.readString();
        time = in.readString();
        publicDocId = in.readString();
        userDocId = in.readString();
        like = in.readLong();
        share = in.readLong();
        comments = in.readLong();
    }

    /**
     * Android looks up this static CREATOR by name when unparceling, as getParcelableExtra does.
     * newArray lets it build arrays of the type.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(thumbNailUrl);
        dest.writeString(audioUrl);
        dest.writeString(description);
        dest.writeString(userEmail);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(publicDocId);
        dest.writeString(userDocId);
        dest.writeLong(like);
        dest.writeLong(share);
        dest.writeLong(comments);
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setThumbNailUrl(String thumbNailUrl) {
        this.thumbNailUrl = thumbNailUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPublicDocId() {
        return publicDocId;
    }

    public void setPublicDocId(String publicDocId) {
        this.publicDocId = publicDocId;
    }

    public String getUserDocId() {
        return userDocId;
    }

    public void setUserDocId(String userDocId) {
        this.userDocId = userDocId;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getShare() {
        return share;
    }

    public void setShare(long share) {
        this.share = share;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }
}
