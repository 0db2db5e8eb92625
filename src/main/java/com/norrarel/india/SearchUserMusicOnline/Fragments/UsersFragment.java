/*
 * Searches the "UserNames" Firestore collection for names that begin with "@" and the search key,
 * then shows the matches in a GridView. onCreateView finds the grid and starts the query. The
 * completion listener runs later: it refills beans and sets a new UsersViewHolder adapter on the
 * grid. When the query fails, a toast appears and the grid keeps the adapter it already had.
 */
package com.norrarel.india.SearchUserMusicOnline.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrarel.india.R;
import com.norrarel.india.SearchUserMusicOnline.UsersAdapter.UserBean;
import com.norrarel.india.SearchUserMusicOnline.UsersAdapter.UsersViewHolder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class UsersFragment extends Fragment {

    /**
     * Set in onCreateView before getUsers runs. The completion listener reads it later.
     */
    GridView gridView;
    /**
     * A field of the fragment, so it outlives a destroyed view and is cleared before each refill.
     */
    final ArrayList<UserBean> beans = new ArrayList<>();

    int count=0;


    public UsersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_users, container, false);
        gridView = view.findViewById(R.id.grid_view_user);

        getUsers();

        return view;
    }

    /**
     * Needs arguments that hold "Key". A null bundle or a missing key throws before any query is
     * sent.
     */
    private void getUsers() {

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // Names that start with "@" plus the lower-cased key, at most 100 of them.
        firestore.collection("UserNames")
                .orderBy("UserName")
                .startAt("@" + getArguments().getString("Key").toLowerCase())
                .endAt("@" + getArguments().getString("Key").toLowerCase() + "\uf8ff")
                .limit(100)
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
                            // Throws if a successful task somehow returned no result.
                            for (QueryDocumentSnapshot snapshot : Objects.requireNonNull(task.getResult())) {
                                UserBean bean = new UserBean();
                                Map<String, Object> map = snapshot.getData();
                                // The cast throws if UserEmail holds a value that is not a String.
                                // String.valueOf below turns a missing UserName or ProfilePicUrl
                                // into the text "null".
                                String userEmail = (String) map.get("UserEmail");
                                String userName = String.valueOf(map.get("UserName"));
                                String profilePicUrl = String.valueOf(map.get("ProfilePicUrl"));

                                bean.setUserEmail(userEmail);
                                bean.setUserName(userName);
                                bean.setProfilePicUrl(profilePicUrl);
                                beans.add(bean);
                            }

                            // A new adapter is built on each result, over the same shared list.
                            UsersViewHolder adapter = new UsersViewHolder(getContext(), R.layout.fragment_users, beans);
                            gridView.setAdapter(adapter);
                        } else {
                            Toast.makeText(getContext(), "Search Failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
}
