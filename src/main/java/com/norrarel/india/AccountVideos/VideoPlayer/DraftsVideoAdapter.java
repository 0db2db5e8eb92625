/*
 * RecyclerView adapter that gives each page its own ExoPlayer, looping the videoUrl of one
 * VideoModel from the default data source. The player follows the holder's lifecycle: it is
 * created in onBindViewHolder (releasing any earlier one), started on attach, paused on detach,
 * and released and cleared on recycle. The context field is captured in onCreateViewHolder and
 * reused by binding and buildMediaSource, so a holder must be created before any bind.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.india.R;
import com.norrarel.india.ui.home.Adapter.VideoModel;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class DraftsVideoAdapter extends RecyclerView.Adapter<DraftsVideoAdapter.VideoViewHolder> {

    /**
     * The caller's list is kept as given. Its size is the page count, and positions index into it
     * directly.
     */
    private List<VideoModel> videoModelList;
    Handler handler = new Handler();
    Runnable runnable;
    Context context;

    public DraftsVideoAdapter() {
    }

    DraftsVideoAdapter(List<VideoModel> videoModelList){
        this.videoModelList = videoModelList;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here because binding and buildMediaSource have no parent to take it from.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.video_holder,parent,false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Limits track selection to standard-definition video sizes for every page's player.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                .setMaxVideoSizeSd();

        trackSelector.setParameters(parameters);

        // Every bind makes a new player, so the holder's previous one is released first.
        if (holder.player != null) {
            holder.player.release();
        }
        holder.player = new SimpleExoPlayer.Builder(context).
                setTrackSelector(trackSelector).build();

        holder.playerView.setPlayer(holder.player);
        // Each model's videoUrl must be set; DraftsVideoPlayer fills it from the intent.
        Uri uri = Uri.parse(videoModelList.get(position).videoUrl);
        MediaSource mediaSource = buildMediaSource(uri);
        holder.player.prepare(mediaSource);
        holder.player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // The listener reads holder.player when tapped, so it always acts on the player from the
        // latest bind.
        holder.relativeLayoutVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.player.isPlaying()){
                    holder.player.setPlayWhenReady(false);
                }else{
                    holder.player.setPlayWhenReady(true);
                }
            }
        });

        holder.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        holder.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

    }

    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
            // Depends on the player created in onBindViewHolder. Attaching a page starts its video
            // from wherever it stopped.
            holder.player.setPlayWhenReady(true);
            System.out.println("Attached");
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        // Pausing on detach keeps off-screen pages silent while their loaded media stays ready for
        // a later attach.
        holder.player.setPlayWhenReady(false);
        System.out.println("DeAttached");
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        // Cleared after release, so the next bind's null check does not release the same player
        // twice.
        holder.player.release();
        holder.player = null;
        super.onViewRecycled(holder);
    }

    private MediaSource buildMediaSource(Uri uri){
        // The default data source reads local file paths as well as network URLs.
        String userAgent = Util.getUserAgent(context,"ExoPlayerInfo");


        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,userAgent);
        return new
                ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(new DefaultExtractorsFactory())
                .createMediaSource(uri);
    }

    @Override
    public int getItemCount() {
        return videoModelList.size();
    }

    /**
     * Holds the page's views and the player that the adapter creates, swaps and releases.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder{

        PlayerView playerView;
        SimpleExoPlayer player;
        RelativeLayout relativeLayoutVideoView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.video_view);
            relativeLayoutVideoView = itemView.findViewById(R.id.relativeLayoutVideoView);
        }

    }
}
