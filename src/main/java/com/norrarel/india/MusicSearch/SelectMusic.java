/*
 * Shows a tabbed pager of music sources. The pager gets its pages from ViewPageAdapter, and the
 * tab strip takes its tabs from that pager.
 */
package com.norrarel.india.MusicSearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaeger.library.StatusBarUtil;
import com.norrarel.india.MusicSearch.Adapter.ViewPageAdapter;
import com.norrarel.india.R;

/**
 * Music picker of the Create tab: the Online Music and Sd Card lists in two tabs.
 */
public class SelectMusic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));

        TabLayout tabLayout = findViewById(R.id.musicTabLayout);
        ViewPager viewPager = findViewById(R.id.viewPagerMusic);
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));
        // Called after setAdapter, so the tabs are built from the adapter's pages, take its page
        // titles, and move with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }
}
