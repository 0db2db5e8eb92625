package com.norrarel.india.SearchUserMusicOnline.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicBean;
import com.norrarel.india.R;
import com.norrarel.india.SearchUserMusicOnline.MusicAdapter.SearchMusicViewHolder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists audios from the "Audios" Firestore collection, ordered by name, whose names start with the
 * search key passed as argument "Key".
 */
public class SoundsFragment extends Fragment {

    ListView listView;
    final ArrayList<OnlineMusicBean> beans = new ArrayList<>();


    public SoundsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_sounds, container, false);

        listView = view.findViewById(R.id.listViewSoundsMusic);

        getSounds();

        return view;

    }


    private void getSounds() {

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();


        // Names are stored capitalized ("Sunrise"), so the key is too: "sun" finds it. endAt
        // keeps only the names that start with the key.
        String key = getArguments().getString("Key");
        key = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
        firestore.collection("Audios")
                .orderBy("audioName")
                .startAt(key)
                .endAt(key + "\uf8ff")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The screen was left before the results came.
                        if (getContext() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // A recreated view runs the search again; start from an empty list.
                            beans.clear();
                            for (QueryDocumentSnapshot snapshot : task.getResult()) {
                                OnlineMusicBean bean = new OnlineMusicBean();
                                Map<String, Object> map = snapshot.getData();
                                // Cast to String fails with ClassCastException if a document
                                // stores audioName as another type. audioUrl goes through
                                // String.valueOf instead, so a missing one becomes the text
                                // "null".
                                String audioName = (String) map.get("audioName");

                                String audioUrl = String.valueOf(map.get("audioUrl"));

                                bean.setAudioName(audioName);
                                bean.setAudioUrl(audioUrl);

                                beans.add(bean);
                            }
                        } else {
                            Toast.makeText(getContext(), "Search Failed", Toast.LENGTH_SHORT).show();
                        }

                        // The adapter is set even when the query failed, leaving the list empty.
                        SearchMusicViewHolder adapter = new SearchMusicViewHolder(getContext(), R.layout.onlinemusiclistview, beans);

                        listView.setAdapter(adapter);
                    }
                });
    }
}
