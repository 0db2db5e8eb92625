/*
 * Robolectric tests that drive the app from the Account tab into My Videos and the drafts player.
 * They check both the screens and the backing data: Firestore documents through doc() and storage
 * files under the data directory. Each test starts with startApp("account"). The drafts tests
 * first copy a sample video into the app's files, so the drafts screens have something to show.
 * Asynchronous work is awaited with waitFor conditions and idle().
 */
package com.norrarel.india.AccountVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.norrarel.india.AccountVideos.Adapter.AccountVideosAdapter;
import com.norrarel.india.AccountVideos.Fragments.UserDraftsVideos;
import com.norrarel.india.AccountVideos.Fragments.UserVideosOnline;
import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideoPlayer;
import com.norrarel.india.AccountVideos.VideoPlayer.AccountVideosBean;
import com.norrarel.india.AccountVideos.VideoPlayer.DraftsVideoAdapter;
import com.norrarel.india.AccountVideos.VideoPlayer.DraftsVideoPlayer;
import com.norrarel.india.AccountVideos.ViewVideos.ViewVideos;
import com.norrarel.india.AppTest;
import com.norrarel.india.MainActivity;
import com.norrarel.india.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import info.androidhive.fontawesome.FontDrawable;

/** Jobs 19 and 20: My Videos with its uploads and drafts, and the drafts pager player. */
public class MyVideosTest extends AppTest {

    /**
     * Resolves a path under the directory named by the stubs.dataDir system property, where the
     * storage paths used below are kept. Tests can then seed and inspect those files directly.
     */
    private static File dataFile(String path) {
        return new File(System.getProperty("stubs.dataDir"), path);
    }

    /** A draft as Save to drafts leaves it: a copy of a 4 s sample video in files/DraftsVideo. */
    private static File makeDraft(MainActivity app) throws Exception {
        // The draft is named 1234.mp4 under files/DraftsVideo. The drafts grid and player later
        // receive its absolute path as their videoUrl.
        File draft = new File(app.getFilesDir(), "DraftsVideo/1234.mp4");
        // mkdirs comes first because Files.copy does not create missing parent directories and
        // would fail on a fresh files directory.
        draft.getParentFile().mkdirs();
        // Copies another user's uploaded video from its storage folder, leaving the source file in
        // place.
        Files.copy(dataFile("storage/default/UserVideos/bob@example.com/02:08:2026/11:20:30/Video/video.mp4").toPath(), draft.toPath());
        return draft;
    }

