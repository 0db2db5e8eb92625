/*
 * Plays one audio source at a time for the music lists: each loading instance points the shared
 * static MediaPlayer at its path and starts it once prepared.
 */
package com.norrarel.india.MusicSearch.MusicPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.IOException;

/**
 * Wraps one static MediaPlayer that all instances share; a new instance releases the previous
 * player before replacing it.
 */
public class Player implements MediaPlayer.OnPreparedListener {

    public static MediaPlayer player;
    String path;
    String from;
    Context context;
    /**
     * Builds a wrapper with no source; its controls act on whatever static player already exists.
     */
    public Player (){

    }

    public Player(String path,String from, Context context) {
        this.path = path;
        this.from = from;
        this.context = context;
        // Any other value of from skips loading and leaves the static player untouched.
        if(from.equals("Local") || from.equals("Online"))
            initPlayer();

    }

    /**
     * Kept per instance, so stopping through one wrapper doesn't clear another wrapper's flag.
     */
    boolean isMusicReadyToPlay = false;
    public void initPlayer(){
        if(player!=null)
            player.release();
        player = new MediaPlayer();

        try {
            player.setDataSource(path);
            // The listener is set before preparing, so onPrepared marks the player ready and
            // starts it.
            player.setOnPreparedListener(this);
            // prepare() blocks until the source is loaded or fails; for a URL that includes
            // network reads.
            player.prepare();
            Toast.makeText(context,"Loading Audio",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context,"Failed To Load Audio",Toast.LENGTH_SHORT).show();
        }

    }
    public void Play(){
        if(player==null) {
        } else if(isMusicReadyToPlay) {
            player.start();
        }
    }
    public void Pause(){
        if(player==null) {
        } else if(player.isPlaying()) {
            player.pause();
        }
    }
    public void Stop(){
        if(player==null) {
        } else {
            if(player.isPlaying()) {
                player.stop();
            }
            // After stop() a MediaPlayer must be prepared again before start(), so Play() does
            // nothing until then.
            isMusicReadyToPlay = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isMusicReadyToPlay = true;
        Play();
    }
}
