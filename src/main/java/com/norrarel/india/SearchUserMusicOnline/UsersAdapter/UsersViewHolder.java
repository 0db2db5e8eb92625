/*
 * Turns each UserBean into a grid cell. A Holder stored in the view's tag lets recycled cells skip
 * findViewById; it only runs when a cell is first inflated. Binding loads the picture with
 * Picasso, sets the name, and attaches a click that starts UserProfileView with the bean's email.
 */
package com.norrarel.india.SearchUserMusicOnline.UsersAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrarel.india.R;
import com.norrarel.india.UserProfileView.UserProfileView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Grid adapter for found users: each cell shows the picture and UserName, and a tap opens that
 * user's profile.
 */
public class UsersViewHolder extends ArrayAdapter<UserBean> {
    /**
     * Holds the Holder of the cell bound last; getView reassigns it on every call, so it only has
     * meaning inside that call.
     */
    Holder holder;

    public UsersViewHolder(@NonNull Context context, int resource, @NonNull ArrayList<UserBean> objects) {
        super(context, resource, objects);
    }

    public static class Holder {
        private TextView userName;
        private CircleImageView profilePic;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final UserBean bean = getItem(position);

        // A null convertView means there is no recycled cell to reuse. A new one is inflated and
        // its two child views are cached in a new Holder; otherwise the Holder saved in the tag is
        // reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.users_view_holder, parent, false);
            holder.userName = convertView.findViewById(R.id.userNameHolder);
            holder.profilePic = convertView.findViewById(R.id.userPicHolder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Picasso.get().load(bean.getProfilePicUrl()).into(holder.profilePic);
        holder.userName.setText(bean.getUserName());

        // The listener is replaced on every bind, so a recycled cell opens the profile of the user
        // it now shows, not the user it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserProfileView.class);
                intent.putExtra("email", bean.getUserEmail());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
