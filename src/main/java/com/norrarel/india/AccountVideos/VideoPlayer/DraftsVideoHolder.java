/*
 * Grid adapter for draft videos. Each cell is a VideoView pointed at a local file path and moved 5
 * ms in without being started. Tapping a cell opens AccountVideoPlayer with from set to "drafts",
 * so the file is read through the default data source.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.norrarel.india.R;

import java.util.ArrayList;

public class DraftsVideoHolder extends ArrayAdapter<AccountVideosBean> {
    /**
     * Shared by every getView call, so it is valid only while one cell is being bound.
     */
    private Holder holder;
    public DraftsVideoHolder(@NonNull Context context, int resource, ArrayList<AccountVideosBean> list) {
        super(context, resource,list);
    }
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AccountVideosBean bean = getItem(position);
        if (convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drafts_video_holder,parent,false);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }


        holder.relativeLayout = convertView.findViewById(R.id.relativeLayoutVideoViewDrafts);
        holder.videoView = convertView.findViewById(R.id.videoViewDrafts);


        // The path is the absolute file path that UserDraftsVideos stored in the bean.
        holder.videoView.setVideoPath(bean.getVideoUrl());
        // seekTo takes milliseconds. The view is never started here, so the cell stays still at
        // that point.
        holder.videoView.seekTo( 5 );

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountVideoPlayer.class);
                intent.putExtra("videoUrl",bean.getVideoUrl());
                intent.putExtra("from","drafts");
                // No NEW_TASK flag is added here, so this start needs the adapter's context to be
                // an Activity.
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    public static class Holder{
        private RelativeLayout relativeLayout;
        private VideoView videoView;
    }
}
