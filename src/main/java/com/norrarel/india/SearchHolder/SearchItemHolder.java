package com.norrarel.india.SearchHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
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

/**
 * RecyclerView adapter showing one thumbnail per VideoModel; tapping a thumbnail opens
 * SearchItemVideoPlayer with that single item.
 */
public class SearchItemHolder extends RecyclerView.Adapter<SearchItemHolder.SearchItemViewHolder>{

    private Context context;
    private ArrayList<VideoModel> model;

    public SearchItemHolder(ArrayList<VideoModel> model,Context context){
        this.model=model;
        this.context=context;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_view_holder,parent,false);
        return new SearchItemViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, final int position) {
        final VideoModel videoModel=model.get(position);


        // The Runnable is run directly on the calling thread, so the Picasso load starts
        // synchronously inside the bind, as if the call were inline.
        new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(videoModel.thumbNailUrl).into(holder.imageView);
            }
        }.run();

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, SearchItemVideoPlayer.class);
                // The extra is cast to Parcelable, so VideoModel must implement Parcelable or this
                // throws ClassCastException on click. The "list" key must match the one read in
                // SearchItemVideoPlayer.
                intent.putExtra("list",(Parcelable) model.get(position));
                context.startActivity(intent);

            }
        });





    }
    @Override
    public int getItemCount() {
        return model.size();
    }

    static class SearchItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;


        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.imageViewSearch);

        }
    }

}
