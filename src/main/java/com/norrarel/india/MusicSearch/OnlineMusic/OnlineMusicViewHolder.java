/*
 * Lists remote songs, one row per OnlineMusicBean, with a title button that streams the audio URL
 * through Player and an add button that downloads the track. The download fetches the object from
 * Firebase Storage into a temporary file under DownloadedMusic, reads the duration by opening a
 * MediaPlayer on the URL, then copies the file to MusicForTrim/audio.mp3 and opens TrimAudio. The
 * download is asynchronous, so its result arrives in task listeners. A non-cancelable spinner is
 * shown from the start of the download until any step fails or TrimAudio is launched. Playback
 * goes through Player's static MediaPlayer, which the local list shares.
 */
package com.norrarel.india.MusicSearch.OnlineMusic;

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
import androidx.core.content.ContextCompat;

import com.norrarel.india.MusicSearch.MusicPlayer.Player;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OnlineMusicViewHolder extends ArrayAdapter<OnlineMusicBean> {
    /**
     * Overwritten on every getView call; the listeners never read it, so which row it last pointed
     * to doesn't matter.
     */
    Holder holder;
    /**
     * Static, so the latest adapter's dialog is the one every instance shows and dismisses.
     */
    public static ProgressDialog progressDialog;
    boolean isMusicPlaying = false;
    public OnlineMusicViewHolder(Context context, int listItemLayout, ArrayList<OnlineMusicBean> onlineMusicBeans) {
        super(context,listItemLayout,onlineMusicBeans);

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // mutate() gives this drawable its own state, so the white tint stays off other progress
        // bars.
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so this row's listeners use this bean; getView sets them again on
        // every bind, replacing a recycled row's old ones.
        final OnlineMusicBean onlineMusicBean = getItem(position);
        if(convertView==null) {
            holder = new Holder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.onlinemusiclistview,parent,false);
            holder.musicTextButton = convertView.findViewById(R.id.onlineMusicNameHolderButton);
            holder.addButton = convertView.findViewById(R.id.onlineAddMusicHolderBtn);
            convertView.setTag(holder);
        }  else {
            holder = (Holder) convertView.getTag();
        }

        holder.musicTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the previous preview through the wrapper this adapter built last; the new
                // Player then releases the static MediaPlayer and streams the URL.
                if(player!=null)
                    if(Player.player.isPlaying()){
                        player.Stop();
                    }
                player = new Player(onlineMusicBean.getAudioUrl(), "Online",getContext());

            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the static player directly so preview audio doesn't run during the
                // download.
                if(Player.player!=null)
                    if(Player.player.isPlaying()){
                        Player.player.stop();
                    }
                downloadAudio(onlineMusicBean.getAudioName(),onlineMusicBean.getAudioUrl());
            }
        });
        holder.musicTextButton.setText(onlineMusicBean.getAudioName());
        return  convertView;
    }
    /**
     * Wrapper from the latest title tap in this adapter; null until the first tap.
     */
    Player player;
    private void downloadAudio(String audioFileName,final String fullUrl){
        Toast.makeText(getContext(),"Downloading Audio",Toast.LENGTH_LONG).show();
        progressDialog.show();
        final String bucketName = "media-store.example";
        StorageReference storageRef;
        storageRef = FirebaseStorage.getInstance("gs://"+bucketName).getReferenceFromUrl("gs://"+bucketName);
        // Objects are looked up at the bucket root by audio name plus ".mp3"; for example a name
        // "song" reads "song.mp3".
        StorageReference audiosRef = storageRef.child(audioFileName+".mp3");
        System.out.println(audioFileName+".mp3");

        // Clears a fixed audio.mp3 in DownloadedMusic; the download itself goes to the new
        // temporary file created below.
        File localFile = new File(getContext().getFilesDir() + "/DownloadedMusic","audio.mp3" );

        if(localFile.exists())
            localFile.delete();

        try {
            localFile = new File(getContext().getFilesDir() + "/DownloadedMusic");
            // mkdir makes only the last directory level, and the app's files directory already
            // exists.
            localFile.mkdir();
            // createTempFile adds a generated part between the prefix and suffix, so each download
            // gets its own audio*.mp3 name.
            localFile = File.createTempFile("audio", ".mp3", localFile.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listener can only capture a final variable, and localFile is reassigned above.
        final File finalLocalFile = localFile;
        // Without an executor, Task listeners run on the main thread, so the duration lookup and
        // the file copy below run there.
        audiosRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // the duration is read from the remote url, not from the downloaded file
                MediaPlayer mediaPlayer = MediaPlayer.create(getContext(),Uri.parse(fullUrl));
                // MediaPlayer.create returns null when it can't prepare the source; the dialog is
                // dismissed so the screen isn't left blocked.
                if(mediaPlayer==null) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(),"Failed To Load Audio",Toast.LENGTH_LONG).show();
                    return;
                }
                // Duration is in milliseconds; the player is released right away because only this
                // value is needed.
                int duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                copyToLocalDir(finalLocalFile.getAbsolutePath(),duration);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failure ends the flow here: no copy is made and TrimAudio is not opened.
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Music Download Failed",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Same steps as the local list: overwrite MusicForTrim/audio.mp3 with the source, stop
     * playback, dismiss the dialog, open TrimAudio; a failed copy dismisses the dialog and shows
     * a toast instead.
     */
    private void copyToLocalDir(String path ,int duration){
        // Delete-then-create leaves an empty target; the output stream below would truncate it
        // anyway.
        File file = new File(getContext().getFilesDir(),"MusicForTrim/audio.mp3");
        if(file.exists())
            file.delete();
        if(!file.exists()){
            try {
                // Makes MusicForTrim when it is missing; an IOException only prints a trace, and a
                // failing copy is reported below.
                file = new File(getContext().getFilesDir(),"MusicForTrim");
                file.mkdirs();
                file = new File(getContext().getFilesDir(),"MusicForTrim/audio.mp3");
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }


        // Try-with-resources closes both streams before TrimAudio starts, including when the copy
        // throws.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(getContext().getFilesDir() + "/MusicForTrim/audio.mp3")) {

            byte[] buffer = new byte[1024];
            int read;
            // Copies 1024 bytes at a time until read returns -1; a 3000-byte download is written
            // as 1024, 1024 and 952 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(getContext(),"Failed To Copy Audio",Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getContext(), TrimAudio.class);
        // The path is rebuilt the same way as the output stream above, so TrimAudio reads the file
        // just written; the duration goes under "duration".
        intent.putExtra("music",getContext().getFilesDir() + "/MusicForTrim/audio.mp3");
        intent.putExtra("duration",duration);
        // Stops any preview this adapter started before the trim screen opens.
        if(player!=null)
            player.Stop();
        progressDialog.dismiss();
        getContext().startActivity(intent);
    }

    /**
     * Holds each row's add image and title button, stored as the row's tag.
     */
    public static class Holder {
        private ImageView addButton;
        private Button musicTextButton;
    }
}
