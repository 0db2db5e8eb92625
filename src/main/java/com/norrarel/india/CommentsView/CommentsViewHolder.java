/*
 * ArrayAdapter that turns each CommentsBean into a row of comments_view_holder, showing the
 * comment text and a circular profile picture loaded by Picasso. A new row gets a fresh Holder
 * stored in its tag, and a reused row hands its Holder back.
 */
package com.norrarel.india.CommentsView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrarel.india.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentsViewHolder extends ArrayAdapter<CommentsBean> {
    /**
     * Shared across all getView calls and overwritten on each one, so it only refers to the row
     * being built.
     */
    Holder holder;


    public CommentsViewHolder(@NonNull Context context, int resource, @NonNull ArrayList<CommentsBean> objects) {
        super(context, resource, objects);
    }

    public static class Holder
    {

   private     TextView comment;
  private     CircleImageView profilePic;

    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        CommentsBean bean=getItem(position);

        if (convertView==null)
        {
            holder=new Holder();
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.comments_view_holder,parent,false);
            convertView.setTag(holder);
        }else
        {
            holder=(Holder)convertView.getTag();
        }

        // These lookups run on every call, for new and recycled rows alike, so the Holder always
        // points at this row's views.
        holder.comment=convertView.findViewById(R.id.textViewComment);
        holder.profilePic=convertView.findViewById(R.id.imageViewComments);
        // Picasso loads the URL in the background and fills the image view when it arrives.
        Picasso.get().load(bean.getProfilePicUrl()).into(holder.profilePic);
        holder.comment.setText(bean.getComment());

        return convertView;
    }
}
