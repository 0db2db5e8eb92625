/*
 * Drives the Home fragment of MainActivity under Robolectric and checks each feed row against the
 * Firestore documents it shows, using the AppTest helpers to start the app, poll, read documents
 * and catch started activities. openHome sets the shared home field and waits for its adapter.
 * rowAt scrolls the pager and polls for a bound holder, and row finds a video's position by
 * publicDocId and waits for its owner's name. The tests then click row buttons and poll fields
 * with waitForField, because Firestore writes land asynchronously. Every other helper reads home,
 * so openHome, directly or through row, has to run first in each test.
 */
package com.norrarel.india.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.norrarel.india.AppTest;
import com.norrarel.india.CommentsView.Comments;
import com.norrarel.india.MainActivity;
import com.norrarel.india.R;
import com.norrarel.india.SearchHolder.SearchItemVideoPlayer;
import com.norrarel.india.UserProfileView.UserProfileView;
import com.norrarel.india.ui.home.Adapter.VideoAdapter;
import com.norrarel.india.ui.home.Adapter.VideoAdapter.VideoViewHolder;
import com.norrarel.india.ui.home.Adapter.VideoModel;

import info.androidhive.fontawesome.FontDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Jobs 2-9: the Home feed's pages and their buttons. */
public class HomeFeedTest extends AppTest {

    /**
     * Email used as the document id under UserLikes, UserDetails and Reports for the user who
     * likes, reports and comments in these tests.
     */
    private static final String ANN = "ann@example.com";

    /**
     * Null until openHome runs; rowAt, row, holder and the tests all read the fragment through
     * this field.
     */
    private HomeFragment home;

    /**
     * Starts the app with a null argument and waits for the adapter, since the feed list is built
     * only after its query returns.
     */
    private HomeFragment openHome() {
        MainActivity activity = startApp(null);
        home = (HomeFragment) shown(activity);
        waitFor("the feed", () -> home.adapter != null);
        return home;
    }

    /** Scrolls the pager to the row at pos and returns its bound holder. */
    private VideoViewHolder rowAt(int pos) {
        // Passing false jumps straight to the position without smooth scrolling. Child 0 of the
        // pager is cast to RecyclerView, so the row's holder can be looked up there.
        home.pager.setCurrentItem(pos, false);
        RecyclerView list = (RecyclerView) home.pager.getChildAt(0);
        // A one-element array lets the polling lambda store the holder, because a captured local
        // must be effectively final.
        VideoViewHolder[] holder = new VideoViewHolder[1];
        // findViewHolderForAdapterPosition returns null until the row is laid out and bound, so
        // this polls instead of reading once.
        waitFor("row " + pos, () ->
                (holder[0] = (VideoViewHolder) list.findViewHolderForAdapterPosition(pos)) != null);
        return holder[0];
    }

    /** Opens Home and the row of that public video, once its owner's name has been shown. */
    private View row(String publicDocId) {
        openHome();
        // If no model matches, pos stays -1 and rowAt is asked for position -1. If several match,
        // the last one wins.
        int pos = -1;
        for (int i = 0; i < home.videoModelList.size(); i++) {
            if (home.videoModelList.get(i).getPublicDocId().equals(publicDocId)) {
                pos = i;
            }
        }
        View view = rowAt(pos).itemView;
        // Waits until the name text starts with "@", as with "@bob" for pv2, so later assertions
        // don't read a row whose owner's data hasn't arrived yet.
        waitFor("the owner's name", () -> text(view, R.id.homeUserName).startsWith("@"));
        return view;
    }

    /**
     * Maps a row view back to its holder, so tests can reach the holder's player and play/pause
     * button.
     */
    private VideoViewHolder holder(View row) {
        return (VideoViewHolder) ((RecyclerView) home.pager.getChildAt(0)).getChildViewHolder(row);
    }

    private static Object field(String path, String field) {
        String[] parts = path.split("/");
        return doc(parts[0], Arrays.copyOfRange(parts, 1, parts.length)).get(field);
    }

    /**
     * Compares with Objects.equals, so the expected value must match Firestore's Java type:
     * integer fields come back as Long, which is why callers pass 6L rather than 6.
     */
    private static void waitForField(String path, String field, Object value) {
        waitFor(path + " " + field + " = " + value, () -> Objects.equals(value, field(path, field)));
    }

