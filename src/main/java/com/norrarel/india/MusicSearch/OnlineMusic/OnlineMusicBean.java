/*
 * Carries the name and download URL of one audio entry; both stay null until the setters fill them
 * after the empty constructor.
 */
package com.norrarel.india.MusicSearch.OnlineMusic;

/**
 * One entry of the Firestore "Audios" collection.
 */
public class OnlineMusicBean {

    private String audioName;
    private String audioUrl;

    public OnlineMusicBean() {
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
