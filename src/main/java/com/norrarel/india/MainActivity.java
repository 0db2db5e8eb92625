/*
 * Hosts one fragment at a time under the bottom navigation bar. The selection listener swaps in a
 * fresh Search, Account or Home fragment, while Create starts the music picker instead. The
 * listener is set before the starting tab is chosen, so that choice runs it and fills the
 * container.
 */
package com.norrarel.india;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.norrarel.india.MusicSearch.SelectMusic;
import com.norrarel.india.ui.account.Account;
import com.norrarel.india.ui.home.HomeFragment;
import com.norrarel.india.ui.search.Search;

/**
 * Launcher: bottom navigation with Home, Search, Create and Account. The "selected" extra
 * ("home" or "account") picks the tab; nobody signed in always lands on Account.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigationView = findViewById(R.id.bottomNavigationView);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_create) {
                    // Create opens the music picker on top and leaves the current tab selected.
                    startActivity(new Intent(MainActivity.this, SelectMusic.class));
                    return false;
                }
                if (id == R.id.navigation_search) {
                    showFragment(new Search());
                } else if (id == R.id.navigation_account) {
                    showFragment(new Account());
                } else {
                    // Any other item falls here, including Home, so a new menu id without its own
                    // branch shows Home.
                    showFragment(new HomeFragment());
                }
                return true;
            }
        });

        // A null current user forces Account whatever the extra says, since that tab holds the
        // sign-in form. For a signed-in user, a missing extra or any value other than "account"
        // selects Home.
        if (FirebaseAuth.getInstance().getCurrentUser() == null
                || "account".equals(getIntent().getStringExtra("selected"))) {
            navigationView.setSelectedItemId(R.id.navigation_account);
        } else {
            navigationView.setSelectedItemId(R.id.navigation_home);
        }
    }

    /**
     * Each tab switch builds a new fragment and replaces the container's content. Tabs keep no
     * state between visits, and nothing is added to the back stack.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }
}
