/*
 * Opens the Search tab of MainActivity and the OnlineMusic results screen that a query in its
 * toolbar SearchView starts. It checks the thumbnail rows, the Sounds and Users tabs, and what
 * each tap starts. openSearchTab clicks the bottom navigation item, and searchFor builds on it,
 * submits the query and returns the launched OnlineMusic activity. count and tapAll read a row's
 * adapter and the intents its thumbnails start. Stub behavior is steered through the stubs.dataDir
 * and stubs.offline system properties and through ShadowMediaPlayer exceptions.
 */
package com.norrarel.india.ui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrarel.india.AppTest;
import com.norrarel.india.MainActivity;
import com.norrarel.india.MusicSearch.MusicPlayer.Player;
import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicBean;
import com.norrarel.india.MusicSearch.TrimAudio;
import com.norrarel.india.R;
import com.norrarel.india.SearchHolder.SearchItemVideoPlayer;
import com.norrarel.india.SearchUserMusicOnline.Fragments.SoundsFragment;
import com.norrarel.india.SearchUserMusicOnline.MusicAdapter.OnlineMusic;
import com.norrarel.india.UserProfileView.UserProfileView;
import com.norrarel.india.device.MediaPlayerDurations;
import com.norrarel.india.ui.home.Adapter.VideoModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/** Jobs 10-13: the Search tab's rows, and searching sounds and users from its toolbar. */
public class SearchTest extends AppTest {

    /**
     * Clicks the Search item in the bottom navigation and idles, so the tab's fragment and its
     * views exist before lookups.
     */
    private MainActivity openSearchTab() {
        MainActivity activity = startApp(null);
        activity.findViewById(R.id.navigation_search).performClick();
        idle();
        return activity;
    }

    /**
     * Returns -1 while no adapter is set, so a wait for a real count keeps polling until the row's
     * data has loaded.
     */
    private static int count(RecyclerView row) {
        return row.getAdapter() == null ? -1 : row.getAdapter().getItemCount();
    }

