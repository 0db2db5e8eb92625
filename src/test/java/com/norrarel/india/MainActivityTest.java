/*
 * Tests MainActivity's bottom navigation and Account tab. The "selected" extra picks the first
 * fragment shown, and the Create item starts the music picker instead of switching fragments. The
 * Account tab shows the signed-in profile and opens Edit Profile and My Videos. With no user
 * signed in, the sign-in form refuses empty fields and a wrong password, then loads the profile of
 * the account that signs in.
 */
package com.norrarel.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;


import com.google.firebase.auth.FirebaseAuth;
import com.norrarel.india.AccountVideos.ViewVideos.ViewVideos;
import com.norrarel.india.EditAccount.EditAccount;
import com.norrarel.india.MusicSearch.SelectMusic;
import com.norrarel.india.ui.account.Account;
import com.norrarel.india.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 22 and 23: the start's tabs, the Account tab and signing in. */
public class MainActivityTest extends AppTest {

    @Test
    public void selectedExtraPicksTheTabAndHomeIsTheDefault() {
        // With no extra, Home is shown.
        assertTrue(shown(startApp(null)) instanceof HomeFragment);
        assertTrue(shown(startApp("home")) instanceof HomeFragment);
        assertTrue(shown(startApp("account")) instanceof Account);
    }

    @Test
    public void createTabOpensTheMusicPicker() {
        MainActivity activity = startApp(null);
        activity.findViewById(R.id.navigation_create).performClick();
        launchNext(SelectMusic.class);
        // Create starts another activity, so Home stays the fragment shown.
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void accountTabShowsTheProfileAndOpensEditProfileAndMyVideos() {
        MainActivity activity = startApp("account");
        // The profile loads from Firestore after the tab appears, so the test waits for the user
        // name.
        waitFor("the profile", () -> text(activity.getWindow().getDecorView(), R.id.accountUserName).equals("@ann"));
        assertEquals("Ann Rivera", text(activity.getWindow().getDecorView(), R.id.accountName));
        // The likes view may hold text around the number, so the test only checks that "7"
        // appears.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.accountLikes).contains("7"));

        click(activity, R.id.editProfileBtn);
        launchNext(EditAccount.class);
        click(activity, R.id.myVideosBtn);
        launchNext(ViewVideos.class);
    }

    @Test
    public void signedOutStartShowsSignInWhichRefusesAWrongPasswordAndAcceptsTheRightOne() {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = startApp("home");
        // With no user, Account is shown even though "home" was asked for.
        assertTrue(shown(activity) instanceof Account);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signInLayout).getVisibility());

        click(activity, R.id.signInBtn);
        // Empty fields are refused right after the click, before any sign-in attempt.
        assertEquals("Please Enter Email And Password", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.signInEmail)).setText("bob@example.com");
        ((EditText) activity.findViewById(R.id.signInPassword)).setText("wrong");
        click(activity, R.id.signInBtn);
        // A wrong password is only reported once the sign-in attempt finishes, so the test waits
        // for the toast.
        waitFor("the refusal", () -> "Sign In Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ((EditText) activity.findViewById(R.id.signInPassword)).setText("bob123");
        click(activity, R.id.signInBtn);
        waitFor("bob's profile", () -> text(activity.getWindow().getDecorView(), R.id.accountUserName).equals("@bob"));
        assertEquals("bob@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Once signed in, the sign-in layout is removed from the layout entirely, not just hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.signInLayout).getVisibility());
    }
}
