/*
 * Shows one of two layouts in the same view: a profile panel filled from the user's UserDetails
 * document, or a sign-in form. onCreateView wires the three buttons, then checks FirebaseAuth
 * once. A signed-in user goes straight to showProfile, and a later successful sign-in calls the
 * same method. Both paths therefore swap the layouts and load the profile the same way.
 */
package com.norrarel.india.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jaeger.library.StatusBarUtil;
import com.norrarel.india.AccountVideos.ViewVideos.ViewVideos;
import com.norrarel.india.EditAccount.EditAccount;
import com.norrarel.india.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Account tab: the signed-in user's profile with Edit Profile and My Videos, or an email and
 * password sign-in while nobody is signed in.
 */
public class Account extends Fragment {

    /**
     * Only one of these two layouts is meant to be visible at a time. The signed-out branch and
     * showProfile are the places that switch them.
     */
    private LinearLayout profileLayout, signInLayout;
    private CircleImageView profilePic;
    private TextView userName, name, bio, likes;
    private TextInputEditText email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Colours the host activity's status bar every time the view is created, since
        // MainActivity rebuilds this fragment on each switch to the tab.
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.red));

        profileLayout = view.findViewById(R.id.accountProfileLayout);
        signInLayout = view.findViewById(R.id.signInLayout);
        profilePic = view.findViewById(R.id.accountProfilePic);
        userName = view.findViewById(R.id.accountUserName);
        name = view.findViewById(R.id.accountName);
        bio = view.findViewById(R.id.accountBio);
        likes = view.findViewById(R.id.accountLikes);
        email = view.findViewById(R.id.signInEmail);
        password = view.findViewById(R.id.signInPassword);
        Button editProfile = view.findViewById(R.id.editProfileBtn);
        Button myVideos = view.findViewById(R.id.myVideosBtn);
        Button signIn = view.findViewById(R.id.signInBtn);

        // Edit Profile and My Videos start their screens without any extras.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), EditAccount.class));
            }
        });
        myVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ViewVideos.class));
            }
        });
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The check runs once per view creation, so a sign-out made elsewhere shows up only when
        // the tab is rebuilt.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            profileLayout.setVisibility(View.GONE);
            signInLayout.setVisibility(View.VISIBLE);
        } else {
            showProfile(user.getEmail());
        }
        return view;
    }

    private void signIn() {
        // The email is trimmed so stray spaces do not break the match. The password is used
        // exactly as typed, since spaces in it may be real.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // A blank email or password stops here with a toast, before any network call. An email
        // made only of spaces counts as blank once trimmed.
        if (emailText.equals("") || passwordText.equals("")) {
            Toast.makeText(getContext(), "Please Enter Email And Password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result arrives asynchronously; until then the form stays up and the button can be
        // pressed again.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emailText, passwordText)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success the email is taken from the returned user, not from the
                            // text field, so the profile is keyed by the address the server holds.
                            showProfile(task.getResult().getUser().getEmail());
                        } else {
                            // Every failure gives the same short toast and leaves the form as it
                            // was.
                            Toast.makeText(getContext(), "Sign In Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The layouts switch at once, but the profile views fill only when the document arrives, so
     * the panel briefly shows empty views.
     */
    private void showProfile(String userEmail) {
        signInLayout.setVisibility(View.GONE);
        profileLayout.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection("UserDetails").document(userEmail).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Picasso.get().load(Uri.parse(documentSnapshot.get("ProfilePicUrl").toString())).into(profilePic);
                        userName.setText(documentSnapshot.getString("UserName"));
                        name.setText(documentSnapshot.getString("Name"));
                        bio.setText(documentSnapshot.getString("Bio"));
                        // Likes is read with get() and joined by string concatenation, so a stored
                        // number 12 shows as "12 Likes" without a cast.
                        likes.setText(documentSnapshot.get("Likes") + " Likes");
                    }
                });
    }
}
