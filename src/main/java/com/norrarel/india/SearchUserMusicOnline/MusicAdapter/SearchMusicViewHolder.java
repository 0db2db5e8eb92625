/*
 * ArrayAdapter that lists online audios by name. Tapping a name plays its URL through Player.
 * Tapping the add icon downloads the file from Firebase Storage, copies it to
 * MusicForTrim/audio.mp3 and opens TrimAudio with that path and the audio's duration.
 * downloadAudio shows the progress dialog. Its success callback reads the duration and calls
 * copyToLocalDir, which dismisses the dialog and starts TrimAudio. On failure the dialog is
 * dismissed and a toast appears.
 */
package com.norrarel.india.SearchUserMusicOnline.MusicAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norrarel.india.MusicSearch.MusicPlayer.Player;
import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicBean;
import com.norrarel.india.MusicSearch.TrimAudio;
import com.norrarel.india.R;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SearchMusicViewHolder extends ArrayAdapter<OnlineMusicBean> {
    /**
     * Reassigned on every getView call, so it refers to the row that getView is currently
     * building.
     */
    Holder holder;
    /**
     * The last Player made by a tap in this adapter. It is null until the first tap.
     */
    Player player;

    /**
     * Each adapter has its own dialog, made with that adapter's context.
     */
    public ProgressDialog progressDialog;

    public SearchMusicViewHolder(Context context, int resource, ArrayList<OnlineMusicBean> model) {
        super(context, resource, model);

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);

        // A throwaway ProgressBar supplies the platform spinner drawable. mutate() keeps the white
        // tint from changing other uses of the same drawable.
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        // The transparent window background leaves only the white spinner visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user cannot dismiss the dialog. Only the failure callback or copyToLocalDir closes
        // it.
        progressDialog.setCancelable(false);

    }

    @SuppressLint({"InflateParams", "CheckResult"})
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final OnlineMusicBean bean = getItem(position);

        View listViewItem = convertView;

        // Inflates a row only when there is no recycled view. The tag stores the row's Holder so
        // later calls skip findViewById.
        if (listViewItem == null) {

            holder = new Holder();
            listViewItem = LayoutInflater.from(getContext()).inflate(R.layout.onlinemusiclistview, parent, false);

            holder.musicTextButton = listViewItem.findViewById(R.id.onlineMusicNameHolderButton);
            holder.addButton=listViewItem.findViewById(R.id.onlineAddMusicHolderBtn);

            listViewItem.setTag(holder);
        } else {

            holder = (Holder) listViewItem.getTag();
        }

        holder.musicTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops audio only if this adapter has made a Player before and the shared
                // Player.player reports that it is playing.
                if (player != null) {
                    if (Player.player.isPlaying()) {
                        player.Stop();
                    }
                }

                // Each tap makes a new Player. The field then refers to it, and the earlier one is
                // no longer referenced here.
                player = new Player(bean.getAudioUrl(), "Online",getContext());


            }
        });


        holder.musicTextButton.setText(bean.getAudioName());

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the static Player.player directly, without relying on this adapter's
                // player field.
                if (Player.player != null) {
                    if (Player.player.isPlaying()) {
                        Player.player.stop();
                    }
                }

                downloadAudio(bean.getAudioName(),bean.getAudioUrl());


            }
        });


        return listViewItem;
    }

    /**
     * The storage object is the audio name plus ".mp3" at the bucket root; for example "Sunrise"
     * becomes "Sunrise.mp3". The work ends in the callbacks below.
     */
    private void downloadAudio(String fileName,String url) {

        Toast.makeText(getContext(),"Downloading Audio",Toast.LENGTH_LONG).show();
        progressDialog.show();

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://audios-ackto");
        StorageReference storageReference = storage.getReferenceFromUrl("gs://audios-ackto");

        StorageReference audioRef = storageReference.child(fileName + ".mp3");

        System.out.println(fileName + ".mp3");

        File localFile = new File(getContext().getFilesDir(), "DownloadedMusic/audio.mp3");

        if (localFile.exists()) {

            localFile.delete();

        }

        try {

            localFile = new File(getContext().getFilesDir(), "DownloadedMusic");
            localFile.mkdir();
            // createTempFile adds a unique part between "audio" and ".mp3", so each download gets
            // a new file inside DownloadedMusic.
            localFile = File.createTempFile("audio", ".mp3", localFile.getAbsoluteFile());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The anonymous listener below needs an effectively final copy of the file.
        File finalLocalFile = localFile;
        audioRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                // The duration comes from a second MediaPlayer on the downloaded file, released
                // once it is read.
                MediaPlayer player=MediaPlayer.create(getContext(),Uri.fromFile(finalLocalFile));
                // MediaPlayer.getDuration gives milliseconds. This value is passed to TrimAudio as
                // "duration".
                int duration=player.getDuration();
                player.release();

                copyToLocalDir(finalLocalFile.getAbsolutePath(),duration);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                progressDialog.dismiss();
                Toast.makeText(getContext(),"Music Download Failed",Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Always writes to the fixed path MusicForTrim/audio.mp3 and replaces any earlier copy,
     * because TrimAudio is given that path.
     */
    private void copyToLocalDir(String path,int duration) {


        File checkIfExists = new File(getContext().getFilesDir(), "MusicForTrim/audio.mp3");

        if (checkIfExists.exists()) {

            checkIfExists.delete();

        }

        // After the delete above, this branch recreates the folder with mkdirs and an empty target
        // file before the stream writes to it.
        if (!checkIfExists.exists()) {

            try {
                new File(getContext().getFilesDir(), "MusicForTrim").mkdirs();
                new File(getContext().getFilesDir(), "MusicForTrim/audio.mp3").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            System.out.println("Making dir");
        }


        InputStream in = null; // original file
        try {
            in = new FileInputStream(path);
            OutputStream out = new FileOutputStream(getContext().getFilesDir() + "/MusicForTrim/" + "audio.mp3"); // destination file
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getContext(), TrimAudio.class);
        intent.putExtra("music", getContext().getFilesDir() + "/MusicForTrim/" + "audio.mp3");
        intent.putExtra("duration",duration);

        // Stops this adapter's preview playback before the trim screen opens.
        if (player!=null){
            player.Stop();
        }

        progressDialog.dismiss();

        getContext().startActivity(intent);

    }

    /**
     * Holds one row's two child views. It is stored as the row view's tag.
     */
    public static class Holder {

        private Button musicTextButton;
        private ImageView addButton;

    }


}