    @Test
    public void feedShowsEveryPublicVideoWithItsOwnerCountsLikedStateAndPlayer() throws Exception {
        // Puts a stale file in ShareVideo before Home opens. The assertion below expects opening
        // Home to delete it.
        File leftover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ShareVideo/old.mp4");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());

        View row = row("pv2");
        assertFalse(leftover.exists());
        Set<String> ids = new HashSet<>();
        for (VideoModel model : home.videoModelList) {
            ids.add(model.getPublicDocId());
        }
        // Exactly these six public videos are expected, each once.
        assertEquals(new HashSet<>(Arrays.asList("pv1", "pv2", "pv3", "pv4", "pv5", "pv6")), ids);

        assertEquals("@bob", text(row, R.id.homeUserName));
        assertEquals("3", text(row, R.id.likesTextView));
        assertEquals("0", text(row, R.id.commentTextView));
        assertEquals("1", text(row, R.id.shareTextView));
        assertEquals("When the alarm rings on Monday", text(row, R.id.homeAboutVideo));
        // Ann is expected to have liked pv2 already, so the filled heart shows and the empty one
        // is hidden. The wait covers the like lookup, which finishes after the counts.
        waitFor("the liked state", () -> row.findViewById(R.id.likedHomePage).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dislikeHomePage).getVisibility());

        VideoViewHolder holder = holder(row);
        // The player's current item must use the same URL stored in the PublicVideos document.
        String url = (String) field("PublicVideos/pv2", "VideoUrl");
        assertTrue(url.startsWith("http://"));
        assertEquals(Uri.parse(url), holder.player.getCurrentMediaItem().playbackProperties.uri);

