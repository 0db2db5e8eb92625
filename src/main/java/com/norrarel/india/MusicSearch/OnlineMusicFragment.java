/*
 * Shows audio entries stored in the Firestore collection Audios in a list view. onCreateView finds
 * the list and its progress bar and starts the query, then returns the view before any data
 * arrives. When the query completes, the callback turns each document into an OnlineMusicBean,
 * attaches an OnlineMusicViewHolder adapter and hides the spinner. The only state shared with the
 * callback is the views, the adapter field and the bean list built for that query.
 */
package com.norrarel.india.MusicSearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicBean;
import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicViewHolder;
import com.norrarel.india.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;

public class OnlineMusicFragment extends Fragment {

    private ListView list;
    /**
     * Assigned each time getOnlineMusic runs, not in the constructor.
     */
    FirebaseFirestore firestore;
    private ProgressBar progressBar;

    OnlineMusicViewHolder adapter;

    public OnlineMusicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);

        list = view.findViewById(R.id.listViewOnlineMusic);
        // Both views have to be found before the query starts, since the completion callback uses
        // them.
        progressBar = view.findViewById(R.id.onlineMusicLoadingProgressBar);
        getOnlineMusic();

        return view;
    }

    private void getOnlineMusic() {

        // A new list is made for each query and captured by the callback; it stays empty unless
        // the query succeeds.
        ArrayList<OnlineMusicBean> onlineMusicBeans = new ArrayList<>();

        firestore = FirebaseFirestore.getInstance();
        firestore.collection("Audios").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // The view may have been torn down before the query finished; getContext()
                        // is then null and there is nothing left to fill.
                        if (getContext() == null)
                            return;
                        // A failed query shows a toast and still reaches the adapter setup below,
                        // so the list shows empty and the spinner is hidden either way.
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {

                                OnlineMusicBean bean = new OnlineMusicBean();

                                Map<String, Object> data = document.getData();

                                // The cast gives null when the field is absent and throws if the
                                // stored value is not a string.
                                bean.setAudioName((String) data.get("audioName"));
                                // String.valueOf turns a missing audioUrl into the text "null"
                                // rather than a null reference.
                                bean.setAudioUrl(String.valueOf(data.get("audioUrl")));

                                onlineMusicBeans.add(bean);
                            }
                        } else {
                            Toast.makeText(getContext(), "Failed To Load Online Music", Toast.LENGTH_SHORT).show();
                        }

                        // The adapter is built on the same list the loop filled, so it shows
                        // exactly the documents read.
                        adapter = new OnlineMusicViewHolder(getContext(), R.layout.onlinemusiclistview, onlineMusicBeans);
                        list.setAdapter(adapter);

                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

}
