/*
 * Lists audio files from the device's media store in a list view. onCreateView inflates the
 * layout, keeps the list view and then calls getLocalMusic directly on the main thread.
 * getLocalMusic reads every audio row of the external store into MusicBean objects and hands them
 * to a LocalMusicViewHolder adapter. Nothing reloads the list afterwards, so it shows the store as
 * it was when the view was created.
 */
package com.norrarel.india.MusicSearch;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrarel.india.MusicSearch.Local.LocalMusicViewHolder;
import com.norrarel.india.MusicSearch.Local.MusicBean;
import com.norrarel.india.R;

import java.io.File;
import java.util.ArrayList;

public class LocalMusicFragment extends Fragment {

    private ListView listView;
    private TextView textView;

    LocalMusicViewHolder adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);

        // The list view must be found before getLocalMusic runs, because that method sets the
        // adapter on it.
        listView = view.findViewById(R.id.list);

        getLocalMusic();

        return view;
    }

    /**
     * Fills the list view from the media store. On a null cursor, an empty result or any exception
     * the adapter is never set, so the list stays empty; an exception also shows a toast.
     */
    public void getLocalMusic() {
        ArrayList<MusicBean> list = new ArrayList<MusicBean>();
        Cursor mCursor = null;
        try {
            // Null projection, selection, arguments and sort order ask for all columns of all
            // audio rows in the provider's default order.
            mCursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (mCursor == null) {
                return;
            }
            int count = mCursor.getCount();
            if (count <= 0) {
                return;
            }

            System.out.println("Local Songs "+count);

            ArrayList<MusicBean> localMusicBeans= new ArrayList<>();

            mCursor.moveToFirst();
            int i = 0;
            // The loop runs exactly count times and advances the cursor once per pass on both
            // paths, so a count of 3 visits rows 0, 1 and 2.
            while (i < count) {

                MusicBean musicBean = new MusicBean();
                musicBean.setTitle(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                musicBean.setDisplayName(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                musicBean.setDuration(mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musicBean.setPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

                // Only names ending in mp3 or aac get the existence check; a name such as song.wav
                // skips it and is added whether or not its file exists.
                if (musicBean.getDisplayName().endsWith("mp3") || musicBean.getDisplayName().endsWith("aac")) {
                    if (!TextUtils.isEmpty(musicBean.getPath()) && new File(musicBean.getPath()).exists()) {
                        localMusicBeans.add(musicBean);

                        System.out.println(localMusicBeans.size());

                    } else {
                        // Missing mp3/aac files are left out of the list
                        System.out.println("File Does't Exist");
                        // A skipped row must still move the cursor and the counter, or the next
                        // pass would read the same row again.
                        mCursor.moveToNext();
                        i++;
                        continue;
                    }
                }

                System.out.println(mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                // A new MusicBean is built from the four copied fields and added, rather than the
                // bean filled above.
                list.add(new MusicBean(musicBean.getTitle(),
                        musicBean.getPath(), musicBean.getDisplayName(), musicBean.getDuration()));
                mCursor.moveToNext();
                i++;
            }

            adapter = new LocalMusicViewHolder(getContext(), R.layout.localmusiclistview, list);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            Toast.makeText(getContext(), "Failed To Load Sd Card Music", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on every path, including the two early returns, so the cursor is closed
            // whatever happens.
            if (mCursor != null) {
                mCursor.close();
            }
        }

    }

}
