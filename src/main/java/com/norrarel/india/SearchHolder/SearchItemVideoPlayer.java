/*
 * Full-screen player for one video chosen from search results. It reads the Parcelable VideoModel
 * from the "list" extra, wraps it in a one-item list and shows it in a ViewPager2 through
 * VideoAdapter. On back, the pager gets an adapter with an empty list before the activity
 * finishes.
 */
package com.norrarel.india.SearchHolder;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.norrarel.india.R;
import com.norrarel.india.ui.home.Adapter.VideoAdapter;
import com.norrarel.india.ui.home.Adapter.VideoModel;

import java.util.ArrayList;

public class SearchItemVideoPlayer extends AppCompatActivity {

    private ViewPager2 viewPager;
    public ArrayList<VideoModel> models=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item_video_player);

        // If the extra is missing, this is null and the list holds one null item.
        final VideoModel model=getIntent().getParcelableExtra("list");
        models.add(model);

        Window window=getWindow();
        getSupportActionBar().hide();
        // Together with the transparent status bar colour, these flags let the layout draw under
        // the status bar, edge to edge.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));

        viewPager=findViewById(R.id.viewPagerSearch);
        final VideoAdapter adapter=new VideoAdapter(models);

        viewPager.setAdapter(adapter);





    }

    @Override
    public void onBackPressed() {
        ArrayList<VideoModel> models=new ArrayList<>();

        // The empty adapter takes the page that was showing out of the pager before the activity
        // closes.
        viewPager.setAdapter(new VideoAdapter(models));

        super.onBackPressed();
    }
}
