/*
 * Supplies a two-page pager: position 0 gets an OnlineMusicFragment titled "Online Music", and
 * every other position gets a LocalMusicFragment titled "Sd Card".
 */
package com.norrarel.india.MusicSearch.Adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norrarel.india.MusicSearch.LocalMusicFragment;
import com.norrarel.india.MusicSearch.OnlineMusicFragment;

public class ViewPageAdapter extends FragmentPagerAdapter {
    public ViewPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Both fragments are built on every call and only one is returned; FragmentPagerAdapter
        // calls getItem only when it holds no fragment for that position.
        OnlineMusicFragment onlineMusicFragment = new OnlineMusicFragment();
        LocalMusicFragment localMusicFragment = new LocalMusicFragment();

        if(position==0){
            return onlineMusicFragment;
        } else {
            return localMusicFragment;
        }
    }

    @Override
    public int getCount() {
        // Two pages, matching getItem and getPageTitle, which treat any position but 0 as the
        // local page.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(position==0){
            return "Online Music";
        } else {
            return "Sd Card";
        }
    }


}
