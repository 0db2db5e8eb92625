package com.norrarel.india.SearchUserMusicOnline.MusicAdapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaeger.library.StatusBarUtil;
import com.norrarel.india.R;

/**
 * Search results for the text typed in the Search tab: a Sounds tab and a Users tab.
 */
public class OnlineMusic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_music);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));

        // Set before the pager asks for its pages, which read it as their "Key".
        SearchMusicAdapter.searchTitle = getIntent().getStringExtra("text");

        // searchTitle is static, so every page reads the same value until the next search replaces
        // it. A missing "text" extra makes it null.
        TabLayout tabLayout = findViewById(R.id.searchTabLayout);
        ViewPager viewPager = findViewById(R.id.viewPagerSearchMusic);
        // Set the adapter before setupWithViewPager so the Sounds and Users tabs take their titles
        // from it.
        viewPager.setAdapter(new SearchMusicAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }
}