        // Pausing first makes the two clicks a known toggle. The first click starts playback and
        // hides the play/pause button, and the second click pauses and shows it again.
        holder.player.setPlayWhenReady(false);
        row.findViewById(R.id.relativeLayoutVideoView).performClick();
        assertTrue(holder.player.getPlayWhenReady());
        assertEquals(View.INVISIBLE, holder.playPauseBtn.getVisibility());
        waitFor("playback", holder.player::isPlaying);
        row.findViewById(R.id.relativeLayoutVideoView).performClick();
        assertFalse(holder.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, holder.playPauseBtn.getVisibility());
    }

    @Test
    public void likeRaisesTheThreeCountsAndUnlikeTakesThemBack() {
        View row = row("pv1");
        row.findViewById(R.id.dislikeHomePage).performClick();
        // Liking pv1, Ann's own video uv1, raises its public copy from 5 to 6, its UserVideos copy
        // from 5 to 6 and Ann's Likes total from 7 to 8, and adds a UserLikes entry.
        waitForField("PublicVideos/pv1", "Like", 6L);
        waitForField("UserVideos/ann@example.com/Videos/uv1", "Like", 6L);
        waitForField("UserDetails/ann@example.com", "Likes", 8L);
        assertEquals("pv1", field("UserLikes/ann@example.com/LikedVideos/pv1", "publicDocId"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.likedHomePage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dislikeHomePage).getVisibility());
        waitFor("the live count", () -> text(row, R.id.likesTextView).equals("6"));

        // Unliking undoes each step: 6 back to 5 on both video copies, 8 back to 7 on the total,
        // and the UserLikes entry is removed.
        row.findViewById(R.id.likedHomePage).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.dislikeHomePage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.likedHomePage).getVisibility());
        waitForField("PublicVideos/pv1", "Like", 5L);
        waitForField("UserVideos/ann@example.com/Videos/uv1", "Like", 5L);
        waitForField("UserDetails/ann@example.com", "Likes", 7L);
        waitFor("the like entry to go", () -> !doc("UserLikes", ANN, "LikedVideos", "pv1").exists());
        waitFor("the live count", () -> text(row, R.id.likesTextView).equals("5"));
    }

    @Test
    public void unlikeAtZeroLikesStaysAtZero() {
        // A merge write sets only Like and leaves pv2's other fields in place. 0 is written as an
        // Integer but read back as Long.
        Task<Void> zero = FirebaseFirestore.getInstance().collection("PublicVideos").document("pv2")
                .set(Collections.singletonMap("Like", 0), SetOptions.merge());
        waitFor("the reset", zero::isComplete);

        View row = row("pv2");
        waitFor("the liked state", () -> row.findViewById(R.id.likedHomePage).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.likedHomePage).performClick();
        // After unliking at zero, both video copies are expected to stay at 0 rather than go
        // negative, and Bob's total is expected to be 7.
        waitForField("UserVideos/bob@example.com/Videos/uv2", "Like", 0L);
        assertEquals(0L, field("PublicVideos/pv2", "Like"));
        assertEquals(7L, field("UserDetails/bob@example.com", "Likes"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.dislikeHomePage).getVisibility());
    }

    @Test
    public void reportAddsAReportAndDismissResumes() {
        View row = row("pv3");
        VideoViewHolder holder = holder(row);
        // Tapping report opens a dialog with a FontDrawable icon and pauses the player.
        row.findViewById(R.id.reportVideo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable() instanceof FontDrawable);
        assertFalse(holder.player.getPlayWhenReady());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Video Reported Successfully", ShadowToast.getTextOfLatestToast());
        QuerySnapshot reports = reports();
        assertEquals(1, reports.size());
        assertEquals("pv3", reports.iterator().next().get("publicDocId"));
        assertEquals("cara@example.com", reports.iterator().next().get("userEmail"));
        assertEquals(field("PublicVideos/pv3", "VideoUrl"), reports.iterator().next().get("VideoUrl"));

        // A second report that is cancelled dismisses the dialog, resumes playback with the button
        // hidden, and leaves the report count at 1.
        row.findViewById(R.id.reportVideo).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(holder.player.getPlayWhenReady());
        assertEquals(View.INVISIBLE, holder.playPauseBtn.getVisibility());
        assertEquals(1, reports().size());
    }

    /**
     * Reads Ann's MyReports collection once. getResult is called only after the task completes,
     * and it fails the test if the read failed.
     */
    private static QuerySnapshot reports() {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Reports").document(ANN)
                .collection("MyReports").get();
        waitFor("the reports", task::isComplete);
        return task.getResult();
    }

    @Test
    public void commentIconOpensTheCommentsOfThatVideoUnderTheCommenter() {
        // pv2 is Bob's video; the comment goes in under Ann, who writes it.
        row("pv2").findViewById(R.id.commentsHomePage).performClick();
        // The Comments screen gets the video's id, but the commenter's email and profile picture,
        // not those of the owner Bob.
        Intent intent = nextStarted();
        assertEquals(Comments.class.getName(), intent.getComponent().getClassName());
        assertEquals("pv2", intent.getStringExtra("docId"));
        assertEquals(ANN, intent.getStringExtra("UserEmail"));
        assertEquals(field("UserDetails/ann@example.com", "ProfilePicUrl"), intent.getStringExtra("profilePicUrl"));
    }

    @Test
    public void shareWatermarksTheVideoOpensTheChooserAndCountsTheShare() {
        View row = row("pv1");
        row.findViewById(R.id.shareHomePage).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        File shared = new File(Environment.getExternalStorageDirectory(), "AcktoVideos/video.mp4");
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(shared.length() > 0);
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(shared.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Each share adds one to both copies of the video's Share count, 2 to 3 here, and the
        // row's count follows.
        waitForField("PublicVideos/pv1", "Share", 3L);
        waitForField("UserVideos/ann@example.com/Videos/uv1", "Share", 3L);
        waitFor("the live count", () -> text(row, R.id.shareTextView).equals("3"));
    }

    @Test
    public void makeVideoWithThisSoundOpensTheRecorderWithTheVideosAudio() {
        // The recorder gets the audio at MusicForTrim/audio.mp3 with a duration within 300 ms of
        // 4000, so anything from 3701 to 4299 passes. The maximum recording length equals that
        // duration.
        View row = row("pv3");
        row.findViewById(R.id.videoHomePage).performClick();
        AlivcSvideoRecordActivity recorder = launchNext(AlivcSvideoRecordActivity.class);
        Intent intent = recorder.getIntent();
        File music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MusicForTrim/audio.mp3");
        assertEquals(music.getPath(), intent.getStringExtra(AlivcSvideoRecordActivity.EXTRA_MUSIC_PATH));
        assertTrue(music.length() > 0);
        int duration = intent.getIntExtra(AlivcSvideoRecordActivity.EXTRA_MUSIC_DURATION, 0);
        assertTrue("duration " + duration, Math.abs(duration - 4000) < 300);
        assertEquals(duration, intent.getIntExtra(AlivcSvideoRecordActivity.EXTRA_MAX_DURATION, 0));
    }

    @Test
    public void ownersPictureOpensTheirProfileWhoseThumbnailsPlayTheirVideos() {
        // pv5's owner picture opens Bob's profile, which is expected to list his two videos.
        View row = row("pv5");
        row.findViewById(R.id.userProfilePicHomePage).performClick();
        UserProfileView profile = launchNext(UserProfileView.class);
        assertEquals("bob@example.com", profile.getIntent().getStringExtra("email"));
        View screen = profile.getWindow().getDecorView();
        waitFor("the profile", () -> text(screen, R.id.profileViewUserName).equals("@bob"));
        assertEquals("Bob Okafor", text(screen, R.id.profileViewName));
        assertEquals("DIY weekends and tools.", text(screen, R.id.profileViewBio));
        RecyclerView videos = profile.findViewById(R.id.profileViewVideos);
        waitFor("the thumbnails", () -> videos.getAdapter() != null && videos.getChildCount() == 2);
        assertEquals(2, videos.getAdapter().getItemCount());

        // Either pv2 or pv5 is accepted, because the order of the profile's thumbnails isn't
        // fixed.
        videos.getChildAt(0).findViewById(R.id.imageViewSearch).performClick();
        SearchItemVideoPlayer player = launchNext(SearchItemVideoPlayer.class);
        VideoModel model = player.getIntent().getParcelableExtra("list");
        assertNotNull(model);
        assertEquals("bob@example.com", model.getUserEmail());
        assertTrue(model.getPublicDocId().equals("pv2") || model.getPublicDocId().equals("pv5"));
    }

    @Test
    public void fifthRowAsksForAnAdAndWithNoFillShowsItsVideo() {
        // Position 4, the fifth row, is the ad slot. With no ad fill, the video layout stays
        // visible and the ad layout is hidden once the owner's name has loaded.
        openHome();
        View row = rowAt(4).itemView;
        // Compared with the raw UserName field of the row's owner, whoever that is in the feed
        // order.
        String owner = (String) field("UserDetails/" + home.videoModelList.get(4).getUserEmail(), "UserName");
        waitFor("the owner's name", () -> text(row, R.id.homeUserName).equals(owner));
        assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLayoutHomePage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.relativeLayoutAdMob).getVisibility());
    }

    @Test
    public void aRecreatedViewListsEachVideoOnce() {
        // After the view is rebuilt, a new adapter must appear and hold the six videos once, not
        // twelve.
        openHome();
        VideoAdapter first = home.adapter;
        remakeView(home);
        waitFor("the new feed", () -> home.adapter != first);
        assertEquals(6, home.adapter.getItemCount());
    }

    @Test
    public void aReusedRowShowsItsOwnDescriptionLikedStateAndCounts() {
        // Blanks pv2's description so a hidden description view can be seen leaking into a reused
        // row.
        Task<Void> blank = FirebaseFirestore.getInstance().collection("PublicVideos").document("pv2")
                .set(Collections.singletonMap("Desc", ""), SetOptions.merge());
        waitFor("the blank description", blank::isComplete);
        openHome();
        // A row left is recycled at once, and its holder shows the row after next. pv2 comes first.
        ((RecyclerView) home.pager.getChildAt(0)).setItemViewCacheSize(0);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // add(index, element) puts pv2's position first and the rest in feed order. If pv2 is
            // at 3: [0,1,2], then [3,0,1,2], then [3,0,1,2,4,5].
            order.add(home.videoModelList.get(i).getPublicDocId().equals("pv2") ? 0 : order.size(), i);
        }
        View row = rowAt(order.get(0)).itemView;
        waitFor("the liked state", () -> row.findViewById(R.id.likedHomePage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.homeAboutVideo).getVisibility());
        // Stepping one row and then another rebinds pv2's view for order[2]. The view must then
        // show that video's own liked state and description, not pv2's.
        rowAt(order.get(1));
        assertEquals(row, rowAt(order.get(2)).itemView);
        idle();
        VideoModel other = home.videoModelList.get(order.get(2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.dislikeHomePage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.likedHomePage).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.homeAboutVideo).getVisibility());
        assertEquals(other.getDescription(), text(row, R.id.homeAboutVideo));

        // Liking the reused row shows the other video's count plus one.
        row.findViewById(R.id.dislikeHomePage).performClick();
        waitFor("the live count", () -> text(row, R.id.likesTextView).equals(String.valueOf(other.getLike() + 1)));
        // Two more steps rebind the same view to order[4]. The row must keep showing that video's
        // count even when order[2]'s Like is changed to 40 afterwards.
        rowAt(order.get(3));
        assertEquals(row, rowAt(order.get(4)).itemView);
        Task<Void> more = FirebaseFirestore.getInstance().collection("PublicVideos").document(other.getPublicDocId())
                .set(Collections.singletonMap("Like", 40), SetOptions.merge());
        waitFor("the other like", more::isComplete);
        idle();
        assertEquals(String.valueOf(home.videoModelList.get(order.get(4)).getLike()), text(row, R.id.likesTextView));
    }

    @Test
    public void anAdRowsNoFillLeavesAHolderReboundMeanwhile() {
        openHome();
        VideoViewHolder holder = rowAt(0);
        String about = text(holder.itemView, R.id.homeAboutVideo);
        // Binds the holder to ad position 4 and straight back to 0. After idling, the ad's late
        // no-fill result must not replace position 0's description or hide its video layout.
        home.adapter.onBindViewHolder(holder, 4);
        home.adapter.onBindViewHolder(holder, 0);
        idle();
        assertEquals(about, text(holder.itemView, R.id.homeAboutVideo));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.relativeLayoutHomePage).getVisibility());
    }
}
