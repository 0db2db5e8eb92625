/*
 * Loads the signed-in user's uploaded videos from Firestore and shows their thumbnails in a grid.
 * onCreateView stores the GridView in a static field and starts getUserVideos. That method reads
 * UserVideos/<email>/Videos once, maps each document into an AccountVideosBean and installs a new
 * AccountVideosViewHolder adapter. AccountVideosViewHolder also replaces the adapter on that
 * static grid after a delete, so the field is shared state between the two classes. It always
 * refers to the grid from the most recent onCreateView.
 */
package com.norrarel.india.AccountVideos.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideosBean;
import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideosViewHolder;
import com.norrarel.india.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class UserVideosOnline extends Fragment {
    /**
     * Static so the adapter can reach the grid after deleting a video. Each new view of this
     * fragment overwrites it.
     */
    @SuppressLint("StaticFieldLeak")
    public static GridView gridView;
    /**
     * Kept as a field and cleared before each fill, so a second getUserVideos() on the same
     * fragment lists every document once.
     */
    private final ArrayList<AccountVideosBean> list = new ArrayList<>();


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_videos_online, container, false);

        gridView = view.findViewById(R.id.grid_View_Account_Videos);

        System.out.println("getting Videos");
        getUserVideos();


        return view;
    }


    public void getUserVideos() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        // Requires a signed-in user with an email, because the user's document is keyed by that
        // address. get() is a one-time read, so later changes appear only when this method or the
        // adapter's reload runs again.
        firebaseFirestore.collection("UserVideos").document(firebaseUser.getEmail())
                .collection("Videos").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // The fragment's view may be gone (and getContext() null) if the user left before
                // the query came back.
                if (getView() == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    list.clear();
                    // Every document must carry all nine fields read below. The three counters are
                    // cast to Long and unboxed into long setters, so a missing counter, or a
                    // missing id, date or time, makes this loop throw.
                    for (QueryDocumentSnapshot doc : task.getResult()) {


                        AccountVideosBean accountVideosBean = new AccountVideosBean();

                        accountVideosBean.setComments((Long) doc.get("Comments"));
                        accountVideosBean.setLike((Long) doc.get("Like"));
                        accountVideosBean.setShare((Long) doc.get("Share"));
                        accountVideosBean.setVideoUrl((String) doc.get("VideoUrl"));
                        accountVideosBean.setThumbnail((String) doc.get("Thumbnail"));
                        // The two ids name the PublicVideos and user Videos documents. The date
                        // and time strings are used as Storage path segments when the adapter
                        // deletes the video, so they must match the upload path exactly.
                        accountVideosBean.setPublicDocId(doc.get("publicDocId").toString());
                        accountVideosBean.setUserDocId(doc.get("userDocId").toString());
                        accountVideosBean.setDate(doc.get("date").toString());
                        accountVideosBean.setTime(doc.get("time").toString());

                        list.add(accountVideosBean);

                    }

                    // A new adapter is built over the same list on every successful load. On
                    // failure, the grid keeps whatever adapter it had.
                    AccountVideosViewHolder adapter = new AccountVideosViewHolder(getContext(),R.layout.account_videos_holder,list);
                    gridView.setAdapter(adapter);
                } else {
                    Toast.makeText(getContext(), "Failed To Load Videos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
