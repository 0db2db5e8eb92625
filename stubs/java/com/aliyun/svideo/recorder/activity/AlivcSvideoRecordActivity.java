// Stand-in for the Aliyun short-video SDK's recorder screen. There is no camera: pressing the
// "Record" button makes the clip with the machine's ffmpeg (through the mobile-ffmpeg stand-in) from
// a test pattern, with the chosen music as its sound, then hands the project to the app's
// VideoProcessing screen like the real recorder does.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AlivcSvideoRecordActivity extends AppCompatActivity {

    /** View id of the "Record" button. */
    public static final int RECORD_BUTTON_ID = 0x00a11c01;

    public static final String EXTRA_MUSIC_PATH = "music_path";
    public static final String EXTRA_MUSIC_DURATION = "music_duration";
    public static final String EXTRA_MAX_DURATION = "max_duration";

    private static final String VIDEO_PROCESSING = "com.norrarel.india.VideoCreation.VideoProcessing";
    private static final String KEY_PROJECT_JSON_PATH = "project_json_path";

    private Button recordButton;

    /** Opens the recorder for the given settings and music. */
    public static void startRecord(Context context, AlivcRecordInputParam param, MusicFileBean music) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class);
        intent.putExtra(EXTRA_MUSIC_PATH, music.getPath());
        intent.putExtra(EXTRA_MUSIC_DURATION, music.getDuration());
        // Only the music and maxDuration reach the recorder; the other settings in param, such as
        // resolution, ratio and codec, go unused here, unlike the SDK's recorder.
        intent.putExtra(EXTRA_MAX_DURATION, param.getMaxDuration());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        recordButton = new Button(this);
        recordButton.setId(RECORD_BUTTON_ID);
        recordButton.setText("Record");
        recordButton.setOnClickListener(v -> record());
        layout.addView(recordButton);
        setContentView(layout);
    }

    /** Makes the clip and the project file in the background, then opens VideoProcessing. */
    private void record() {
        recordButton.setEnabled(false);
        String musicPath = getIntent().getStringExtra(EXTRA_MUSIC_PATH);
        // The clip's length is set by the music and by maxDuration in milliseconds, not by holding
        // the button; 15000 gives -t 15.0, and minDuration is never checked.
        int maxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 0);
        File folder = new File(getFilesDir(), "RecordedVideos");
        File clip = new File(folder, "clip.mp4");
        File project = new File(folder, "project.json");
        Handler mainThread = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            folder.mkdirs();
            // -shortest ends the endless test pattern with the music; -t caps it at the maximum.
            List<String> arguments = new ArrayList<>(List.of("-y",
                    "-f", "lavfi", "-i", "testsrc=size=360x640:rate=30",
                    "-i", String.valueOf(musicPath),
                    "-map", "0:v", "-map", "1:a", "-shortest"));
            if (maxDuration > 0) {
                arguments.addAll(List.of("-t", String.valueOf(maxDuration / 1000.0)));
            }
            // The clip is always 360x640 at 30 fps, whatever resolution and frame rate the Builder
            // was given.
            arguments.addAll(List.of("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", clip.getAbsolutePath()));
            int returnCode = FFmpeg.execute(arguments.toArray(new String[0]));
            boolean written = false;
            if (returnCode == 0) {
                try (FileOutputStream out = new FileOutputStream(project)) {
                    JSONObject json = new JSONObject();
                    json.put("clip", clip.getAbsolutePath());
                    json.put("music", musicPath);
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    written = true;
                } catch (Exception e) {
                    System.err.println("AlivcSvideoRecordActivity: could not write " + project + ": " + e);
                }
            }
            boolean recorded = written;
            mainThread.post(() -> {
                if (recorded) {
                    Intent intent = new Intent();
                    intent.setClassName(this, VIDEO_PROCESSING);
                    intent.putExtra(KEY_PROJECT_JSON_PATH, project.getAbsolutePath());
                    startActivity(intent);
                    finish();
                } else {
                    recordButton.setEnabled(true);
                    Toast.makeText(this, "Recording failed", Toast.LENGTH_LONG).show();
                }
            });
        }, "AlivcSvideoRecord");
        worker.setDaemon(true);
        worker.start();
    }
}
