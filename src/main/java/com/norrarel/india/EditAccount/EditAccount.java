/*
 * Lets the user edit name, bio and user name, and sign out from the options menu. The update
 * button runs updateDetails, which requires all three fields, strips whitespace and non-word
 * characters from the user name, and looks up "@" plus that name in UserNames. It continues only
 * if the query succeeds and no entry for another email matches. It then reads the user's
 * UserDetails document, deletes the UserNames entry for the old name, and calls updateNow.
 * updateNow merges UserName, Bio and Name into UserDetails, writes a UserNames entry for the new
 * name, and returns to MainActivity with selected set to "account".
 */
package com.norrarel.india.EditAccount;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norrarel.india.MainActivity;
import com.norrarel.india.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class EditAccount extends AppCompatActivity
{
    private TextInputEditText  bioEditText;
    private TextInputEditText  nameEditText;
    private TextInputEditText  userNameEditText;
    /**
     * Created when the activity object is built; the callbacks in updateDetails and updateNow's
     * inner listener write through it.
     */
    FirebaseFirestore firebaseFirestore=FirebaseFirestore.getInstance();
    /**
     * Shared between the result loop and the check after it; it is reset to false at the start of
     * every successful query.
     */
    boolean isNameAlreadyExists;

    CollectionReference reference=firebaseFirestore.collection("UserNames");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
           Window window= getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }
        bioEditText=findViewById(R.id.bioUpdate);
        nameEditText=findViewById(R.id.NameUpdate);
        userNameEditText=findViewById(R.id.UserNameUpdate);
        Button button=findViewById(R.id.updateBtn);


        getSupportActionBar().setTitle("Edit Profile");




        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {


                updateDetails();


            }
        });



}
 @Override
    public boolean onCreateOptionsMenu(Menu menu)
         {


    getMenuInflater().inflate(R.menu.sign_out_menu,menu);
             // Signing out opens MainActivity with selected set to "account" and reports the click
             // as handled.
             menu.findItem(R.id.menu_sign_out).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
             {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                FirebaseAuth auth=FirebaseAuth.getInstance();
                auth.signOut();
               Intent i = new Intent(EditAccount.this, MainActivity.class);
                i.putExtra("selected","account");
                System.out.println("Sign Out");
               startActivity(i);

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }






   private void updateNow(final String newUserName)
       {
           FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

           FirebaseAuth auth = FirebaseAuth.getInstance();

           final FirebaseUser user = auth.getCurrentUser();

           // The three fields are checked again against their current text, although the user name
           // written is the argument passed in.
           if (userNameEditText.getText().toString().equals("")  || bioEditText.getText().toString().equals("") || nameEditText.getText().toString().equals(""))
               {
                   Toast.makeText(getApplicationContext(),"Fields Should Not Empty",Toast.LENGTH_SHORT).show();

               } else {
               Map<String, Object> map = new HashMap<>();

               map.put("UserName", newUserName);

               map.put("Bio", bioEditText.getText().toString());
               map.put("Name", nameEditText.getText().toString());


               // Merge keeps fields not in the map, such as UserEmail and ProfilePicUrl, which the
               // read below copies.
               firebaseFirestore.collection("UserDetails").document(user.getEmail()).set(map, SetOptions.merge());


               // The read is issued after the merge; UserDetails must already hold UserEmail and
               // ProfilePicUrl, since get returns null for a missing field.
               firebaseFirestore.collection("UserDetails").document(user.getEmail()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                   @Override
                   public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                       if (!task.isSuccessful()) return;
                       DocumentSnapshot snapshot = task.getResult();
                       Map<String, Object> changeUserName = new HashMap<>();


                       changeUserName.put("UserName", newUserName);
                       changeUserName.put("UserEmail", snapshot.get("UserEmail").toString());
                       changeUserName.put("ProfilePicUrl", snapshot.get("ProfilePicUrl").toString());

                       // The new UserNames document id is the name with its "@", matching the
                       // value the lookup in updateDetails compares against.
                       firebaseFirestore.collection("UserNames").document(newUserName).set(changeUserName);


                   }
               });


               // Navigation starts right away and does not wait for the writes above to finish.
               Intent intent = new Intent(EditAccount.this, MainActivity.class);
               intent.putExtra("selected", "account");
               startActivity(intent);

           }


       }




         private void updateDetails()
         {

           if (userNameEditText.getText().toString().equals("")  || bioEditText.getText().toString().equals("") || nameEditText.getText().toString().equals(""))
           {
               Toast.makeText(getApplicationContext(),"Fields Should Not Empty",Toast.LENGTH_SHORT).show();

           } else
               {
                   // Whitespace goes first, then every character outside letters, digits and
                   // underscore; for example "john doe_1!" becomes "johndoe_1!" and then
                   // "johndoe_1".
                   final String newUserName=userNameEditText.getText().toString().replaceAll("\\s","").replaceAll("\\W","");
                   System.out.println(newUserName);


                   // Stored UserName values carry a leading "@", so the cleaned name is prefixed
                   // before comparing.
                   FirebaseFirestore.getInstance().collection("UserNames").whereEqualTo("UserName","@"+newUserName).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                       @Override
                       public void onComplete(@NonNull Task<QuerySnapshot> task)
                       {
                           if (task.isSuccessful())
                           {
                               isNameAlreadyExists=false;

                               // An empty result leaves the flag false. Each matching entry of
                               // another user shows a toast and sets the flag, and the loop goes
                               // on to the end.
                               for (DocumentSnapshot documentSnapshot:task.getResult())
                               {

                                   System.out.println("In For Loop");



                                   // The user's own entry does not count, so keeping the current
                                   // name still saves the other fields.
                                   if (documentSnapshot.getString("UserName").equals("@"+newUserName) && !FirebaseAuth.getInstance().getCurrentUser().getEmail().equals(documentSnapshot.getString("UserEmail")))
                                   {

                                       Toast.makeText(getApplicationContext(),"User Name Already Exists ",Toast.LENGTH_SHORT).show();
                                       isNameAlreadyExists=true;



                                   }


                               }

                           } else
                           {
                               // A failed query shows this toast, and the check below then skips
                               // the update.
                               Toast.makeText(getApplicationContext(),"Update Failed",Toast.LENGTH_SHORT).show();
                           }
                           // The update goes ahead only when no other user's UserNames entry matched.
                           if (task.isSuccessful() && !isNameAlreadyExists)
                           {


                               FirebaseAuth auth=FirebaseAuth.getInstance();
                               FirebaseUser firebaseUser=auth.getCurrentUser();

                               firebaseFirestore.collection("UserDetails").document(firebaseUser.getEmail()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                   @Override
                                   public void onComplete(@NonNull Task<DocumentSnapshot> task)
                                   {
                                       if (task.isSuccessful())
                                       {
                                           DocumentSnapshot documentSnapshot=task.getResult();

                                           // The entry keyed by the current name is deleted even
                                           // when it equals the new one; updateNow then writes it
                                           // again. For "@john" kept as "@john", the delete and
                                           // the set both target UserNames/@john.
                                           FirebaseFirestore.getInstance().collection("UserNames").document(documentSnapshot.get("UserName").toString()).delete();
                                           // The name that was checked becomes the new name, even
                                           // if the field was edited since.
                                           updateNow("@"+newUserName);
                                       }
                                   }
                               });




                           }

                       }
                   });




               }


             }}
