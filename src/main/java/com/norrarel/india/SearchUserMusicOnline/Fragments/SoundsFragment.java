package com.norrarel.india.SearchUserMusicOnline.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
 * Lists audios from the "Audios" Firestore collection, ordered by name, starting from the search
 * key passed as argument "Key".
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


        // Both startAt calls set the same cursor, so the second wins and only the upper-cased key
        // is used. With no endAt, results run from that point to the end of the collection, not
        // just names with the prefix.
        firestore.collection("Audios")
                .orderBy("audioName")
                .startAt(getArguments().getString("Key").toLowerCase())
                .startAt(getArguments().getString("Key").toUpperCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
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
                        }

                        // The adapter is set even when the query failed, leaving the list empty.
                        // Results append to the field list, so a repeated call adds duplicates.
                        SearchMusicViewHolder holder = new SearchMusicViewHolder(getContext(), R.layout.onlinemusiclistview, beans);

                        listView.setAdapter(holder);
                    }
                });
    }
}
