/*
 * Plain data holder for one comment: its text, the poster's picture URL and the poster's email.
 */
package com.norrarel.india.CommentsView;

/**
 * One comment of a video, as stored under PublicVideos/{docId}/Comments.
 */
public class CommentsBean {

    private String comment;
    private String profilePicUrl;
    private String userEmail;

    /**
     * The empty constructor leaves all three fields null, so an object mapper can create the bean
     * first and fill it through the setters.
     */
    public CommentsBean() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
