/*
 * Shows search results as video thumbnails in a RecyclerView, and opens a player screen for the
 * video that is tapped. The adapter stores the list reference it is given, so the caller and the
 * adapter read the same list. Each row loads its model's thumbNailUrl with Picasso. A tap sends
 * only that one model to SearchItemVideoPlayer.
 */
package com.norrarel.india.SearchHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.india.R;
import com.norrarel.india.ui.home.Adapter.VideoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchItemHolder extends RecyclerView.Adapter<SearchItemHolder.SearchItemViewHolder>{

    private Context context;
    private ArrayList<VideoModel> models;

    public SearchItemHolder(ArrayList<VideoModel> models,Context context){
        this.models=models;
        this.context=context;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself once the
        // holder is returned.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_view_holder,parent,false);
        return new SearchItemViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, final int position) {
        final VideoModel videoModel=models.get(position);


        // Picasso loads the image asynchronously. When a recycled holder is bound again, the new
        // request on the same ImageView replaces the earlier one.
        Picasso.get().load(videoModel.thumbNailUrl).into(holder.imageView);

        // The listener keeps the position from this bind. A row is bound again when the adapter is
        // notified of a change, and that refreshes the position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, SearchItemVideoPlayer.class);
                // VideoModel is Parcelable. The "list" key must match the one read in
                // SearchItemVideoPlayer.
                intent.putExtra("list",models.get(position));
                context.startActivity(intent);

            }
        });





    }
    @Override
    public int getItemCount() {
        return models.size();
    }

    static class SearchItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;


        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The id must exist in search_item_view_holder. Otherwise imageView is null and
            // onBindViewHolder fails when it loads the thumbnail.
            imageView=itemView.findViewById(R.id.imageViewSearch);

        }
    }

}
