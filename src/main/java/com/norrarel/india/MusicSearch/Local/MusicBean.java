/*
 * Holds the title, file path, display name and length of one local song. The four-argument
 * constructor fills every field at once; the empty one leaves the strings null and the duration
 * zero until the setters run.
 */
package com.norrarel.india.MusicSearch.Local;

/**
 * One song from the device's media store; duration is in milliseconds.
 */
public class MusicBean {

    private String title;
    private String path;
    private String displayName;
    /**
     * An int of milliseconds, so a song of 3 min 25 s is stored as 205000.
     */
    private int duration;

    public MusicBean() {
    }

    public MusicBean(String title, String path, String displayName, int duration) {
        this.title = title;
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