    @Test
    public void myVideosPlaysAndDeletesUploadsAndPlaysDrafts() throws Exception {
        MainActivity app = startApp("account");
        File draft = makeDraft(app);
        click(app, R.id.myVideosBtn);
        // Takes the activity the click started, so the checks below run on the real ViewVideos
        // screen.
        ViewVideos videos = launchNext(ViewVideos.class);

        ViewPager pager = videos.findViewById(R.id.viewPagerUserVideos);
        assertTrue(pager.getAdapter() instanceof AccountVideosAdapter);
        TabLayout tabs = videos.findViewById(R.id.userVideosTabLayout);
        assertEquals(2, tabs.getTabCount());
        // Icons, not titles, mark the tabs, matching an adapter that gives no page titles.
        assertTrue(tabs.getTabAt(0).getIcon() instanceof FontDrawable);
        assertTrue(tabs.getTabAt(1).getIcon() instanceof FontDrawable);
        // The fragment order in the manager follows the pager positions: 0 holds uploads, 1 holds
        // drafts.
        assertTrue(videos.getSupportFragmentManager().getFragments().get(0) instanceof UserVideosOnline);
        assertTrue(videos.getSupportFragmentManager().getFragments().get(1) instanceof UserDraftsVideos);

        // Uploads: ann's two videos; a tap plays one online.
        GridView uploads = videos.findViewById(R.id.grid_View_Account_Videos);
        // The uploads grid fills asynchronously, so the test waits for exactly two cells: the two
        // videos stored for ann.
        waitFor("ann's two videos", () -> uploads.getChildCount() == 2);
        AccountVideosBean first = (AccountVideosBean) uploads.getAdapter().getItem(0);
        uploads.getChildAt(0).findViewById(R.id.accountVideoThumbnail).performClick();
        Intent play = nextStarted();
        assertEquals(AccountVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("online", play.getStringExtra("from"));
        // The played URL must equal the VideoUrl of the PublicVideos document named by the bean's
        // publicDocId. This ties the grid item to its public record.
        assertEquals(doc("PublicVideos", first.getPublicDocId()).getString("VideoUrl"), play.getStringExtra("videoUrl"));
        // setup() drives the player through creation to resumed, checking that it opens with this
        // intent without throwing.
        Robolectric.buildActivity(AccountVideoPlayer.class, play).setup();

        // A long press and Delete remove both documents and the three Storage files.
        uploads.getChildAt(0).findViewById(R.id.accountVideoThumbnail).performLongClick();
        // Lets the long press show its dialog before getLatestAlertDialog reads it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.deleteVideoBtn).performClick();
        // The grid reloads after the delete. Its count dropping from 2 to 1 marks that the delete
        // ran, and by then the dialog must be dismissed.
        waitFor("the grid to reload", () -> UserVideosOnline.gridView.getAdapter().getCount() == 1);
        assertFalse(dialog.isShowing());
        assertFalse(doc("PublicVideos", first.getPublicDocId()).exists());
        assertFalse(doc("UserVideos", "ann@example.com", "Videos", first.getUserDocId()).exists());
        // The storage folder is rebuilt from the bean's date and time, because an upload keeps
        // video.mp4, audio.mp3 and Thumbnail.png under UserVideos/{email}/{date}/{time}/Video/.
        String folder = "storage/default/UserVideos/ann@example.com/" + first.getDate() + "/" + first.getTime() + "/Video/";
        // All three files must be gone; the test waits for this because file removal completes
        // asynchronously.
        waitFor("the files to go", () -> !dataFile(folder + "video.mp4").exists()
                && !dataFile(folder + "audio.mp3").exists() && !dataFile(folder + "Thumbnail.png").exists());
        // The remaining video's public document must still exist, showing that the delete touched
        // only the chosen video.
        AccountVideosBean other = (AccountVideosBean) UserVideosOnline.gridView.getAdapter().getItem(0);
        assertTrue(doc("PublicVideos", other.getPublicDocId()).exists());

        // Drafts: the saved file; a tap plays it from the device.
        GridView drafts = videos.findViewById(R.id.grid_View_Account_Videos_Drafts);
        // One cell: the file made by makeDraft, since the drafts grid lists files on the device.
        waitFor("the draft", () -> drafts.getChildCount() == 1);
        drafts.getChildAt(0).findViewById(R.id.relativeLayoutVideoViewDrafts).performClick();
        Intent playDraft = nextStarted();
        assertEquals(AccountVideoPlayer.class.getName(), playDraft.getComponent().getClassName());
        assertEquals("drafts", playDraft.getStringExtra("from"));
        // Drafts pass the local absolute path as videoUrl with from set to "drafts", where uploads
        // pass the online URL with from set to "online".
        assertEquals(draft.getAbsolutePath(), playDraft.getStringExtra("videoUrl"));
        ActivityController<AccountVideoPlayer> player = Robolectric.buildActivity(AccountVideoPlayer.class, playDraft).setup();
        Player exo = ((PlayerView) player.get().findViewById(R.id.accountVideoPlayerView)).getPlayer();
        // After pause, stop and destroy, the player must be in STATE_IDLE, so leaving the screen
        // stops playback.
        player.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    /**
     * Recreating the uploads fragment's view must not add the query results a second time. After
     * remakeView and idle, the adapter still holds two items, not four.
     */
    @Test
    public void uploadsGridListsEachVideoOnceWhenItsViewIsMadeAgain() {
        startApp("account");
        ActivityController<ViewVideos> videos = Robolectric.buildActivity(ViewVideos.class).setup();
        Fragment online = videos.get().getSupportFragmentManager().getFragments().get(0);
        remakeView(online);
        idle();
        assertEquals(2, UserVideosOnline.gridView.getAdapter().getCount());

        // Leaving before the query comes back.
        remakeView(online);
        videos.pause().stop().destroy();
        idle();
    }

    /**
     * Opens the drafts player directly with a draft path. One page plays it, and Back empties the
     * pager, stops playback and finishes the activity.
     */
    @Test
    public void draftsPagerPlaysTheDraftAndBackEmptiesIt() throws Exception {
        MainActivity app = startApp("account");
        File draft = makeDraft(app);
        Intent intent = new Intent(app, DraftsVideoPlayer.class).putExtra("videoUrl", draft.getAbsolutePath());
        DraftsVideoPlayer player = Robolectric.buildActivity(DraftsVideoPlayer.class, intent).setup().get();
        idle();

        ViewPager2 pager = player.findViewById(R.id.viewPagerAccountVideoPlayerDrafts);
        assertTrue(pager.getAdapter() instanceof DraftsVideoAdapter);
        // One page, since the intent carries one videoUrl.
        assertEquals(1, pager.getAdapter().getItemCount());
        // ViewPager2 keeps its pages in a RecyclerView that is its first child, so the page at
        // position 0 is reached through that view holder.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        PlayerView page = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_view);
        // The page's player must have loaded exactly the draft's path as its media item URI and
        // must be set to play when ready.
        assertEquals(draft.getAbsolutePath(), page.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(page.getPlayer().getPlayWhenReady());

        player.onBackPressed();
        // Back brings the adapter to zero items and clears play-when-ready. The player ends idle
        // and the activity is finishing.
        assertEquals(0, pager.getAdapter().getItemCount());
        assertFalse(page.getPlayer().getPlayWhenReady());
        assertTrue(player.isFinishing());
        assertEquals(Player.STATE_IDLE, page.getPlayer().getPlaybackState());
    }
}