    /** Taps every thumbnail of a row; returns the ids of the videos it started. */
    private static Set<String> tapAll(RecyclerView row) {
        // Each click starts one activity, and nextStarted takes its intent, so exactly one id is
        // recorded per thumbnail.
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < count(row); i++) {
            row.findViewHolderForAdapterPosition(i).itemView.performClick();
            ids.add(((VideoModel) nextStarted().getParcelableExtra("list")).getPublicDocId());
        }
        return ids;
    }

    /** Types the query into the toolbar's search box and opens the results screen. */
    private OnlineMusic searchFor(String query) {
        MainActivity activity = openSearchTab();
        Toolbar toolbar = activity.findViewById(R.id.toolbarSearchFragment);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query as if the user pressed search, which starts the results
        // screen that launchNext picks up.
        searchView.setQuery(query, true);
        idle();
        return launchNext(OnlineMusic.class);
    }

    @Test
    public void searchTabShowsRandomComedyAndDiyRowsAndATapPlaysThatVideo() {
        MainActivity activity = openSearchTab();
        RecyclerView random = activity.findViewById(R.id.recyclerViewSearch);
        RecyclerView comedy = activity.findViewById(R.id.recyclerViewTopComedyVideos);
        RecyclerView diy = activity.findViewById(R.id.recyclerViewTopDIYVideos);
        // Expected counts: six videos in the random row, and two each in comedy and DIY.
        waitFor("the three rows", () -> count(random) == 6 && count(comedy) == 2 && count(diy) == 2);

        assertEquals(Set.of("pv3", "pv4"), tapAll(diy));
        assertEquals(Set.of("pv1", "pv2"), tapAll(comedy));

        comedy.findViewHolderForAdapterPosition(1).itemView.performClick();
        SearchItemVideoPlayer player = launchNext(SearchItemVideoPlayer.class);
        VideoModel video = player.getIntent().getParcelableExtra("list");
        View page = player.getWindow().getDecorView();
        // The owner's name is expected to show as "@ann" or "@bob", depending on which comedy
        // video sits at position 1.
        String owner = video.getUserEmail().equals("ann@example.com") ? "@ann" : "@bob";
        waitFor("the owner's name", () -> page.findViewById(R.id.homeUserName) != null
                && text(page, R.id.homeUserName).equals(owner));
        assertEquals(video.getDescription(), text(page, R.id.homeAboutVideo));
    }

    @Test
    public void searchBoxOpensSoundsAndUsersTabsForTheTypedText() {
        // The typed text reaches the results screen as the "text" extra.
        OnlineMusic results = searchFor("sun");
        assertEquals("sun", results.getIntent().getStringExtra("text"));
        TabLayout tabs = results.findViewById(R.id.searchTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sounds", tabs.getTabAt(0).getText().toString());
        assertEquals("Users", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void soundsTabListsMatchingAudioPreviewsItAndAddDownloadsItForTrimming() throws Exception {
        // Clears the shared static player so the wait below sees a player created by this tap and
        // not one left from an earlier test.
        Player.player = null; // a fresh app process has no player yet
        OnlineMusic results = searchFor("sun");
        ListView sounds = results.findViewById(R.id.listViewSoundsMusic);
        // Waits until every list item has a child view, so getChildAt(0) is a laid-out row.
        waitFor("the sounds", () -> sounds.getAdapter() != null && sounds.getChildCount() == sounds.getCount());
        assertEquals(1, sounds.getCount());
        View row = sounds.getChildAt(0);
        assertEquals("Sunrise", text(row, R.id.onlineMusicNameHolderButton));

        row.findViewById(R.id.onlineMusicNameHolderButton).performClick();
        waitFor("the preview to play", () -> Player.player != null && Player.player.isPlaying());

        // Add is expected to download the sound to MusicForTrim/audio.mp3, byte-identical to the
        // stub bucket copy, and to start TrimAudio with that path. The duration passed must be
        // within 100 ms of the file's measured length.
        row.findViewById(R.id.onlineAddMusicHolderBtn).performClick();
        Intent trim = nextStarted();
        assertEquals(TrimAudio.class.getName(), trim.getComponent().getClassName());
        File music = new File(results.getFilesDir(), "MusicForTrim/audio.mp3");
        assertEquals(music.getPath(), trim.getStringExtra("music"));
        File bucketCopy = new File(System.getProperty("stubs.dataDir"), "storage/audios-ackto/Sunrise.mp3");
        assertArrayEquals(Files.readAllBytes(bucketCopy.toPath()), Files.readAllBytes(music.toPath()));
        assertEquals(MediaPlayerDurations.durationMs(music.getPath()), trim.getIntExtra("duration", -1), 100);
    }

    @Test
    public void usersTabListsUsersFromTheKeyAndATapOpensThatProfile() {
        OnlineMusic results = searchFor("bob");
        ((ViewPager) results.findViewById(R.id.viewPagerSearchMusic)).setCurrentItem(1);
        idle();
        GridView users = results.findViewById(R.id.grid_view_user);
        waitFor("the users", () -> users.getAdapter() != null && users.getChildCount() == users.getCount());
        assertEquals(1, users.getCount());
        View bob = null;
        // Scans the laid-out cells for the one named "@bob" rather than assuming its position.
        for (int i = 0; i < users.getChildCount(); i++) {
            if (text(users.getChildAt(i), R.id.userNameHolder).equals("@bob")) {
                bob = users.getChildAt(i);
            }
        }
        assertTrue("@bob is listed", bob != null);

        bob.performClick();
        UserProfileView profile = launchNext(UserProfileView.class);
        assertEquals("bob@example.com", profile.getIntent().getStringExtra("email"));
        waitFor("bob's profile", () -> text(profile.getWindow().getDecorView(), R.id.profileViewUserName).equals("@bob"));
        RecyclerView videos = profile.findViewById(R.id.profileViewVideos);
        waitFor("his videos", () -> count(videos) == 2);
    }

    @Test
    public void soundsTabListsOnlyNamesStartingWithTheKeyOnceWhenItsViewIsRebuilt() {
        OnlineMusic results = searchFor("city");
        FragmentManager fm = results.getSupportFragmentManager();
        Fragment tab = fm.getFragments().stream().filter(f -> f instanceof SoundsFragment).findFirst().get();
        // Rebuilds the Sounds tab's view twice. Each time the list must still hold the single
        // matching sound "Citybeat", not an added copy.
        for (int round = 0; round < 2; round++) {
            ListView sounds = tab.getView().findViewById(R.id.listViewSoundsMusic);
            waitFor("the sounds", () -> sounds.getAdapter() != null);
            assertEquals(1, sounds.getCount());
            assertEquals("Citybeat", ((OnlineMusicBean) sounds.getItemAtPosition(0)).getAudioName());
            remakeView(tab);
        }
        // Leaving before the new search's results come.
        fm.beginTransaction().remove(tab).commitNow();
        idle();
    }

    @Test
    public void addDismissesItsDialogWhenTheDownloadFailsAndTakesTheLengthFromTheDownload() {
        OnlineMusic results = searchFor("sun");
        ListView sounds = results.findViewById(R.id.listViewSoundsMusic);
        waitFor("the sounds", () -> sounds.getAdapter() != null && sounds.getChildCount() == 1);
        View add = sounds.getChildAt(0).findViewById(R.id.onlineAddMusicHolderBtn);

        // With the stub offline, the download fails. A failure toast is expected, and the progress
        // dialog must be dismissed.
        System.setProperty("stubs.offline", "true");
        add.performClick();
        waitFor("the failure", () -> "Music Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Online for the download, but the audio's URL can't be opened right after it.
        System.clearProperty("stubs.offline");
        String url = doc("Audios", "a1").getString("audioUrl");
        // Back online, opening the audio URL in MediaPlayer throws. The duration must then come
        // from the downloaded file, within 100 ms of its measured length.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("offline"));
        add.performClick();
        Intent trim = nextStarted();
        assertEquals(MediaPlayerDurations.durationMs(trim.getStringExtra("music")), trim.getIntExtra("duration", -1), 100);
    }
}
