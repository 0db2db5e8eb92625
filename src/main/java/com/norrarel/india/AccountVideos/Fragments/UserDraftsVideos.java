/*
 * Lists the files saved in the app's private DraftsVideo folder as a grid of draft videos.
 * onCreateView inflates the layout, keeps the GridView, and fills it straight away through
 * getUserVideos. That method wraps each file's absolute path in an AccountVideosBean and hands the
 * list to DraftsVideoHolder.
 */
package com.norrarel.india.AccountVideos.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideosBean;
import com.norrarel.india.AccountVideos.VideoPlayer.DraftsVideoHolder;
import com.norrarel.india.R;

import java.io.File;
import java.util.ArrayList;

public class UserDraftsVideos extends Fragment {
    private GridView gridView;
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_drafts_videos, container, false);
        gridView = view.findViewById(R.id.grid_View_Account_Videos_Drafts);
        getUserVideos();
        return view;
    }

    private void getUserVideos() {
        // If the folder does not exist yet, the list stays empty and the grid still gets an
        // adapter, with no cells.
        File file = new File(getContext().getFilesDir() + "/DraftsVideo");
        ArrayList<AccountVideosBean> list = new ArrayList<>();
        if (file.exists()){
            String videoArray[] = file.list();
            // Only the path is set on each bean, so ids, thumbnail and counters keep their
            // defaults. The order is whatever File.list returns, which has no fixed sorting.
            for (int i = 0; i < videoArray.length; i++) {
                File videoFile = new File(file, videoArray[i]);
                AccountVideosBean bean = new AccountVideosBean();
                bean.setVideoUrl(videoFile.getAbsolutePath());
                list.add(bean);
            }
        }

        DraftsVideoHolder adapter = new DraftsVideoHolder(getContext(),R.layout.account_videos_holder,list);
        gridView.setAdapter(adapter);
    }
}
