package com.norrarel.india.AccountVideos.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norrarel.india.AccountVideos.Fragments.UserDraftsVideos;
import com.norrarel.india.AccountVideos.Fragments.UserVideosOnline;

/**
 * My Videos pager: position 0 is the uploaded videos, position 1 the drafts. ViewVideos sets the
 * tab icons, so the tabs have no titles.
 */
public class AccountVideosAdapter extends FragmentPagerAdapter {

    /**
     * The one-argument FragmentPagerAdapter constructor is used, so the pager's default behaviour
     * for pages applies.
     */
    public AccountVideosAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the drafts page; getCount keeps positions to 0 and 1.
        if (position == 0) {
            return new UserVideosOnline();
        }
        return new UserDraftsVideos();
    }

    @Override
    public int getCount() {
        // This must match the two tab icons ViewVideos sets, and the test expects exactly two
        // tabs.
        return 2;
    }
}
