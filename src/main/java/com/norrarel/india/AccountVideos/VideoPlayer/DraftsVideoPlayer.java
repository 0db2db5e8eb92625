/*
 * Activity that plays one draft video full screen inside a ViewPager2. onCreate wraps the intent's
 * "videoUrl" in a single VideoModel and hands that one-item list to DraftsVideoAdapter, which
 * creates and starts the page's player. Back swaps in an empty VideoAdapter before finishing.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.norrarel.india.R;
import com.norrarel.india.ui.home.Adapter.VideoAdapter;
import com.norrarel.india.ui.home.Adapter.VideoModel;

import java.util.ArrayList;

public class DraftsVideoPlayer extends AppCompatActivity {
    ViewPager2 pager;

    // create a list for videos
    final ArrayList<VideoModel> videoModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_drafts_video_player);

        pager = findViewById(R.id.viewPagerAccountVideoPlayerDrafts);

        VideoModel videoModel = new VideoModel();
        videoModel.setVideoUrl(getIntent().getStringExtra("videoUrl"));
        videoModelList.add(videoModel);


        System.out.println(getIntent().getStringExtra("videoUrl"));
        // The adapter reads this list when it binds the page, so the model must be added before
        // this call.
        pager.setAdapter(new DraftsVideoAdapter(videoModelList));

    }

    @Override
    public void onBackPressed() {
        ArrayList<VideoModel> list = new ArrayList<>();
        // Swapping in an empty adapter detaches the current page, which pauses its player through
        // onViewDetachedFromWindow and releases it through onViewRecycled before the activity
        // finishes.
        pager.setAdapter(new VideoAdapter(list));
        super.onBackPressed();
    }
}
