/*
 * Data holder for a found user: email, UserName and picture URL, filled through the empty
 * constructor and the setters.
 */
package com.norrarel.india.SearchUserMusicOnline.UsersAdapter;

/**
 * One entry of the Firestore "UserNames" collection.
 */
public class UserBean {

    /**
     * UsersViewHolder passes this value on as the "email" extra, and UserProfileView uses it as
     * the document id to look the user up.
     */
    private String userEmail;
    private String userName;
    private String profilePicUrl;

    public UserBean() {
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
