/*
 * Grid adapter for the user's uploaded videos. getView loads each thumbnail with Picasso, opens
 * AccountVideoPlayer in online mode on a tap, and shows a delete dialog on a long press.
 * deleteVideo starts removal of the video's two Firestore documents and three Storage files
 * together and waits for all of them. setAdapterAgain then re-queries the user's videos and
 * installs a fresh adapter on the static UserVideosOnline.gridView, dismissing the dialog when
 * that query finishes.
 */
package com.norrarel.india.AccountVideos.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norrarel.india.AccountVideos.Fragments.UserVideosOnline;
import com.norrarel.india.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountVideosViewHolder extends ArrayAdapter<AccountVideosBean> {
    /**
     * Shared by every getView call, so it refers only to the cell being bound at that moment.
     */
    private Holder holder;

    public AccountVideosViewHolder(@NonNull Context context, int resource, ArrayList<AccountVideosBean> list) {
        super(context, resource, list);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items come from the list handed to the constructor, so positions match the order the
        // loader added documents.
        final AccountVideosBean bean = getItem(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_videos_holder, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The lookup runs on every call, even for recycled cells. The tag only carries the same
        // Holder back.
        holder.thumbnail = convertView.findViewById(R.id.accountVideoThumbnail);

        Picasso.get().load(bean.getThumbnail()).into(holder.thumbnail);

        // Listeners are set again on each bind, so a recycled cell opens the bean at its current
        // position, not the one it showed before.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountVideoPlayer.class);
                intent.putExtra("videoUrl", bean.getVideoUrl());
                intent.putExtra("from", "online");
                // NEW_TASK lets startActivity succeed even when the adapter's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflated with no parent because the dialog supplies the container.
                View alertView = inflater.inflate(R.layout.custom_alert_dialog, null);

                // Not cancelable, so back presses and outside taps do nothing. Only the dismiss
                // button or the reload after a delete closes it.
                AlertDialog dialog = new AlertDialog.Builder(parent.getContext()).setCancelable(false).setView(alertView).show();

                // Dialog.findViewById finds these views only after show() has installed the
                // content, which is why show() ends the builder chain above.
                Button deleteButton = dialog.findViewById(R.id.deleteVideoBtn);
                Button dismissButton = dialog.findViewById(R.id.dismissVideoBtn);

                ImageView imageView = dialog.findViewById(R.id.imageViewAlertIcon);

                Picasso.get().load(bean.getThumbnail()).into(imageView);

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteVideo(bean, parent.getContext(), dialog);
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        return convertView;
    }

    private void deleteVideo(AccountVideosBean bean, Context context, AlertDialog dialog) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        // The public copy and the user's own copy are separate documents with different ids, and
        // both must be removed.
        Task<Void> publicDelete = firebaseFirestore.collection("PublicVideos").document(bean.getPublicDocId()).delete();
        Task<Void> userDelete = firebaseFirestore.collection("UserVideos")
                .document(firebaseUser.getEmail())
                .collection("Videos").document(bean.getUserDocId()).delete();

        // All three files live under UserVideos/<email>/<date>/<time>/Video/. For example, a bean
        // with date d and time t deletes UserVideos/<email>/d/t/Video/video.mp4 and its two
        // siblings.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        Task<Void> thumbnailDelete = storageReference
                .child("UserVideos")
                .child(firebaseUser.getEmail())
                .child(bean.getDate())
                .child(bean.getTime())
                .child("Video")
                .child("Thumbnail.png").delete();

        Task<Void> audioDelete = storageReference
                .child("UserVideos")
                .child(firebaseUser.getEmail())
                .child(bean.getDate())
                .child(bean.getTime())
                .child("Video")
                .child("audio.mp3").delete();

        Task<Void> videoDelete = storageReference
                .child("UserVideos")
                .child(firebaseUser.getEmail())
                .child(bean.getDate())
                .child(bean.getTime())
                .child("Video")
                .child("video.mp4").delete();

        // The toast and the reload wait for all five deletes, so the toast tells whether they all
        // succeeded.
        Tasks.whenAll(publicDelete, userDelete, thumbnailDelete, audioDelete, videoDelete).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // whenAll succeeds only if all five deletes succeed. A single failure shows the
                // second message even though the other deletes may have gone through, and nothing
                // is restored.
                Toast.makeText(context, task.isSuccessful() ? "Video Deleted" : "Video Not Fully Deleted", Toast.LENGTH_SHORT).show();
                // The reload runs on both outcomes, so the grid shows what is actually left.
                setAdapterAgain(dialog);
            }
        });

    }

    private void setAdapterAgain(AlertDialog dialog) {
        // A fresh list, so the adapter installed by this reload shares no items with the current
        // one.
        final ArrayList<AccountVideosBean> list = new ArrayList<>();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        firebaseFirestore.collection("UserVideos").document(firebaseUser.getEmail())
                .collection("Videos").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Closed only after the re-query returns, so the dialog stays up through the whole
                // delete and reload.
                dialog.dismiss();
                if (task.isSuccessful()) {
                    // The same mapping as UserVideosOnline.getUserVideos, with the same required
                    // fields. A change to the document shape must be made in both places.
                    for (QueryDocumentSnapshot doc : task.getResult()) {


                        AccountVideosBean accountVideosBean = new AccountVideosBean();

                        accountVideosBean.setComments((Long) doc.get("Comments"));
                        accountVideosBean.setLike((Long) doc.get("Like"));
                        accountVideosBean.setShare((Long) doc.get("Share"));
                        accountVideosBean.setVideoUrl((String) doc.get("VideoUrl"));
                        accountVideosBean.setThumbnail((String) doc.get("Thumbnail"));
                        accountVideosBean.setPublicDocId(doc.get("publicDocId").toString());
                        accountVideosBean.setUserDocId(doc.get("userDocId").toString());
                        accountVideosBean.setDate(doc.get("date").toString());
                        accountVideosBean.setTime(doc.get("time").toString());

                        list.add(accountVideosBean);

                    }

                    // Inside the listener, getContext() is this adapter's context. The new adapter
                    // replaces this one on the grid.
                    AccountVideosViewHolder adapter = new AccountVideosViewHolder(getContext(), R.layout.account_videos_holder, list);
                    UserVideosOnline.gridView.setAdapter(adapter);
                } else {
                    Toast.makeText(getContext(), "Failed To Reload Videos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tag object attached to each inflated cell. getView re-finds and rebinds its thumbnail on
     * every call.
     */
    public static class Holder {
        private ImageView thumbnail;
        private TextView userName;
    }
}
