/*
 * Plain holder for one account video: its playback location, its thumbnail URL, the two Firestore
 * document ids that a delete removes, the date and time strings that locate its Storage files, and
 * like, share and comment counters. The online loaders fill every field through setters. The
 * drafts loader sets only the video path.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

public class AccountVideosBean {

    private String VideoUrl;
    private String Thumbnail;
    private String publicDocId;
    private String userDocId;
    private String date;
    private String time;
    /**
     * Primitive counters default to 0, which is what draft beans carry.
     */
    private long Like;
    private long Share;
    private long Comments;

    /**
     * Both loaders use this constructor and then fill fields through setters.
     */
    public AccountVideosBean() {
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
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

    public long getLike() {
        return Like;
    }

    public void setLike(long like) {
        Like = like;
    }

    public long getShare() {
        return Share;
    }

    public void setShare(long share) {
        Share = share;
    }

    public long getComments() {
        return Comments;
    }

    public void setComments(long comments) {
        Comments = comments;
    }

    /**
     * Counters come last, in like, share, comments order, so positional calls must follow this
     * signature.
     */
    public AccountVideosBean(String videoUrl, String thumbnail, String publicDocId, String userDocId, String date, String time, long like, long share, long comments) {
        VideoUrl = videoUrl;
        Thumbnail = thumbnail;
        this.publicDocId = publicDocId;
        this.userDocId = userDocId;
        this.date = date;
        this.time = time;
        Like = like;
        Share = share;
        Comments = comments;
    }
}
