/*
 * Lets the user pick a time range of an audio file, preview it and trim it before recording.
 * onCreate creates a player for the file in the music extra, sizes a range slider in whole seconds
 * and starts a checker that stops playback at the range end. Each slider change rebuilds the
 * player, seeks to the new start and restarts the checker once the seek completes. The trim button
 * runs FFmpeg on the chosen seconds, and a successful run opens the recorder with the clip and
 * finishes this screen. The player, handler, checker and seek fields are shared across these
 * callbacks.
 */
package com.norrarel.india.MusicSearch;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrarel.india.R;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.jaeger.library.StatusBarUtil;
import com.waynell.videorangeslider.RangeSlider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TrimAudio extends AppCompatActivity {

    RangeSlider rangeSlider;

    /**
     * Whole seconds, used as the FFmpeg start and end and to compute the clip length.
     */
    int startMusicTime;
    int endMusicTime = 0;

    ImageButton playButton;

    TextView startTime;
    TextView endTime;

    Button trimAudio;

    /**
     * Future of the checker's first run on the executor; cancelled when leaving by back or toward
     * the recorder.
     */
    Future longRunningTaskFuture;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_audio);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));
        getWindow().setStatusBarColor(getResources().getColor(R.color.red));

        // Shown while trimming and dismissed on failure, on a range longer than 20 seconds, or
        // before the recorder opens.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(true);

        // Stops playback once the selected end position is reached, re-checking every second
        progressChecker = new Runnable() {
            @Override
            public void run() {
                // Until a range is chosen seekStopTime is 0, so any position meets this test.
                if (player.getCurrentPosition() >= seekStopTime) {
                    player.stop();
                } else {
                    System.out.println(seekStopTime - player.getCurrentPosition() + " " + "In RunAble Trim Audio");
                }
                // The check reposts itself on both branches, so it keeps repeating every second
                // until stop() or onBackPressed removes it.
                handler.postDelayed(this, 1000);
            }
        };

        player = MediaPlayer.create(this, Uri.fromFile(new File(getIntent().getStringExtra("music"))));

        // This first run happens on the executor thread once the player is set, while later runs
        // happen on the main thread through the handler.
        longRunningTaskFuture = executorService.submit(progressChecker);

        startTime = findViewById(R.id.startTimeShow);
        endTime = findViewById(R.id.endTimeShow);

        startTime.setText(String.valueOf(0));
        startMusicTime = 0;
        // The player's length in milliseconds becomes seconds, so 45300 ms gives 45 and an
        // untouched slider trims the whole track.
        endMusicTime = player.getDuration() / 1000;

        trimAudio = findViewById(R.id.TrimAudio);

        trimAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trimMusic();
            }
        });

        // The duration extra is in milliseconds, so 30500 gives 30 ticks, and a missing extra
        // gives 10 / 1000 = 0.
        int duration = getIntent().getIntExtra("duration", 10) / 1000;

        endTime.setText(String.valueOf(duration));

        rangeSlider = findViewById(R.id.range_slider);
        rangeSlider.setTickCount(duration);

        rangeSlider.setRangeChangeListener(new RangeSlider.OnRangeChangeListener() {
            @Override
            public void onRangeChange(RangeSlider rangeSlider, int startTime, int endTime) {

                // Slider values are seconds and player positions are milliseconds, so a range of 5
                // to 12 seeks to 5000 and stops at 12000.
                seekStartTime = startTime * 1000;
                seekStopTime = endTime * 1000;

                startMusicTime = startTime;
                endMusicTime = endTime;

                TrimAudio.this.startTime.setText(String.valueOf(startTime));
                TrimAudio.this.endTime.setText(String.valueOf(endTime));

                // The old player is stopped, reset and released before a new one is made, so only
                // one player holds the audio.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.reset();
                    player.release();
                    player = null;
                }

                // The preview plays MusicForTrim/audio.mp3 under the app's files directory, while
                // trimming reads the file in the music extra.
                player = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(getFilesDir() + "/MusicForTrim/audio.mp3")));
                player.seekTo(seekStartTime);

                // Playback starts only after the seek lands, and the checker is then run directly
                // on the main thread to watch for the range end.
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        player.start();
                        System.out.println("curent pos " + player.getCurrentPosition());
                        progressChecker.run();
                    }
                });
            }

        });
    }


    /**
     * Created when the activity object is built, so it posts to that thread's looper, the main
     * thread.
     */
    Handler handler = new Handler();
    Runnable progressChecker;
    MediaPlayer player;
    int seekStartTime;
    int seekStopTime;

    /**
     * Removes only pending posts of progressChecker; a run already in progress is not affected.
     */
    public void stop() {
        handler.removeCallbacks(progressChecker);
    }

    /**
     * A single thread, used here only for the checker's first run.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    private void trimMusic() {

        progressDialog.show();

        // Clip length in seconds, later passed to goToCamera as the recording limit.
        int time = endMusicTime - startMusicTime;
        System.out.println(time);

        if (player.isPlaying()) {
            player.pause();
        }

        // A span above 20 seconds is refused: 5 to 26 is 21 and rejected, while 5 to 25 is 20 and
        // allowed.
        if ((endMusicTime - startMusicTime) > 20) {
            progressDialog.dismiss();
            Toast.makeText(this.getApplicationContext(), "Max 20 Seconds Allowed", Toast.LENGTH_LONG).show();
        } else {

            File trimAudioDestination = new File(this.getFilesDir(), "TrimAudio");

            // File.delete removes a directory only when it is empty; if it stays, -y still lets
            // FFmpeg overwrite audio.mp3 inside it.
            if (trimAudioDestination.exists()) {
                trimAudioDestination.delete();
            }

            trimAudioDestination.mkdir();

            File destination = new File(this.getFilesDir(), "TrimAudio");

            File musicFile = new File(getIntent().getStringExtra("music"));

            System.out.println("Start Time " + startMusicTime + "End Music Time " + endMusicTime);

            // Arguments: overwrite the output, the input path, -ss and -to as start and end in
            // seconds, then the output file.
            String[] commands = new String[8];
            commands[0] = "-y";
            commands[1] = "-i";
            commands[2] = musicFile.getAbsolutePath();
            commands[3] = "-ss";
            commands[4] = String.valueOf(startMusicTime);
            commands[5] = "-to";
            commands[6] = String.valueOf(endMusicTime);
            commands[7] = destination.getAbsolutePath() + "/audio" + ".mp3";

            String audioPath = destination.getAbsolutePath() + "/audio" + ".mp3";

            // FFmpeg.execute blocks this thread until the command ends; the async call below runs
            // the same arguments again and alone decides what happens next.
            FFmpeg.execute(commands);

            FFmpeg.executeAsync(commands, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {

                    // On a non-zero return code the progress dialog is dismissed and a toast shown.
                    if (returnCode == RETURN_CODE_SUCCESS) {

                        // Receives the output path and the length in seconds, which goToCamera
                        // converts to milliseconds.
                        goToCamera(audioPath, time);

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(TrimAudio.this.getApplicationContext(), "Failed To Trim Audio", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

    }

    @Override
    public void onBackPressed() {

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // Cancelling with interruption stops the executor's run, and removeCallbacks drops the
            // runs already posted on the handler.
            longRunningTaskFuture.cancel(true);
            handler.removeCallbacks(progressChecker);
            player.reset();
            player.release();
            player = null;
        }


        super.onBackPressed();
    }

    /**
     * Releases what the screen still holds when it goes: the checker, its thread and the player.
     */
    @Override
    protected void onDestroy() {
        stop();
        executorService.shutdown();
        // onBackPressed may already have released and cleared the player, hence the null check.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }


    private void goToCamera(String musicFilePath, int duration) {

        // From trimMusic the value is at most 20 seconds, so it is always multiplied: 15 becomes
        // 15000; 1000 and above are kept as milliseconds.
        int maxDuration = duration;

        // Durations given in seconds are converted to milliseconds
        if(duration <= 999){
            maxDuration = duration * 1000;
        }

        System.out.println(maxDuration);

        // Recording is capped at the clip length in milliseconds and must last at least 3000 ms.
        AlivcRecordInputParam recordInputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(maxDuration)
                .setMinDuration(3000)
                .setFrame(30)
                .setVideoQuality(VideoQuality.HD)
                .setGop(30)
                .setSvideoRace(false)
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .setIsUseFlip(false)
                .setVideoRenderingMode(RenderingMode.FaceUnity)
                .build();

        // The checker is cancelled and unposted before leaving, since this screen finishes right
        // after.
        longRunningTaskFuture.cancel(true);

        stop();
        MusicFileBean bean = new MusicFileBean();
        bean.setPath(musicFilePath);
        // The recorder gets the trimmed file and the same millisecond limit as the recording
        // settings.
        bean.setDuration(maxDuration);

        progressDialog.dismiss();
        // Started with the application context, and finish() then removes this screen from the
        // back stack.
        AlivcSvideoRecordActivity.startRecord(getApplicationContext(), recordInputParam, bean);
        finish();

    }

}
