// Stand-in for the Aliyun short-video SDK's MusicFileBean: the music handed to the recorder.
package com.aliyun.svideo.base.http;

public class MusicFileBean {
    private String path;
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
