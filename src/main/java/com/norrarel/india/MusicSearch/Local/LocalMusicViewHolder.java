/*
 * Lists songs stored on the device, one row per MusicBean, with a title button that previews the
 * song through Player and an add button that copies the file into app storage and opens TrimAudio
 * with its path and duration. Rows reuse recycled views through a tagged Holder. A non-cancelable
 * spinner dialog is shown during the copy and dismissed before TrimAudio starts or when the copy
 * fails. Player's MediaPlayer is static and shared with the online list, so the add button here
 * also stops playback started from that list.
 */
package com.norrarel.india.MusicSearch.Local;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norrarel.india.MusicSearch.MusicPlayer.Player;
import com.norrarel.india.MusicSearch.TrimAudio;
import com.norrarel.india.R;
import com.aliyun.svideo.base.widget.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LocalMusicViewHolder extends ArrayAdapter <MusicBean>{
    private int previousPosition = 0;
    private int currentPosition;
    /**
     * Static, so building another adapter replaces the dialog that copyToLocalDir of every
     * instance shows.
     */
    public static ProgressDialog progressDialog;
    View view;
    private int listItemLayout ;
    public LocalMusicViewHolder(Context context, int listItemLayout, ArrayList<MusicBean> musicBeans) {
        super(context,listItemLayout,musicBeans);
        this.listItemLayout = listItemLayout;

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // mutate() gives this drawable its own state, so the white tint doesn't spread to other
        // progress bars sharing it.
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        // A transparent window background leaves only the spinner visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses can't close it; only copyToLocalDir dismisses it.
        progressDialog.setCancelable(false);


    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        // Captured as final so the click listeners below refer to this row's song; they are
        // reassigned on every bind, so a recycled row never keeps an earlier item's song.
        final MusicBean musicBean = getItem(position);
        View view;
        // Inflation only happens when no recycled row is offered; the Holder stores the two button
        // lookups so reused rows skip findViewById.
        if(convertView==null) {
            holder = new Holder();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.localmusiclistview,parent,false);
            this.view = inflater.inflate(R.layout.localmusiclistview,parent,false);
            holder.musicTextButton = view.findViewById(R.id.musicNameHolderButton);
            holder.addButton = view.findViewById(R.id.addMusicHolderBtn);
            view.setTag(holder);
        }  else
            view = convertView;
        // Read in both branches, so a new row and a recycled row are handled the same way.
        holder = (Holder) view.getTag();

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the static MediaPlayer directly instead of through a Player wrapper, so no
                // wrapper's ready flag changes.
                if(Player.player!=null)
                    if(Player.player.isPlaying()){
                        Player.player.stop();
                    }
                copyToLocalDir(musicBean.getPath(),musicBean.getDuration());
            }
        });
        holder.musicTextButton.setText(musicBean.getTitle());
        holder.musicTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(player!=null)
                    if(Player.player.isPlaying()){
                        player.Stop();
                    }
                // Building a Player releases the previous static MediaPlayer and loads this path;
                // the field keeps only the latest wrapper, which copyToLocalDir stops later.
                player = new Player(musicBean.getPath(),"Local",getContext());
            }
        });
        return  view;
    }
    /**
     * Wrapper from the most recent title tap in this adapter; null until the first tap.
     */
    Player player;
    /**
     * Reused for both the MusicForTrim directory and the target file in copyToLocalDir.
     */
    File file;
    /**
     * Copies the song to a fixed file under app storage and opens TrimAudio with that path and the
     * duration; a failed copy shows a toast instead. Every copy overwrites the same audio.mp3.
     */
    private void copyToLocalDir(String path ,int duration){
        progressDialog.show();
        // The old file is deleted and an empty one created; the FileOutputStream below would also
        // truncate it.
        file = new File(getContext().getFilesDir(),"MusicForTrim/audio.mp3");
        if(file.exists())
            file.delete();
        if(!file.exists()){
            try {
                // Creates MusicForTrim if it is missing; an IOException here only prints a trace,
                // and the copy below then reports any failure.
                file = new File(getContext().getFilesDir(),"MusicForTrim");
                file.mkdirs();
                file = new File(getContext().getFilesDir(),"MusicForTrim/audio.mp3");
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }


        // Try-with-resources closes both streams before TrimAudio starts, and also when an
        // exception is thrown.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(getContext().getFilesDir() + "/MusicForTrim/audio.mp3")) {

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1; for example a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(getContext(),"Failed To Copy Audio",Toast.LENGTH_LONG).show();
            // Returning here skips starting TrimAudio.
            return;
        }

        Intent intent = new Intent(getContext(), TrimAudio.class);
        // The copy's absolute path goes under "music" and the duration passed in goes under
        // "duration".
        intent.putExtra("music",getContext().getFilesDir() + "/MusicForTrim/audio.mp3");
        intent.putExtra("duration",duration);
        if(player!=null)
            player.Stop();
        progressDialog.dismiss();
        getContext().startActivity(intent);
    }
    /**
     * Caches each row's add image and title button so recycled rows skip findViewById.
     */
    private static class Holder {
        private ImageView addButton;
        private Button musicTextButton;
    }
}
