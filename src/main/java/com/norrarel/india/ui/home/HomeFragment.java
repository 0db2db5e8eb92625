/*
 * Builds a full-screen video feed in random order. Each time the view is created, it empties the
 * app's working folders and the cache, makes the status bar transparent, and asks Firestore for up
 * to 200 PublicVideos documents. That query completes after onCreateView returns. Its callback
 * fills the shared list, builds the VideoAdapter and sets adapterGotValue, which onPause and
 * onResume check before touching the adapter. Page callbacks start playback once per view through
 * the two counters.
 */
package com.norrarel.india.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.norrarel.india.R;
import com.norrarel.india.ui.home.Adapter.VideoAdapter;
import com.norrarel.india.ui.home.Adapter.VideoModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Shows a vertical feed of public videos in a ViewPager2, filled from Firestore, and clears the
 * app's working folders each time its view is created.
 */
public class HomeFragment extends Fragment {

    /**
     * Shared by the query callback and the offscreen-limit check. It is cleared before each
     * refill, so a later successful query replaces the items rather than appending to them.
     */
    final ArrayList<VideoModel> videoModelList = new ArrayList<>();
    /**
     * The pager of this fragment's current view.
     */
    public ViewPager2 pager;
    public VideoAdapter adapter;

    int pos;
    Window window;

    /**
     * Counters that let the page callbacks below act only on their first call; both start at 1,
     * again with each new view, and are bumped to 2.
     */
    int selectCount = 1;
    int scrollCount = 1;

    /**
     * Becomes true only after a successful query has set the adapter, and is never reset to false.
     */
    boolean adapterGotValue = false;

    /**
     * Deletes depth-first: every child recursively, then the folder itself, so a folder is removed
     * only once it is empty. It returns false at the first entry that fails, leaving later
     * siblings in place, and also for null. Example: cache/a/b.txt deletes b.txt, then a, then
     * cache.
     */
    public static boolean deleteCacheDir(File dir) {
        // To delete Cache directory
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteCacheDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Removes only the direct children of each folder and keeps the folder itself. A child
        // folder that still holds files stays, because File.delete does not remove a non-empty
        // folder.
        deleteDir(getContext().getFilesDir() + "/CompressVideo");
        deleteDir(getContext().getFilesDir() + "/DownloadedMusic");
        deleteDir(getContext().getFilesDir() + "/RecordedVideos");
        deleteDir(getContext().getFilesDir() + "/ExtractedAudio");
        deleteDir(getContext().getFilesDir() + "/MusicForTrim");
        deleteDir(getContext().getFilesDir() + "/SelectedVideo");
        deleteDir(getContext().getFilesDir() + "/TrimAudio");
        deleteDir(getContext().getFilesDir() + "/Videos");
        deleteDir(getContext().getFilesDir() + "/WaterMark");
        deleteDir(getContext().getFilesDir() + "/ShareVideo");

        // Unlike the calls above, this also removes the cache folder itself, and its result is
        // ignored.
        deleteCacheDir(getContext().getCacheDir());

        window = getActivity().getWindow();
        // Drawing system bar backgrounds is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));

        //IDs
        pager = view.findViewById(R.id.viewPager);

        // The listener runs on the main thread once the query finishes; on failure the pager gets
        // no adapter.
        FirebaseFirestore.getInstance().collection("PublicVideos")
                .limit(200)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    videoModelList.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {

                        VideoModel model = new VideoModel();

                        // Each document must carry all twelve fields read here, and Comments, Like
                        // and Share must read as whole numbers for Long.parseLong.
                        model.setComments(Long.parseLong(document.get("Comments").toString()));
                        model.setDescription(document.get("Desc").toString());
                        model.setLike(Long.parseLong(document.get("Like").toString()));
                        model.setShare(Long.parseLong(document.get("Share").toString()));
                        model.setThumbNailUrl(document.get("Thumbnail").toString());
                        model.setUserEmail(document.get("UserEmail").toString());
                        model.setVideoUrl(document.get("VideoUrl").toString());
                        model.setAudioUrl(document.get("audioUrl").toString());
                        model.setDate(document.get("date").toString());
                        model.setPublicDocId(document.get("publicDocId").toString());
                        model.setTime(document.get("time").toString());
                        model.setUserDocId(document.get("userDocId").toString());

                        videoModelList.add(model);
                    }

                    // Randomizes the order, so each new view shows the feed differently.
                    Collections.shuffle(videoModelList, new Random());
                    Collections.shuffle(videoModelList, new Random());
                    Collections.shuffle(videoModelList, new Random());
                    adapter = new VideoAdapter(videoModelList);
                    pager.setAdapter(adapter);
                    adapterGotValue = true;
                }
            }
        });

        // setOffscreenPageLimit rejects zero, hence the size check. Because this view's query has
        // not completed yet, the list holds only what an earlier query left. Example: 30 earlier
        // videos give a limit of 30 pages on each side.
        if (videoModelList.size() > 0) {
            pager.setOffscreenPageLimit(videoModelList.size());
        }

        // Reset so that the first scroll and the first selection of this new view each act once.
        selectCount = 1;
        scrollCount = 1;
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                System.out.println("Scrolled");
                // Only the first scroll event sets the adapter's playVideo flag; later ones just
                // log.
                if (scrollCount == 1) {
                    adapter.playVideo = true;
                    scrollCount++;
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On the first selection only, starts the player of the adapter's current holder.
                if (selectCount == 1) {
                    adapter.videoViewHolder.player.setPlayWhenReady(true);
                    selectCount++;
                }
                System.out.println("Selected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                System.out.println("State Change");
            }
        });


        return view;
    }

    /**
     * Deletes each direct entry of the folder at path after logging its full path. A missing
     * folder is skipped.
     */
    private void deleteDir(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                System.out.println("Path Is " + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    @Override
    public void onPause() {
        // Skips everything until a query has set the adapter, then stops the current holder's
        // player and shows its play button.
        if (adapterGotValue) {

            System.out.println("Value Gotted");
            if (pager.getAdapter() != null) {
                System.out.println("Adapter Is Not Null");
                adapter.videoViewHolder.player.setPlayWhenReady(false);
                adapter.videoViewHolder.playPauseBtn.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapterGotValue) {
            if (pager.getAdapter() != null) {
                // Sets the adapter's recyclerView flag under the same checks as onPause.
                adapter.recyclerView = true;
            }
        }
        super.onResume();
    }


}
