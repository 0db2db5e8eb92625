/*
 * Builds the search screen: a red status bar and toolbar, three horizontal rows of video cards
 * from Firestore's PublicVideos collection, and a search field in the toolbar menu. onCreateView
 * gives each row its own LinearLayoutManager and then starts one query per row. Each query runs on
 * its own, builds VideoModel items in its callback, and attaches a new SearchItemHolder to its row
 * only on success, so rows fill in any order. Submitting text in the menu's SearchView opens
 * OnlineMusic with the query as the "text" extra.
 */
package com.norrarel.india.ui.search;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideosBean;
import com.norrarel.india.R;
import com.norrarel.india.SearchHolder.SearchItemHolder;
import com.norrarel.india.SearchUserMusicOnline.MusicAdapter.OnlineMusic;
import com.norrarel.india.ui.home.Adapter.VideoModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class Search extends Fragment {

    Toolbar toolbar;
    ActionBar actionBar;
    private final ArrayList<AccountVideosBean> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView comedyRecyclerView;
    private RecyclerView diyRecyclerView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Without this, onCreateOptionsMenu would not be called and the search field would not
        // appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Both calls set the same red. requireNonNull makes a detached fragment fail here.
        StatusBarUtil.setColor(getActivity(), Color.parseColor("#F44336"));
        Objects.requireNonNull(getActivity()).getWindow().setStatusBarColor(Color.parseColor("#F44336"));

        //IDs
        toolbar = view.findViewById(R.id.toolbarSearchFragment);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        toolbar.setTitle("Search");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.red));
        toolbar.setCollapseIcon(R.drawable.ic_outline_keyboard_backspace_24);
        toolbar.getMenu();

        //IDs
        recyclerView = view.findViewById(R.id.recyclerViewSearch);
        comedyRecyclerView = view.findViewById(R.id.recyclerViewTopComedyVideos);
        diyRecyclerView = view.findViewById(R.id.recyclerViewTopDIYVideos);

        //LayoutManagers
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerComedy = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        comedyRecyclerView.setLayoutManager(layoutManagerComedy);

        LinearLayoutManager layoutManagerDIY = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        diyRecyclerView.setLayoutManager(layoutManagerDIY);

        // These calls only start the queries; each row stays empty until its callback sets an
        // adapter.
        getTopTenVideos();
        getDIYVideos();
        getComedyVideos();
        getFoodVideos();


        return view;
    }

    private void getFoodVideos() {

    }

    /**
     * Matches Category exactly against "#Comedy", hash included. The list is local, so each call
     * starts from empty and only this callback fills it. Every matching document must hold all
     * twelve fields read below, with Comments, Like and Share as whole numbers for Long.parseLong.
     */
    private void getComedyVideos() {
        ArrayList<VideoModel> comedyArrayList = new ArrayList<>();
        FirebaseFirestore.getInstance()
                .collection("PublicVideos")
                .whereEqualTo("Category", "#Comedy")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // On failure nothing happens and the comedy row keeps no adapter.
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                VideoModel model = new VideoModel();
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

                                comedyArrayList.add(model);
                            }
                            // Shuffles the results so the row order changes on each visit.
                            Collections.shuffle(comedyArrayList);
                            Collections.shuffle(comedyArrayList);

                            SearchItemHolder adapter = new SearchItemHolder(comedyArrayList, getContext());
                            // The adapter is attached on the main thread once results arrive,
                            // replacing any earlier one on this row.
                            comedyRecyclerView.setAdapter(adapter);
                        }
                    }
                });
    }

    /**
     * Works like the comedy query, but for Category "#DIY", and fills diyRecyclerView.
     */
    private void getDIYVideos() {
        ArrayList<VideoModel> diyArrayList = new ArrayList<>();
        FirebaseFirestore.getInstance()
                .collection("PublicVideos")
                .whereEqualTo("Category", "#DIY")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                VideoModel model = new VideoModel();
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

                                diyArrayList.add(model);
                            }
                            Collections.shuffle(diyArrayList);
                            Collections.shuffle(diyArrayList);

                            SearchItemHolder adapter = new SearchItemHolder(diyArrayList, getContext());
                            diyRecyclerView.setAdapter(adapter);

                        }

                    }
                });

    }

    /**
     * Reads the whole collection with no filter, limit or ordering, shuffles it and keeps the
     * first ten. The row is therefore a random sample rather than a ranking. Each document must
     * hold the same twelve fields as in the other queries.
     */
    private void getTopTenVideos() {

        ArrayList<VideoModel> arrayList = new ArrayList<>();

        FirebaseFirestore.getInstance()
                .collection("PublicVideos")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                VideoModel model = new VideoModel();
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

                                arrayList.add(model);
                            }

                            Collections.shuffle(arrayList);
                            Collections.shuffle(arrayList);

                            ArrayList<VideoModel> models = new ArrayList<>();

                            // Stops at ten or at the list size, whichever comes first: 25
                            // documents give 10 cards, 4 give 4, and none gives an empty row.
                            for (int i = 0; i < 10 && i < arrayList.size(); i++) {
                                models.add(arrayList.get(i));
                            }

                            // Reshuffles the picked items before they are shown.
                            Collections.shuffle(models);
                            SearchItemHolder adapter = new SearchItemHolder(models, getContext());
                            recyclerView.setAdapter(adapter);

                        }

                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // Inflates search_menu and sets up the SearchView in its action_search item; this depends
        // on setHasOptionsMenu(true) in onCreateView.
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Search User Sounds");
        searchView.setIconified(true);
        // Lets the expanded field span the full screen width instead of the default maximum.
        searchView.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels);

        // search_close_btn and search_src_text are AppCompat's ids for the SearchView's own clear
        // button and text field.
        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setImageResource(R.drawable.ic_baseline_clear_all_24);

        EditText searchPlate = searchView.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(Color.WHITE);
        // Expands the field at once, so it shows as an open text box instead of an icon,
        // overriding setIconified(true) above.
        searchView.onActionViewExpanded();
        // Reaches the private hint icon by reflection and gives it zero bounds so it draws
        // nothing. If the field is missing or unreadable, the exception is printed and the menu
        // still works.
        try {
            Field magField = SearchView.class.getDeclaredField("mSearchHintIcon");
            magField.setAccessible(true);
            Drawable mag = (Drawable) magField.get(searchView);
            mag.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchPlate.setHintTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Opens OnlineMusic with the typed query under the "text" extra. Returning false
                // lets SearchView also run its own default submit handling.
                Intent i = new Intent(getContext(), OnlineMusic.class);
                i.putExtra("text", query);
                startActivity(i);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no other work means typing alone does nothing; a search
                // starts only on submit.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

}
