/*
 * Sets up a screen with a red status bar, the action bar title "My Videos", and a ViewPager whose
 * pages come from AccountVideosAdapter and are linked to a TabLayout. onCreate sets the content
 * view before calling setViewPager, because setViewPager looks up both views by id. The tab icons
 * are set in a Runnable posted to the TabLayout, which runs after setupWithViewPager has made one
 * tab per adapter page. The first tab gets a film icon and every later tab an eye-slash icon.
 */
package com.norrarel.india.AccountVideos.ViewVideos;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norrarel.india.AccountVideos.Adapter.AccountVideosAdapter;
import com.norrarel.india.R;
import com.google.android.material.tabs.TabLayout;
import com.jaeger.library.StatusBarUtil;

import info.androidhive.fontawesome.FontDrawable;

public class ViewVideos extends AppCompatActivity {
     private TabLayout tabLayout;
    private ViewPager  viewPager;
    private AccountVideosAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_videos);

        Window window=getWindow();
        StatusBarUtil.hideFakeStatusBarView(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.red));
        // setStatusBarColor only exists from API 21, so older devices rely on the StatusBarUtil
        // call above.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }

        getSupportActionBar().setTitle("My Videos");


        setViewPager();


    }

    private void setViewPager()
    {
        tabLayout=findViewById(R.id.userVideosTabLayout);
        viewPager=findViewById(R.id.viewPagerUserVideos);
        adapter =new AccountVideosAdapter(getSupportFragmentManager());
        // A limit of 100 keeps up to 100 pages on each side of the current one alive, so the
        // fragments are not torn down and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setAdapter(adapter);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager, true);
                // The loop runs over however many tabs setupWithViewPager created, so the icon
                // rule holds whatever page count the adapter reports.
                for (int i=0;i<tabLayout.getTabCount();i++)
                {
                    if (i==0)
                    {
                        FontDrawable iconDrawable = new FontDrawable(getApplicationContext(), R.string.fa_film_solid, true, true);
                        iconDrawable.setTextSize(22);
                        tabLayout.getTabAt(i).setIcon(iconDrawable);
                    }else
                    {
                        FontDrawable iconDrawable = new FontDrawable(getApplicationContext(), R.string.fa_eye_slash_solid, true, true);
                        iconDrawable.setTextSize(22);
                        tabLayout.getTabAt(i).setIcon(iconDrawable);
                    }

                }

            }
        });
    }
}
