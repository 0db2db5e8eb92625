/*
 * Reads the "email" extra and starts two independent Firestore reads keyed by it. One document
 * fills the header views. One subcollection query turns each video document into a VideoModel for
 * a three-column grid. The two callbacks may finish in either order, since each writes only to its
 * own views, and all views are looked up in onCreate before either read starts.
 */
package com.norrarel.india.UserProfileView;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaeger.library.StatusBarUtil;
import com.norrarel.india.R;
import com.norrarel.india.SearchHolder.SearchItemHolder;
import com.norrarel.india.ui.home.Adapter.VideoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Another user's profile, opened with their "email": picture, UserName, Name and Bio from
 * UserDetails, and their uploads from UserVideos/{email}/Videos as thumbnails.
 */
public class UserProfileView extends AppCompatActivity {

    private CircleImageView profilePic;
    private TextView userName, name, bio;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_view);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.red));

        profilePic = findViewById(R.id.profileViewPic);
        userName = findViewById(R.id.profileViewUserName);
        name = findViewById(R.id.profileViewName);
        bio = findViewById(R.id.profileViewBio);
        recyclerView = findViewById(R.id.profileViewVideos);
        // Three columns, so five videos fill one full row and leave two in a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // The same email string is the document id in both UserDetails and UserVideos.
        String email = getIntent().getStringExtra("email");
        getUserDetails(email);
        getUserVideos(email);
    }

    private void getUserDetails(String email) {
        // Only a success listener is attached, so a failed read leaves the header views empty with
        // no message.
        FirebaseFirestore.getInstance().collection("UserDetails").document(email).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // ProfilePicUrl is read with get() and toString(), so the stored value
                        // becomes a string before Uri.parse. Picasso then loads it straight into
                        // the circle view.
                        Picasso.get().load(Uri.parse(documentSnapshot.get("ProfilePicUrl").toString())).into(profilePic);
                        userName.setText(documentSnapshot.getString("UserName"));
                        name.setText(documentSnapshot.getString("Name"));
                        bio.setText(documentSnapshot.getString("Bio"));
                    }
                });
    }

    private void getUserVideos(String email) {
        // The list is filled inside the callback and handed to the grid once, after the loop, so
        // the grid is built in one step rather than item by item.
        ArrayList<VideoModel> videos = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("UserVideos").document(email)
                .collection("Videos").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On a failed query nothing is set, and the grid stays without an adapter.
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                VideoModel model = new VideoModel();
                                // Comments, Like and Share are cast to Long and unboxed into the
                                // model's long setters. The other fields are read as strings by
                                // their stored names, including the lower-case audioUrl, date,
                                // time and the two doc ids.
                                model.setComments((Long) document.get("Comments"));
                                model.setDescription(document.getString("Desc"));
                                model.setLike((Long) document.get("Like"));
                                model.setShare((Long) document.get("Share"));
                                model.setThumbNailUrl(document.getString("Thumbnail"));
                                model.setUserEmail(document.getString("UserEmail"));
                                model.setVideoUrl(document.getString("VideoUrl"));
                                model.setAudioUrl(document.getString("audioUrl"));
                                model.setDate(document.getString("date"));
                                model.setTime(document.getString("time"));
                                model.setPublicDocId(document.getString("publicDocId"));
                                model.setUserDocId(document.getString("userDocId"));
                                videos.add(model);
                            }
                            // The adapter gets the whole list, in the order the query returned it,
                            // with this activity as its context.
                            recyclerView.setAdapter(new SearchItemHolder(videos, UserProfileView.this));
                        }
                    }
                });
    }
}
