/*
 * Turns a video project, given as a JSON path in the launching intent, into one fixed MP4 in app
 * storage, and shows progress while it works. onCreate gets the shared composer from
 * ComposeFactory, initializes it, prepares the output file and starts compose with mCallback. The
 * callback handles three outcomes: progress updates a label, an error shows a toast and closes the
 * screen, and completion hides the labels, releases the composer and opens VideoUpload with the
 * file path. mCompose is shared by onDestroy and the completion path, and whichever of them runs
 * first releases it.
 */
package com.norrarel.india.VideoCreation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrarel.india.R;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.IOException;

public class VideoProcessing extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the path of the project JSON that compose
     * reads.
     */
    public static final String KEY_PARAM_CONFIG = "project_json_path";
    TextView creatingVideo;
    TextView percentTextView;
    String mOutputPath;
    private AliyunIVodCompose mCompose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creation);

        Window window = getWindow();
        StatusBarUtil.setColor(VideoProcessing.this, getResources().getColor(R.color.red));
        // setStatusBarColor exists only from Lollipop onward, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
        creatingVideo = findViewById(R.id.creatingVideoTextView);
        getSupportActionBar().setTitle("Creating Video");

        percentTextView = findViewById(R.id.percentTextView);

        String projectJsonPath = getIntent().getStringExtra(KEY_PARAM_CONFIG);
        System.out.println("Config Is " + projectJsonPath);
        mCompose = ComposeFactory.INSTANCE.getAliyunVodCompose();
        mCompose.init(getApplicationContext());
        // The output name is fixed, so each run replaces the previous video. Any existing file is
        // deleted and an empty one is created. If createNewFile throws, for example because the
        // Videos folder is absent, the stack trace is printed and compose still starts.
        mOutputPath = getFilesDir() + "/Videos/FinalVideo.mp4";
        File outputFile = new File(mOutputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A nonzero return means compose did not start, so the user sees a toast and the activity
        // closes without waiting for any callback.
        int ret = mCompose.compose(projectJsonPath, mOutputPath, mCallback);
        if (ret != 0) {
            Toast.makeText(VideoProcessing.this, "Video Creation Failed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while composing releases the composer, so it no longer holds this activity's callback.
        if (mCompose != null) {
            mCompose.release();
            mCompose = null;
        }
    }

    /**
     * Callback given to compose; each method uses runOnUiThread before it touches views or calls
     * finish.
     */
    private final AliyunIComposeCallBack mCallback = new AliyunIComposeCallBack() {
        @Override
        public void onComposeError(int errorCode) {
            System.out.println("ComPose Error");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoProcessing.this, "Video Creation Failed", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }

        @Override
        public void onComposeProgress(final int percent) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Puts the raw percent number into creatingVideo, so a percent of 42 becomes
                    // the text "42".
                    creatingVideo.setText(String.valueOf(percent));
                    System.out.println("Running");
                }
            });
        }

        @Override
        public void onComposeCompleted() {

            // The callback may arrive off the main thread, so the view changes and the release run
            // inside runOnUiThread; the navigation below runs on the callback's thread.
            System.out.println("New Out Put Path " + mOutputPath);
            System.out.println("ComPose Complete");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    creatingVideo.setVisibility(View.INVISIBLE);
                    percentTextView.setVisibility(View.INVISIBLE);
                    // Both this runnable and onDestroy run on the main thread, so whichever comes
                    // first releases and clears mCompose, and the other skips the release.
                    if (mCompose != null) {
                        mCompose.release();
                        System.out.println("Release Composer");
                        mCompose = null;
                    }
                }
            });

            // Passes the finished file's path to VideoUpload under the "videoPath" extra, then
            // finish removes this screen from the back stack.
            Intent i = new Intent(VideoProcessing.this, VideoUpload.class);
            i.putExtra("videoPath", mOutputPath);
            startActivity(i);
            finish();
        }
    };
}
