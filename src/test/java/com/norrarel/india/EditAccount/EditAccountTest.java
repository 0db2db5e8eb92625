/*
 * Tests the Edit Profile screen, reached from the Account tab's edit button, by reading
 * Firestore's UserDetails and UserNames collections after each update. A typed user name is stored
 * cleaned: "New Ann!" becomes "@NewAnn", with the space and the "!" removed and "@" added. Its
 * UserNames entry then moves from the old key to the new one. An empty field or a name held by
 * someone else leaves both collections as they were. Setting the offline system property makes the
 * update fail. The last test signs out through the screen's options menu.
 */
package com.norrarel.india.EditAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.norrarel.india.AppTest;
import com.norrarel.india.MainActivity;
import com.norrarel.india.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 and 22: Edit Profile, and signing out from its menu. */
public class EditAccountTest extends AppTest {

    /**
     * Starts on the Account tab and taps its edit button, then checks that the next started
     * activity is EditAccount.
     */
    private EditAccount openEditProfile() {
        MainActivity app = startApp("account");
        click(app, R.id.editProfileBtn);
        return launchNext(EditAccount.class);
    }

    private static void fill(EditAccount edit, String userName, String name, String bio) {
        ((EditText) edit.findViewById(R.id.UserNameUpdate)).setText(userName);
        ((EditText) edit.findViewById(R.id.NameUpdate)).setText(name);
        ((EditText) edit.findViewById(R.id.bioUpdate)).setText(bio);
        // click idles the main looper afterwards, so a toast shown straight from the click handler
        // can be read right away.
        click(edit, R.id.updateBtn);
    }

    @Test
    public void newUserNameIsCleanedAndMovedThenAccountShowsIt() {
        EditAccount edit = openEditProfile();
        fill(edit, "New Ann!", "Ann R.", "Maker of short videos");

        // A successful update returns to MainActivity with "account" as the selected tab.
        MainActivity account = launchNext(MainActivity.class);
        assertEquals("account", account.getIntent().getStringExtra("selected"));
        // The UserNames write can finish after MainActivity starts, so the test waits for it
        // before reading either collection.
        waitFor("the new UserNames entry", () -> doc("UserNames", "@NewAnn").exists());
        DocumentSnapshot details = doc("UserDetails", "ann@example.com");
        assertEquals("@NewAnn", details.getString("UserName"));
        assertEquals("Ann R.", details.getString("Name"));
        assertEquals("Maker of short videos", details.getString("Bio"));
        DocumentSnapshot entry = doc("UserNames", "@NewAnn");
        assertEquals("ann@example.com", entry.getString("UserEmail"));
        assertEquals(details.getString("ProfilePicUrl"), entry.getString("ProfilePicUrl"));
        // The old key is deleted, so the entry is moved rather than copied.
        assertFalse(doc("UserNames", "@ann").exists());
        // The Account tab shows the new name only after it reloads the profile.
        waitFor("the new name", () -> text(account.getWindow().getDecorView(), R.id.accountUserName).equals("@NewAnn"));
    }

    @Test
    public void emptyFieldsAndATakenUserNameChangeNothing() {
        EditAccount edit = openEditProfile();
        fill(edit, "ann2", "", "Bio");
        // The empty-field check runs before any lookup: the toast is already there once the click
        // has idled.
        assertEquals("Fields Should Not Empty", ShadowToast.getTextOfLatestToast());

        fill(edit, "bob", "Ann", "Bio");
        // "bob" is cleaned to "@bob", which already belongs to another account, so the update is
        // refused. The refusal's text ends with a space, and this comparison needs it exactly.
        waitFor("the refusal", () -> "User Name Already Exists ".equals(ShadowToast.getTextOfLatestToast()));
        // A further idle lets any late callback run before the test checks that nothing was
        // started.
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("@ann", doc("UserDetails", "ann@example.com").getString("UserName"));
        assertEquals("Ann Rivera", doc("UserDetails", "ann@example.com").getString("Name"));
        assertTrue(doc("UserNames", "@ann").exists());
        assertEquals("bob@example.com", doc("UserNames", "@bob").getString("UserEmail"));
    }

    @Test
    public void keepingTheUserNameSavesTheProfileAndAFailedCheckSaysSo() {
        EditAccount edit = openEditProfile();
        // With the offline property set, the user-name check fails, so the failure toast appears
        // and no activity starts.
        System.setProperty("stubs.offline", "true");
        fill(edit, "ann", "Ann", "New bio");
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        System.clearProperty("stubs.offline");
        // "ann" cleans to "@ann", the user's current name, so the profile is saved while the user
        // keeps that name.
        fill(edit, "ann", "Ann", "New bio");
        launchNext(MainActivity.class);
        waitFor("the new bio", () -> "New bio".equals(doc("UserDetails", "ann@example.com").getString("Bio")));
        assertEquals("@ann", doc("UserDetails", "ann@example.com").getString("UserName"));
        // Keeping the same name must not delete the user's own UserNames entry.
        waitFor("the kept UserNames entry", () -> doc("UserNames", "@ann").exists());
    }

    @Test
    public void signOutFromTheMenuLeavesAccountShowingSignIn() {
        EditAccount edit = openEditProfile();
        RoboMenu menu = new RoboMenu(edit);
        // onCreateOptionsMenu fills the RoboMenu, so the sign-out item can be found and clicked
        // without an action bar.
        edit.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.menu_sign_out)).click();

        // Sign-out takes effect at once: the user is gone right after the click, with no wait.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        MainActivity shown = launchNext(MainActivity.class);
        assertEquals("account", shown.getIntent().getStringExtra("selected"));
        // MainActivity comes back on the Account tab, which shows its sign-in layout because no
        // user is signed in.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.signInLayout).getVisibility());
    }
}
