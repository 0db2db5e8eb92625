/*
 * Binds each row of a list of video models to its own ExoPlayer, the poster's name and picture,
 * and like, comment and share counters backed by Firestore. A row four positions past the last ad
 * row shows a native ad instead, and falls back to its video if the ad fails to load. Row buttons
 * write likes, reports and share counts to Firestore, open the profile and comment screens, and
 * start two download chains on Firebase Storage. One chain watermarks the video with FFmpeg and
 * hands it to a share chooser; the other fetches the video's audio and opens the recorder with it.
 * Players are built in showVideo, paused and resumed by attach and detach, and released on
 * recycling, while context and progressDialog are shared by all rows.
 */
package com.norrarel.india.ui.home.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.india.CommentsView.Comments;
import com.norrarel.india.R;
import com.norrarel.india.UserProfileView.UserProfileView;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import info.androidhive.fontawesome.FontDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are read from videoModelList by adapter position for both video and ad rows. Ads replace a
 * row instead of inserting one, so an ad covers the video at that index until the ad fails to
 * load.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder. Every later method and async callback uses it,
     * and binding always follows holder creation, so it is set before any row is bound or clicked.
     */
    Context context;
    /**
     * Set to the local file the current share downloads into, and read back by that download's
     * success callback to locate the video for watermarking.
     */
    File finalFile;
    private List<VideoModel> videoModelList;
    /**
     * Chooses what onViewRecycled does: when true the holder's player is stopped, released and
     * cleared; when false it is only paused.
     */
    public boolean recyclerView = true;
    /**
     * Passed to setPlayWhenReady each time a row with a player is attached, so attached rows start
     * playing only while this is true.
     */
    public boolean playVideo = false;
    /**
     * Buffer limits in milliseconds for DefaultLoadControl: keep at least 1000 and at most 4000 ms
     * buffered, start playback once 500 ms is buffered, and resume after a stall once 1000 ms is
     * buffered.
     */
    public static final int MIN_BUFFER_DURATION = 1000;
    public static final int MAX_BUFFER_DURATION = 4 * 1000;
    public static final int MIN_PLAYBACK_RESUME_BUFFER = 1000;
    public static final int MIN_PLAYBACK_START_BUFFER = 500;
    /**
     * Spinner for the share and record downloads. showVideo builds a new one on each call, so a
     * running chain shows and dismisses whichever dialog the latest bind created.
     */
    private ProgressDialog progressDialog;

    /**
     * Holder and position of the most recent showVideo call, overwritten on each video bind.
     */
    public VideoViewHolder videoViewHolder;
    int currentPosition = 0;

    public VideoAdapter() {
    }

    public VideoAdapter(List<VideoModel> videoModelList) {
        this.videoModelList = videoModelList;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored here because every other method, including the Firestore and Storage callbacks,
        // needs a Context and has no other source for one.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_holder, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Deletes only the direct children of a folder and keeps the folder itself. File.delete
     * removes only files and empty folders, so a child that is a non-empty folder stays. A
     * location that does not exist does nothing.
     */
    private void deleteDir(String location) {
        File file = new File(location);

        if (file.exists()) {
            String[] paths = file.list();
            for (int i = 0; i < paths.length; i++) {
                File child = new File(file, paths[i]);
                child.delete();
            }
        }
    }

    /**
     * Position of the last row shown as an ad. It starts at 0, so the first ad can only land on
     * position 4.
     */
    int previousPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Only an exact match counts. Binding 0, 1, 2 and onward places ads at 4, 8 and 12; after
        // the ad at 8, binding position 4 again shows its video, because only 12 matches then. If
        // position 4 is never bound, previousPosition stays 0 and no later row becomes an ad.
        if (position == previousPosition + 4) {
            previousPosition = position;
            holder.videoRelativeLayout.setVisibility(View.INVISIBLE);
            holder.adRelativeLayout.setVisibility(View.VISIBLE);

            // Initialization is requested on each ad row with an empty completion callback; the ad
            // load below does not wait for it.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // A loader is built for each ad row and not kept; it asks for one native ad for the
            // row's template view.
            AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                            // The ad arrives asynchronously. By then the holder may have been
                            // rebound to another position, so the ad is set only while the
                            // holder still shows this position.
                            if (holder.getAdapterPosition() == position) {
                                holder.templateView.setNativeAd(unifiedNativeAd);
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            System.out.println("Unable To Load Ad");
                            // If the ad fails to load, the row falls back to the video at the same
                            // position, unless the holder has since been rebound to another one.
                            // Nothing is skipped, so videoModelList must still hold an entry for
                            // every ad row.
                            if (holder.getAdapterPosition() == position) {
                                showVideo(holder, position);
                            }
                        }
                    }).build();
            // The request is asynchronous, so the row stays on the ad layout, possibly empty,
            // until one of the callbacks above runs.
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            showVideo(holder, position);
        }


    }

    private void showVideo(@NonNull VideoViewHolder holder, int position) {
        // The model at the same index is used whether this call came straight from
        // onBindViewHolder or from a failed ad on that row.
        VideoModel videoModel = videoModelList.get(position);
        holder.videoRelativeLayout.setVisibility(View.VISIBLE);
        holder.adRelativeLayout.setVisibility(View.INVISIBLE);

        // The allocator trims its memory on reset and hands out 16-byte segments. A target of -1
        // bytes lets the load control derive the byte target from the track types, and time
        // thresholds take priority over that size target.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
        // Constraints for track selection: a maximum video bitrate of 100 and a maximum frame rate
        // of 60, applied when the source offers more than one video track.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        trackSelector.setParameters(
                trackSelector.buildUponParameters().setMaxVideoBitrate(100).setMaxVideoFrameRate(60));
        // A new player is built on each showVideo call and held by the holder until onViewRecycled
        // releases it.
        holder.player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(new DefaultBandwidthMeter())
                .setLoadControl(loadControl)
                .build();
        currentPosition = position;
        // Read once per bind. The like, unlike, report and comment handlers below all use this
        // user's email as a document id.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        videoViewHolder = holder;
        System.out.println("Video Url Is " + videoModel.videoUrl);
        // The spinner drawable is mutated before tinting so the white filter does not spread to
        // other progress bars sharing its state. The dialog cannot be cancelled, so only the
        // download callbacks close it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        Drawable drawable = new ProgressBar(context).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, android.R.color.white),
                PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        holder.playerView.setPlayer(holder.player);
        // The player is prepared but not started here. Playback begins when onViewAttachedToWindow
        // sets play-when-ready from playVideo, and REPEAT_MODE_ALL loops the single item.
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoModel.videoUrl));
        holder.player.prepare(mediaSource);
        holder.player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // A tap on the video toggles playback, and the play button is shown only while the player
        // is paused.
        holder.relativeLayoutVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.player.isPlaying()) {
                    holder.player.setPlayWhenReady(false);
                    holder.playPauseBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.playPauseBtn.setVisibility(View.INVISIBLE);
                    holder.player.setPlayWhenReady(true);
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadVideoAndShare(videoModel.getTime(), videoModel.getDate(), videoModel.getUserEmail(), holder, videoModel);
            }
        });
        // FILL stretches the view to its bounds, and the scaling mode crops the video to cover it
        // instead of letterboxing.
        holder.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        holder.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Loads the poster's picture and name asynchronously. Both fields must exist in the
        // document, or toString throws inside the callback.
        firestore.collection("UserDetails")
                .document(videoModel.getUserEmail())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Picasso.get().load(Uri.parse(documentSnapshot.get("ProfilePicUrl").toString())).into(holder.userProfile);
                        holder.userName.setText(documentSnapshot.get("UserName").toString());
                    }
                });
        // Starting counters come from the model; updateDocFields replaces them with live values
        // after a like, unlike or share on this row.
        holder.commentsTextView.setText(String.valueOf((int) videoModel.getComments()));
        holder.likeTextView.setText(String.valueOf((int) videoModel.getLike()));
        holder.shareTextView.setText(String.valueOf((int) videoModel.getShare()));
        // An empty or null description hides the view with GONE, and a description shows it again
        // on a recycled holder.
        if (videoModel.getDescription() != null && !videoModel.getDescription().equals("")) {
            holder.aboutVideo.setText(videoModel.getDescription());
            holder.aboutVideo.setVisibility(View.VISIBLE);
        } else {
            holder.aboutVideo.setVisibility(View.GONE);
        }

        // Starts the record chain: downloadAudio, then copyToLocalDir, which opens the recorder
        // with this video's audio.
        holder.makeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Clicked Position Is " + position);
                System.out.println("Public Doc Id Is " + videoModel.getPublicDocId());
                downloadAudio(videoModel.getDate(), videoModel.getTime(), videoModel.getUserEmail(), holder);
            }
        });

        // This reads every liked video of the current user just to flag this one row. The cost
        // grows with the number of likes, and each bind repeats it. getCurrentUser() must not be
        // null here, or user.getEmail() throws. The row starts unliked, as a recycled holder may
        // still show the liked icon of a previous row.
        holder.like.setVisibility(View.VISIBLE);
        holder.liked.setVisibility(View.INVISIBLE);
        firestore.collection("UserLikes")
                .document(user.getEmail())
                .collection("LikedVideos")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                // This only switches to the liked state; the bind above reset it.
                                if (documentSnapshot.get("publicDocId").equals(videoModel.getPublicDocId())) {
                                    holder.like.setVisibility(View.INVISIBLE);
                                    holder.liked.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });

        // Pauses the video and asks for confirmation. Either button resumes playback, so the row
        // never stays paused after the dialog closes.
        holder.reportVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
                FontDrawable reportDrawable = new FontDrawable(context, R.string.fa_exclamation_triangle_solid, true, true);
                reportDrawable.setTextColor(context.getResources().getColor(R.color.red));
                // The report stores the ids, owner, upload date and time, and URL of the video,
                // all taken from the model.
                Map<String, String> data = new HashMap<>();
                data.put("publicDocId", videoModel.getPublicDocId());
                data.put("userDocId", videoModel.getUserDocId());
                data.put("userEmail", videoModel.getUserEmail());
                data.put("date", videoModel.getDate());
                data.put("time", videoModel.getTime());
                data.put("VideoUrl", videoModel.getVideoUrl());
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("Report This Video ? ")
                        .setIcon(reportDrawable)
                        .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                // add creates a document with a generated id, so each confirmed
                                // report adds a new entry. The toast is shown without waiting for
                                // the write to finish.
                                firestore.collection("Reports")
                                        .document(user.getEmail())
                                        .collection("MyReports")
                                        .add(data);
                                holder.player.setPlayWhenReady(true);
                                holder.playPauseBtn.setVisibility(View.INVISIBLE);
                                Toast.makeText(context, "Video Reported Successfully", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        holder.player.setPlayWhenReady(true);
                        holder.playPauseBtn.setVisibility(View.INVISIBLE);
                    }
                }).show();
            }
        });

        // Four writes: the Like counter on the public and owner copies of the video, the owner's
        // total Likes, and a like record for the current user. With merge, an increment on a
        // missing field or document starts it from 0. The record is keyed by publicDocId, so a
        // second like rewrites the same record while the counters still rise by one.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Like", FieldValue.increment(1));
                firestore.collection("PublicVideos")
                        .document(videoModel.getPublicDocId())
                        .set(map, SetOptions.merge());
                firestore.collection("UserVideos")
                        .document(videoModel.getUserEmail())
                        .collection("Videos")
                        .document(videoModel.getUserDocId()).set(map, SetOptions.merge());
                Map<String, Object> ownerLikes = new HashMap<>();
                ownerLikes.put("Likes", FieldValue.increment(1));
                firestore.collection("UserDetails")
                        .document(videoModel.getUserEmail())
                        .set(ownerLikes, SetOptions.merge());
                Map<String, Object> toBeAdded = new HashMap<>();
                toBeAdded.put("publicDocId", videoModel.getPublicDocId());
                toBeAdded.put("userDocId", videoModel.getUserDocId());
                firestore.collection("UserLikes")
                        .document(user.getEmail())
                        .collection("LikedVideos").document(videoModel.getPublicDocId())
                        .set(toBeAdded, SetOptions.merge());
                // The icons switch at once instead of waiting for the writes.
                holder.like.setVisibility(View.INVISIBLE);
                holder.liked.setVisibility(View.VISIBLE);

                // Each call replaces the holder's snapshot listener, which is removed when the
                // holder is recycled.
                updateDocFields(videoModel.getPublicDocId(), holder);
            }
        });

        holder.userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses playback before the profile screen opens; the row resumes only through
                // later attach or tap handling.
                if (holder.player != null) {
                    if (holder.player.isPlaying()) {
                        holder.player.setPlayWhenReady(false);
                        holder.playPauseBtn.setVisibility(View.VISIBLE);
                    }
                }
                Intent intent = new Intent(context, UserProfileView.class);
                intent.putExtra("email", videoModel.getUserEmail());
                context.startActivity(intent);
            }
        });

        holder.liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current count is read first, so the decision below uses the server value
                // rather than the one on screen.
                firestore.collection("PublicVideos")
                        .document(videoModel.getPublicDocId())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // The stored value is turned into text and parsed as a long, then
                                // narrowed to int.
                                int likes = (int) Long.parseLong(documentSnapshot.get("Like").toString());
                                Map<String, Object> map = new HashMap<>();
                                // At zero or below, both Like fields are set to 0, and the like
                                // record and the owner's total stay as they are. Above zero, each
                                // like write is undone: with Like at 3, both copies go to 2, the
                                // record is deleted and the owner's Likes drops by one.
                                if (likes <= 0) {
                                    map.put("Like", 0);
                                    firestore.collection("PublicVideos")
                                            .document(videoModel.getPublicDocId())
                                            .set(map, SetOptions.merge());
                                    firestore.collection("UserVideos")
                                            .document(videoModel.getUserEmail())
                                            .collection("Videos")
                                            .document(videoModel.getUserDocId()).set(map, SetOptions.merge());
                                } else {
                                    map.put("Like", FieldValue.increment(-1));
                                    firestore.collection("PublicVideos")
                                            .document(videoModel.getPublicDocId())
                                            .set(map, SetOptions.merge());
                                    firestore.collection("UserVideos")
                                            .document(videoModel.getUserEmail())
                                            .collection("Videos")
                                            .document(videoModel.getUserDocId()).set(map, SetOptions.merge());
                                    firestore.collection("UserLikes")
                                            .document(user.getEmail())
                                            .collection("LikedVideos").document(videoModel.getPublicDocId())
                                            .delete();
                                    Map<String, Object> ownerLikes = new HashMap<>();
                                    ownerLikes.put("Likes", FieldValue.increment(-1));
                                    firestore.collection("UserDetails")
                                            .document(videoModel.getUserEmail())
                                            .set(ownerLikes, SetOptions.merge());
                                    updateDocFields(videoModel.getPublicDocId(), holder);
                                }
                            }
                        });
                // Runs before the read above completes, so the row shows unliked at once whichever
                // branch is taken later.
                holder.like.setVisibility(View.VISIBLE);
                holder.liked.setVisibility(View.INVISIBLE);
            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user's own details are read to pass their picture to the comment
                // screen; both the read and the ProfilePicUrl field must succeed before the screen
                // opens.
                firestore.collection("UserDetails")
                        .document(user.getEmail())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Playback pauses only after the user's details load. On
                                    // failure nothing happens and the video keeps playing.
                                    holder.player.setPlayWhenReady(false);
                                    DocumentSnapshot documentSnapshot = task.getResult();
                                    // The comment screen gets the public document id as docId,
                                    // which it needs to find the comments of this video.
                                    Intent intent = new Intent(context, Comments.class);
                                    intent.putExtra("docId", videoModel.getPublicDocId());
                                    // The commenter's ProfilePicUrl and email: the current
                                    // user's, from their UserDetails document.
                                    intent.putExtra("profilePicUrl", documentSnapshot.get("ProfilePicUrl").toString());
                                    intent.putExtra("UserEmail", user.getEmail());
                                    v.getContext().startActivity(intent);
                                    if (holder.player != null) {
                                        if (holder.player.isPlaying()) {
                                            holder.player.setPlayWhenReady(false);
                                            holder.playPauseBtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * This listens for live changes to the PublicVideos document and copies Comments, Like and
     * Share into the counters. All three fields must exist, or toString() throws. Errors and
     * missing documents leave the text as it is. The holder's previous listener is removed first.
     */
    public void updateDocFields(String docId, VideoViewHolder holder) {


        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        if (holder.docListener != null) {
            holder.docListener.remove();
        }
        // The registration is kept on the holder so the next call and onViewRecycled can remove
        // it. Firestore delivers the current document at once and then each change, local writes
        // included, so a like shows in the counter right after the tap.
        holder.docListener = firestore.collection("PublicVideos").document(docId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            return;
                        }
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            holder.commentsTextView.setText(documentSnapshot.get("Comments").toString());
                            holder.likeTextView.setText(documentSnapshot.get("Like").toString());
                            holder.shareTextView.setText(documentSnapshot.get("Share").toString());

                        }
                    }
                });
    }

    /**
     * First step of the share chain: download the video, then the watermark, then run FFmpeg, copy
     * and share. The spinner shown here is dismissed by each failure toast path or by the FFmpeg
     * callback. The video is read from UserVideos/email/date/time/Video/video.mp4 in Storage.
     */
    private void downloadVideoAndShare(String time, String date, String email, VideoViewHolder holder, VideoModel model) {
        if (holder.player != null) {
            if (holder.player.isPlaying()) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        progressDialog.show();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference videoRef = storageRef.child("UserVideos").child(email).child(date).child(time).child("Video").child("video.mp4");
        File localFile = null;
        try {

            // Removes the previous FFmpeg output and leaves an empty video.mp4. The folder is made
            // before createNewFile, which fails if the parent is missing. The download goes to
            // downloadVideo.mp4, where localFile ends up pointing.
            localFile = new File(context.getFilesDir(), "ShareVideo/video.mp4");
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile = new File(context.getFilesDir(), "ShareVideo");
            localFile.mkdir();
            localFile = new File(context.getFilesDir(), "ShareVideo/video.mp4");
            localFile.createNewFile();

            localFile = new File(context.getFilesDir(), "ShareVideo/downloadVideo.mp4");
            localFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finalFile = localFile;
        // Only a successful download moves on; its file path becomes the FFmpeg input and
        // video.mp4 the output.
        videoRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                downloadWatermark(finalFile.getAbsolutePath(), context.getFilesDir() + "/ShareVideo/video.mp4", holder, model);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "Video Share Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Second step of the share chain. The logo is read from WaterMark/logo.png in Storage into the
     * same relative path under the app's files folder.
     */
    private void downloadWatermark(String videoUrl, String outputUrl, VideoViewHolder holder, VideoModel model) {
        if (holder.player != null) {
            if (holder.player.isPlaying()) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference audioRef = storageRef.child("WaterMark").child("logo.png");
        File localFile = null;
        localFile = new File(context.getFilesDir(), "WaterMark/logo.png");
        // The folder and file are created only when missing, but the download below runs every
        // time and overwrites the file.
        if (!localFile.exists()) {
            try {
                localFile = new File(context.getFilesDir(), "WaterMark");
                localFile.mkdir();
                localFile = new File(context.getFilesDir(), "WaterMark/logo.png");
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File finalFile = localFile;
        audioRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // The logo's absolute path becomes the second FFmpeg input.
                addWaterMarkAndShare(videoUrl, outputUrl, finalFile.getAbsolutePath(), holder, model);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "Video Share Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Last step of the share chain: FFmpeg writes the watermarked video to outputUrl, and the
     * callback copies it to external storage and shares it.
     */
    private void addWaterMarkAndShare(String videoUrl, String outputUrl, String waterMarkUrl, VideoViewHolder holder, VideoModel model) {
        ExecuteCallback callback = new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // The callback runs whether FFmpeg succeeded or not. The dialog is dismissed at
                // the end in both cases. If the copy throws an IOException, the streams are
                // closed, shareVideo is skipped and a toast says the share failed.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Date date = new Date();
                    SimpleDateFormat myTime = new SimpleDateFormat("hh:mm:ss");
                    String time = myTime.format(date);
                    // The shared copy goes to a fixed video.mp4 in a folder at the root of
                    // external storage, so each share overwrites the previous copy.
                    File file = new File(Environment.getExternalStorageDirectory(), "AcktoVideos/" + "video.mp4");
                    if (!file.exists()) {
                        try {
                            file = new File(Environment.getExternalStorageDirectory(), "AcktoVideos");
                            file.mkdirs();
                            file = new File(Environment.getExternalStorageDirectory(), "AcktoVideos/" + "video.mp4");
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Making dir");
                    }
                    // Copies in 1 KB blocks until read returns -1 at the end of the file.
                    try (InputStream in = new FileInputStream(outputUrl);
                         OutputStream outputStream = new FileOutputStream(
                                Environment.getExternalStorageDirectory() + "/" + "AcktoVideos" + "/" + "video.mp4")) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                        // Ten working folders under the app's files folder are emptied after the
                        // copy, including WaterMark and ShareVideo, so the next share downloads
                        // the logo and video again. DownloadedMusic and MusicForTrim of the record
                        // chain are emptied too.
                        deleteDir(context.getFilesDir() + "/" + "CompressVideo");
                        deleteDir(context.getFilesDir() + "/" + "DownloadedMusic");
                        deleteDir(context.getFilesDir() + "/" + "RecordedVideos");
                        deleteDir(context.getFilesDir() + "/" + "ExtractedAudio");
                        deleteDir(context.getFilesDir() + "/" + "MusicForTrim");
                        deleteDir(context.getFilesDir() + "/" + "SelectedVideo");
                        deleteDir(context.getFilesDir() + "/" + "TrimAudio");
                        deleteDir(context.getFilesDir() + "/" + "Videos");
                        deleteDir(context.getFilesDir() + "/" + "WaterMark");
                        deleteDir(context.getFilesDir() + "/" + "ShareVideo");
                        in.close();
                        outputStream.close();
                        // The path handed over is the external copy, not the internal FFmpeg
                        // output that was just cleared.
                        shareVideo(Environment.getExternalStorageDirectory() + "/" + "AcktoVideos" + "/" + "video.mp4", holder, model);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Video Share Failed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // FAILURE
                    Toast.makeText(context, "Video Share Failed", Toast.LENGTH_LONG).show();
                }
                // Runs on both the success and failure paths, so the spinner opened in
                // downloadVideoAndShare always closes once FFmpeg finishes.
                progressDialog.dismiss();
            }
        };
        // -y overwrites the output. Input 0 is the video and input 1 the logo; overlay=15:25
        // places the logo's top-left corner 15 px from the left and 25 px from the top of each
        // frame. -r 25 sets 25 fps output, yuv420p fixes the pixel format, and -c:a copy passes
        // the audio through. Paths are joined with spaces, so they must contain none.
        FFmpeg.executeAsync(" -y -i " + videoUrl + " -i " + waterMarkUrl + " -r 25 -f mp4 -q:v 0 " +
                "-filter_complex '[0:v][1:v] overlay=15:25' -preset ultrafast -pix_fmt yuv420p -c:a copy "
                + outputUrl, callback);
    }

    /**
     * Opens a share chooser with the watermarked video and a text line, then counts the share and
     * refreshes the row's counters.
     */
    private void shareVideo(String path, VideoViewHolder holder, VideoModel model) {
        String url = "https://play.google.com/store/apps/details?id=com.norrarel.india";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Download The Made In India Ackto App Now & Create Amazing Videos \n App Link : - " + url);
        // The stream is a content Uri from the app's FileProvider, so the read-permission grant
        // lets the receiving app open it.
        intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.norrarel.india.fileprovider", new File(path)));
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "send"));

        // The count goes up once the chooser opens, since startActivity returns at once, whether
        // or not the user goes on to send the video.
        Map<String, Object> map = new HashMap<>();
        map.put("Share", FieldValue.increment(1));
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("PublicVideos")
                .document(model.getPublicDocId())
                .set(map, SetOptions.merge());
        firestore.collection("UserVideos")
                .document(model.getUserEmail())
                .collection("Videos")
                .document(model.getUserDocId()).set(map, SetOptions.merge());

        updateDocFields(model.getPublicDocId(), holder);
    }

    /**
     * First step of the record chain. The audio is read from
     * UserVideos/email/date/time/Video/audio.mp3 in Storage, and the spinner is dismissed by a
     * failure path or by copyToLocalDir.
     */
    private void downloadAudio(String date, String time, String email, VideoViewHolder holder) {
        if (holder.player != null) {
            if (holder.player.isPlaying()) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        progressDialog.show();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference audioRef = storageRef.child("UserVideos").child(email).child(date).child(time).child("Video").child("audio.mp3");
        File localFile = null;
        try {
            // The fixed audio.mp3 is removed, but the download goes into a temp file with a
            // generated name that starts with audio and ends in .mp3. Earlier temp files stay
            // until a completed share empties DownloadedMusic.
            localFile = new File(context.getFilesDir(), "DownloadedMusic/audio.mp3");
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile = new File(context.getFilesDir(), "DownloadedMusic");
            localFile.mkdir();
            localFile = File.createTempFile("audio", ".mp3", localFile.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        File finalFile = localFile;
        audioRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // MediaPlayer.create returns null when the file cannot be opened. The player is
                // only read for its duration in milliseconds, which becomes the recording's
                // maximum length, and is then released.
                MediaPlayer player = MediaPlayer.create(context, Uri.parse(finalFile.getAbsolutePath()));
                if (player == null) {
                    Toast.makeText(context, "Music Download Failed", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }
                int duration = player.getDuration();
                player.release();
                copyToLocalDir(finalFile.getAbsolutePath(), duration, holder);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "Music Download Failed", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Copies the downloaded audio to the fixed MusicForTrim/audio.mp3 that the recorder is given,
     * then opens the recorder. Copy errors are only printed, and the recorder still starts with
     * that path.
     */
    private void copyToLocalDir(String path, int duration, VideoViewHolder holder) {
        if (holder.player != null) {
            if (holder.player.isPlaying()) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        // Any earlier copy is deleted, so the folder and an empty file are recreated before the
        // stream writes into it.
        File file = new File(context.getFilesDir(), "MusicForTrim/audio.mp3");
        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file = new File(context.getFilesDir(), "MusicForTrim");
                file.mkdirs();
                file = new File(context.getFilesDir(), "MusicForTrim/audio.mp3");
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }
        try (InputStream in = new FileInputStream(path);
             OutputStream outputStream = new FileOutputStream(
                    context.getFilesDir() + "/" + "MusicForTrim" + "/" + "audio.mp3")) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            in.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Dismissed here and again below; dismissing a dialog that is already closed has no
        // effect.
        progressDialog.dismiss();

        // The recording is capped at the audio length and must last at least 3000 ms, or the
        // whole clip when the audio is shorter.
        AlivcRecordInputParam inputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(duration)
                .setMinDuration(Math.min(3000, duration))
                .setFrame(30)
                .setVideoQuality(VideoQuality.HD)
                .setGop(30)
                .setSvideoRace(false)
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .setIsUseFlip(false)
                .setVideoRenderingMode(RenderingMode.FaceUnity)
                .build();

        // The music bean tells the recorder which track to play and how long it is. With a 15000
        // ms track, the recorder gets a maximum of 15000 ms and a minimum of 3000 ms; with a 2000
        // ms track, both limits are 2000 ms. Frame rate 30 with GOP 30 puts one key frame in every
        // 30 frames, about one per second.
        MusicFileBean bean = new MusicFileBean();
        bean.setPath(context.getFilesDir() + "/" + "MusicForTrim" + "/" + "audio.mp3");
        bean.setDuration(duration);

        progressDialog.dismiss();
        if (holder.player != null) {
            if (holder.player.isPlaying()) {
                holder.player.setPlayWhenReady(false);
                holder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        // The player was paused just above, so the row stays silent while the recorder is on
        // screen.
        AlivcSvideoRecordActivity.startRecord(context, inputParam, bean);
    }

    /**
     * Rows with no player, such as ad rows whose ad loaded, return early and never call super. For
     * the others, playback follows playVideo and the play button is hidden.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        if (holder.player == null) {
            return;
        }
        holder.player.setPlayWhenReady(playVideo);
        holder.playPauseBtn.setVisibility(View.INVISIBLE);
        System.out.println("Attached");
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        // Pauses playback as soon as the row leaves the window; the player is kept, so reattaching
        // resumes it from where it stopped.
        if (holder.player == null) {
            return;
        }
        holder.player.setPlayWhenReady(false);
        System.out.println("DeAttached");
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Builds a progressive source over HTTP with a user agent built from the context and an app
     * tag, so videoUrl must be an http or https link to a single media file.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "Ackto"));
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(uri);
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        // The counters' live listener belongs to the old row.
        if (holder.docListener != null) {
            holder.docListener.remove();
            holder.docListener = null;
        }
        // With recyclerView true, the player is stopped, released and set to null, so
        // onViewAttachedToWindow skips the holder until showVideo builds a new one. Otherwise the
        // player is only paused and kept.
        if (recyclerView) {
            if (holder.player != null) {
                if (holder.player.isPlaying()) {
                    holder.player.stop(true);
                }
                holder.player.release();
                holder.player = null;
            }
            super.onViewRecycled(holder);
        } else {
            holder.player.setPlayWhenReady(false);
        }
    }

    @Override
    public int getItemCount() {
        // One row per model, ad rows included, since an ad replaces a row instead of adding one.
        return videoModelList.size();
    }

    /**
     * Holds the views of one row, the layouts for the video and ad modes, and the player and
     * counter listener owned by the row.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout videoRelativeLayout, adRelativeLayout;
        public TemplateView templateView;
        private TextView userName, aboutVideo;
        private ImageView reportVideo;
        private RelativeLayout relativeLayoutVideoView;
        /**
         * like and liked are two icons in the same place; the adapter shows exactly one of them to
         * mark whether the current user has liked the video.
         */
        private ImageView userProfile, like, share, comment, makeVideo, liked;
        public ImageView playPauseBtn;
        private TextView likeTextView, shareTextView, commentsTextView;
        public SimpleExoPlayer player;
        public PlayerView playerView;
        /**
         * Live counter listener set by updateDocFields, removed on the next call or when the
         * holder is recycled.
         */
        private ListenerRegistration docListener;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoRelativeLayout = itemView.findViewById(R.id.relativeLayoutHomePage);
            adRelativeLayout = itemView.findViewById(R.id.relativeLayoutAdMob);
            templateView = itemView.findViewById(R.id.nativeAdHomePage);
            userName = itemView.findViewById(R.id.homeUserName);
            aboutVideo = itemView.findViewById(R.id.homeAboutVideo);
            reportVideo = itemView.findViewById(R.id.reportVideo);
            playerView = itemView.findViewById(R.id.video_view);
            relativeLayoutVideoView = itemView.findViewById(R.id.relativeLayoutVideoView);
            userProfile = itemView.findViewById(R.id.userProfilePicHomePage);
            like = itemView.findViewById(R.id.dislikeHomePage);
            share = itemView.findViewById(R.id.shareHomePage);
            comment = itemView.findViewById(R.id.commentsHomePage);
            makeVideo = itemView.findViewById(R.id.videoHomePage);
            playPauseBtn = itemView.findViewById(R.id.playPauseBtnHomePage);
            liked = itemView.findViewById(R.id.likedHomePage);
            likeTextView = itemView.findViewById(R.id.likesTextView);
            shareTextView = itemView.findViewById(R.id.shareTextView);
            commentsTextView = itemView.findViewById(R.id.commentTextView);

            // The play button starts visible, and onViewAttachedToWindow hides it once the row's
            // player is told whether to play.
            playPauseBtn.setVisibility(View.VISIBLE);
        }
    }
}
