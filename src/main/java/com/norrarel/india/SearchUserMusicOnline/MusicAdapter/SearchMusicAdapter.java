/*
 * Two-tab pager for a search screen. Position 0 is "Sounds" and makes a SoundsFragment; every
 * other position makes a UsersFragment. Each fragment gets the current searchTitle as its "Key"
 * argument. FragmentPagerAdapter calls getItem only for a page it has not made yet, so searchTitle
 * must be set before the pager first builds its pages.
 */
package com.norrarel.india.SearchUserMusicOnline.MusicAdapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norrarel.india.SearchUserMusicOnline.Fragments.SoundsFragment;
import com.norrarel.india.SearchUserMusicOnline.Fragments.UsersFragment;

public class SearchMusicAdapter extends FragmentPagerAdapter {

    public SearchMusicAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Static and package-private, so every instance shares one value, and classes in this package
     * set it.
     */
    static String searchTitle;

    @NonNull
    @Override
    public Fragment getItem(int position) {

        if(position==0){

            Fragment fragment=new SoundsFragment();
            Bundle bundle=new Bundle();
            bundle.putString("Key",searchTitle);
            fragment.setArguments(bundle);
            return fragment;

        }else{

            Fragment fragment=new UsersFragment();
            Bundle bundle=new Bundle();
            bundle.putString("Key",searchTitle);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    @Override
    public int getCount() {
        // Must match getItem and getPageTitle, which treat every position other than 0 as the
        // Users tab.
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        if(position==0){
            return "Sounds";
        }
        return "Users";
    }
}
