/*
 * Full-screen activity that loops one video named by the intent's "videoUrl" extra. onCreate
 * builds an ExoPlayer with a short buffer window and capped track selection, binds it to the
 * PlayerView, and prepares the source from buildMediaSource. buildMediaSource picks an HTTP data
 * source when "from" is "online" and the default data source otherwise; the drafts grid passes
 * local file paths. Tapping the overlay layout toggles play and pause, back pauses, and onDestroy
 * releases the player.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norrarel.india.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AccountVideoPlayer extends AppCompatActivity {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private RelativeLayout relativeLayout;

    /**
     * Millisecond values for setBufferDurationsMs. The player keeps between 1 s and 4 s buffered,
     * starts after 0.5 s is loaded, and resumes after a stall once 1 s is loaded.
     */
    public static final int MIN_BUFFER_DURATION = 1000;
    public static final int MAX_BUFFER_DURATION = 4000;
    public static final int MIN_PLAYBACK_START_BUFFER = 500;
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_account_video_player);

        playerView = findViewById(R.id.accountVideoPlayerView);
        relativeLayout = findViewById(R.id.relativeLayoutExoPlayerAccount);


        // With the byte target unset (-1) and time prioritised over size, these duration
        // thresholds decide when loading stops. The buffer size in bytes does not.
        DefaultLoadControl control = new DefaultLoadControl.
                Builder().
                setAllocator(new DefaultAllocator(true, 16)).
                setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER).
                setTargetBufferBytes(-1).
                setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

        // These caps steer DefaultTrackSelector's choice of video track. The bitrate limit is in
        // bits per second and the frame-rate limit in frames per second.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                .setMaxVideoBitrate(100)
                .setMaxVideoFrameRate(60);
        trackSelector.setParameters(parameters);

        player = new SimpleExoPlayer.Builder(this).
                setTrackSelector(trackSelector).setBandwidthMeter(new DefaultBandwidthMeter())
                .setLoadControl(control).build();

        // Set before prepare, so playback begins as soon as enough is buffered.
        player.setPlayWhenReady(true);

        playerView.setPlayer(player);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // isPlaying is false while buffering, so a tap during a stall sets
                    // playWhenReady to true again and does not pause.
                    if (player.isPlaying()) {
                        player.setPlayWhenReady(false);
                    } else {
                        player.setPlayWhenReady(true);
                    }
                }
            }
        });

        // The "videoUrl" extra must be present; both adapters always put it.
        Uri uri = Uri.parse(getIntent().getStringExtra("videoUrl"));
        MediaSource mediaSource = buildMediaSource(uri);
        player.prepare(mediaSource);
        // REPEAT_MODE_ALL over a single source makes that one video loop without end.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // The view fills its bounds, and the surface scales to fit with cropping, so the video
        // covers the screen and its edges may be cut.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);


    }

    private MediaSource buildMediaSource(Uri uri) {


        // "from" must be present, because equals is called on it. The online grid sends "online"
        // and the drafts grid sends "drafts". Any value other than "online" takes the default
        // source below.
        if (getIntent().getStringExtra("from").equals("online")) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(AccountVideoPlayer.this, "Ackto"));

            return new
                    ProgressiveMediaSource.Factory(httpDataSourceFactory)
                    .setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(uri);
        }
        // DefaultDataSourceFactory resolves plain file paths as well as network URLs, which is
        // what draft files need.
        String userAgent = Util.getUserAgent(this, "ExoPlayerInfo");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        return new
                ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(new DefaultExtractorsFactory())
                .createMediaSource(uri);
    }

    @Override
    public void onBackPressed() {
        // Pauses before finishing; onDestroy releases the player.
        player.setPlayWhenReady(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A released player cannot be reused, so this must stay the last use of player in the
        // activity.
        player.release();
        super.onDestroy();
    }
}
