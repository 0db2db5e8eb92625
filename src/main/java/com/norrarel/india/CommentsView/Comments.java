/*
 * Lists and adds comments for one public video stored in Firestore under
 * PublicVideos/{docId}/Comments, where docId comes in as an Intent extra. onCreate wires the
 * views, loads the list once, and makes the send button call addComment. addComment writes one
 * document built from the text field and the profilePicUrl and UserEmail extras, then reloads the
 * list and clears the field. getComments reads every comment document into CommentsBean objects
 * and puts a new CommentsViewHolder over them into the ListView.
 */
package com.norrarel.india.CommentsView;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norrarel.india.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaeger.library.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Comments extends AppCompatActivity
{

    private TextInputEditText comment;
    private ImageView sendBtn;
    private ListView listView;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);




        // The status bar colour is set before setContentView; it does not depend on the layout.
        Window window=getWindow();
        StatusBarUtil.setColor(this,getResources().getColor(R.color.red));
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }


        setContentView(R.layout.activity_comments);

        comment=findViewById(R.id.commentsTextField);
        sendBtn=findViewById(R.id.addCommentBtn);
        listView=findViewById(R.id.listViewComments);
        getComments();
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment();
            }
        });


    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void getComments()
    {
        // A fresh list on every call means a reload replaces the shown comments instead of adding
        // them a second time; it is final so the listener can fill it.
        final ArrayList<CommentsBean> comments=new ArrayList<>();
        FirebaseFirestore firestore=FirebaseFirestore.getInstance();
        firestore.collection("PublicVideos").document(getIntent().getStringExtra("docId")).collection("Comments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On a failed read nothing changes, so the ListView keeps whatever adapter it had.
                if (task.isSuccessful())
                {
                    for (QueryDocumentSnapshot documentSnapshot:task.getResult()){

                        CommentsBean commentsBean=new CommentsBean();
                        // Every comment document is expected to hold comment, profilePicUrl and
                        // userEmail; get returns null for a missing field.
                        commentsBean.setComment(documentSnapshot.get("comment").toString());

                        commentsBean.setProfilePicUrl(documentSnapshot.get("profilePicUrl").toString());
                        commentsBean.setUserEmail(documentSnapshot.get("userEmail").toString());
                        comments.add(commentsBean);
                    }

                    // The adapter is replaced as a whole each time, built with the application
                    // context and the list filled above.
                    listView.setAdapter(new CommentsViewHolder(getApplicationContext(),R.layout.comments_view_holder,comments));


                }
            }
        });

    }

    private void addComment()
    {
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        // Only an exact empty string is refused; text made only of spaces is still posted.
        if (comment.getText().toString().equals(""))
        {
            Toast.makeText(this,"Please Enter Something To Add Comment", Toast.LENGTH_LONG).show();
        }else
        {
            // The document id has the pattern dd:MM:yyyy-HH:mm:ss.SSS: a 24-hour clock down to
            // the millisecond, so comments posted at different times get different ids and one
            // set never replaces an earlier comment.
            SimpleDateFormat currentDate=new SimpleDateFormat("dd:MM:yyyy");
            // One Date feeds both formatters, so the date and time parts of the id describe the
            // same instant.
            Date date=new Date();
            String dateText=currentDate.format(date);
            SimpleDateFormat currentTime=new SimpleDateFormat("HH:mm:ss.SSS");
            String timeText=currentTime.format(date);
            FirebaseFirestore firestore=FirebaseFirestore.getInstance();
            Map<String,Object> map=new HashMap<>();
            map.put("comment",comment.getText().toString());
            map.put("profilePicUrl",getIntent().getStringExtra("profilePicUrl"));
            map.put("userEmail",getIntent().getStringExtra("UserEmail"));
            // The id is also kept inside the document as its docId field.
            map.put("docId",dateText+"-"+timeText);
            // set writes the whole document at that id under the video's Comments collection.
            firestore.collection("PublicVideos").document(getIntent().getStringExtra("docId")).collection("Comments").document(dateText+"-"+timeText).set(map);
            // The list is reloaded and the field cleared right after the write is issued, without
            // waiting for it to complete.
            getComments();
            comment.setText("");


        }




    }







}
