/*
 * Tests the music picker opened from the Create tab and the trim screen it leads to. SelectMusic
 * has an online tab and an SD card tab. Tapping a song's name previews it through the static
 * Player.player. Tapping its add button stops the preview, copies the song to
 * MusicForTrim/audio.mp3 in the files directory, and starts TrimAudio with that path and a
 * duration. TrimAudio refuses a range over 20 seconds; otherwise it writes the chosen range to
 * TrimAudio/audio.mp3 and starts the recorder with that file and the range's length. Player.player
 * is static and outlives each test's activities, so it is cleared before every test.
 */
package com.norrarel.india.MusicSearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.google.android.material.tabs.TabLayout;
import com.norrarel.india.AppTest;
import com.norrarel.india.MainActivity;
import com.norrarel.india.MusicSearch.MusicPlayer.Player;
import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicBean;
import com.norrarel.india.MusicSearch.OnlineMusic.OnlineMusicViewHolder;
import com.norrarel.india.R;
import com.norrarel.india.device.MediaPlayerDurations;
import com.waynell.videorangeslider.RangeSlider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Jobs 14 and 15: the Create tab's music picker and trimming the picked music. */
public class CreateMusicTest extends AppTest {

    /**
     * A player left over from an earlier test could satisfy the preview waits before this test's
     * own preview has started.
     */
    @Before
    public void noPlayerYet() {
        Player.player = null; // a fresh app process has no player yet
    }

    private SelectMusic openCreate() {
        MainActivity activity = startApp(null);
        activity.findViewById(R.id.navigation_create).performClick();
        return launchNext(SelectMusic.class);
    }

    /**
     * Switches the ViewPager to the given tab and waits until every row has a view (child count
     * equals item count), so getChildAt reaches all rows. Then it checks how many songs the list
     * holds.
     */
    private static ListView laidOutList(SelectMusic picker, int tab, int listId, int rows) {
        ((ViewPager) picker.findViewById(R.id.viewPagerMusic)).setCurrentItem(tab);
        idle();
        ListView list = picker.findViewById(listId);
        waitFor("the songs", () -> list.getAdapter() != null && list.getChildCount() == list.getCount());
        assertEquals(rows, list.getCount());
        return list;
    }

    /** Taps the row's name (the preview must play), then its add button; returns TrimAudio's intent. */
    private static Intent previewAndAdd(View row, int nameId, int addId) {
        row.findViewById(nameId).performClick();
        // The preview must really be playing before add is tapped, so the test can show that add
        // stops it.
        waitFor("the preview to play", () -> Player.player != null && Player.player.isPlaying());
        row.findViewById(addId).performClick();
        Intent trim = nextStarted();
        assertEquals(TrimAudio.class.getName(), trim.getComponent().getClassName());
        // Adding a song stops the preview.
        assertFalse(Player.player.isPlaying());
        return trim;
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void createListsOnlineAndSdCardMusicPreviewsAndAddsItForTrimming() throws Exception {
        SelectMusic picker = openCreate();
        TabLayout tabs = picker.findViewById(R.id.musicTabLayout);
        assertEquals("Online Music", tabs.getTabAt(0).getText().toString());
        assertEquals("Sd Card", tabs.getTabAt(1).getText().toString());
        // Online and SD card adds both write to this path, so the second add overwrites the first.
        File music = new File(picker.getFilesDir(), "MusicForTrim/audio.mp3");
        // The directory named by the stubs.dataDir system property holds the files the app's
        // network and storage reads are served from.
        File data = new File(System.getProperty("stubs.dataDir"));

        ListView online = laidOutList(picker, 0, R.id.listViewOnlineMusic, 3);
        // The loading spinner is hidden once the online list has loaded.
        assertEquals(View.GONE, picker.findViewById(R.id.onlineMusicLoadingProgressBar).getVisibility());
        View raindrops = null;
        // The online order is not relied on: the row is found by its name.
        for (int i = 0; i < online.getChildCount(); i++) {
            if (text(online.getChildAt(i), R.id.onlineMusicNameHolderButton).equals("Raindrops")) {
                raindrops = online.getChildAt(i);
            }
        }
        Intent trim = previewAndAdd(raindrops, R.id.onlineMusicNameHolderButton, R.id.onlineAddMusicHolderBtn);
        assertEquals(music.getPath(), trim.getStringExtra("music"));
        // The copy must match, byte for byte, the file served for that song's URL.
        assertArrayEquals(bytes(new File(data, "storage/media-store.example/Raindrops.mp3")), bytes(music));
        // The duration extra must be within 100 ms of the copy's measured length, while the SD
        // card song's duration below must match exactly.
        assertEquals(MediaPlayerDurations.durationMs(music.getPath()), trim.getIntExtra("duration", -1), 100);

        ListView sdCard = laidOutList(picker, 1, R.id.list, 2);
        // On the SD card tab, Night Drive is the second of the two rows.
        View nightDrive = sdCard.getChildAt(1);
        assertEquals("Night Drive", text(nightDrive, R.id.musicNameHolderButton));
        trim = previewAndAdd(nightDrive, R.id.musicNameHolderButton, R.id.addMusicHolderBtn);
        assertEquals(music.getPath(), trim.getStringExtra("music"));
        File song = new File(data, "media/Night Drive.mp3");
        assertArrayEquals(bytes(song), bytes(music));
        assertEquals(MediaPlayerDurations.durationMs(song.getPath()), trim.getIntExtra("duration", -1));
    }

    @Test
    public void aNewPreviewReleasesTheLastPlayerAndFailedAddsCloseTheDialog() {
        SelectMusic picker = openCreate();
        ListView online = laidOutList(picker, 0, R.id.listViewOnlineMusic, 3);
        View first = online.getChildAt(0);
        View second = online.getChildAt(1);
        first.findViewById(R.id.onlineMusicNameHolderButton).performClick();
        waitFor("the preview to play", () -> Player.player != null && Player.player.isPlaying());
        MediaPlayer last = Player.player;
        second.findViewById(R.id.onlineMusicNameHolderButton).performClick();
        // Starting a second preview releases the first player, which puts that MediaPlayer in its
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());

        // The song downloads, but its URL cannot be read for the duration.
        String url = ((OnlineMusicBean) online.getItemAtPosition(0)).getAudioUrl();
        // From now on, setting this URL as a data source throws an IOException, so reading the
        // duration fails after the download has succeeded.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        first.findViewById(R.id.onlineAddMusicHolderBtn).performClick();
        waitFor("a toast", () -> "Failed To Load Audio".equals(ShadowToast.getTextOfLatestToast()));
        // The failure path dismisses the download dialog, which is a static field of the view
        // holder.
        assertFalse(OnlineMusicViewHolder.progressDialog.isShowing());

        // Offline, the download itself fails.
        System.setProperty("stubs.offline", "true");
        second.findViewById(R.id.onlineAddMusicHolderBtn).performClick();
        waitFor("a toast", () -> "Music Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(OnlineMusicViewHolder.progressDialog.isShowing());
        // Neither failed add starts TrimAudio.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Converts slider ticks to x positions. The thumbs are inset by a 10 dp radius at each end,
     * and the remaining width is split into the given number of steps. For example, a 320 px
     * slider at density 1 has a radius of 10 and a step of (320 − 20) / 30 = 10 px, so tick 10 is
     * at x = 110.
     */
    private static void drag(RangeSlider slider, int fromTick, int toTick, int ticks) {
        float radius = 10 * slider.getResources().getDisplayMetrics().density;
        float step = (slider.getWidth() - 2 * radius) / ticks;
        float y = slider.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Touch goes down at the start tick, moves through the midpoint, and comes up at the end
        // tick. Each event is 10 ms later in event time and is idled, so the slider's listener
        // runs between events.
        float[] xs = {radius + fromTick * step, radius + (fromTick + toTick) / 2f * step, radius + toTick * step};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], xs[i], y, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }

    @Test
    public void trimRefusesOver20SecondsAndCutsTheChosenRangeForTheRecorder() throws Exception {
        SelectMusic picker = openCreate();
        // The first SD card song is 30 s long.
        View song = laidOutList(picker, 1, R.id.list, 2).getChildAt(0);
        song.findViewById(R.id.addMusicHolderBtn).performClick();
        TrimAudio trim = launchNext(TrimAudio.class);
        File trimmed = new File(trim.getFilesDir(), "TrimAudio/audio.mp3");
        assertEquals("30", text(trim.getWindow().getDecorView(), R.id.endTimeShow));

        // The whole 30 s song is selected at first: too long.
        click(trim, R.id.TrimAudio);
        assertEquals("Max 20 Seconds Allowed", ShadowToast.getTextOfLatestToast());
        // A refused trim writes nothing and starts nothing.
        assertFalse(trimmed.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        RangeSlider slider = trim.findViewById(R.id.range_slider);
        // The slider must be laid out, or the computed touch positions would all collapse onto its
        // left edge.
        assertTrue(slider.getWidth() > 0);
        // The left thumb moves from tick 0 to tick 10, and the right thumb from 30 to 15, which
        // selects 10 to 15 s, that is 5 s.
        drag(slider, 0, 10, 30);
        drag(slider, 30, 15, 30);
        assertEquals("10", text(trim.getWindow().getDecorView(), R.id.startTimeShow));
        assertEquals("15", text(trim.getWindow().getDecorView(), R.id.endTimeShow));
        // Changing the range plays the preview from the new start, so its position is at least 10
        // 000 ms.
        waitFor("the preview of the range", () -> trim.player.isPlaying());
        assertTrue(trim.player.getCurrentPosition() >= 10_000);

        click(trim, R.id.TrimAudio);
        Intent recorder = nextStarted();
        assertEquals(AlivcSvideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(trimmed.getPath(), recorder.getStringExtra(AlivcSvideoRecordActivity.EXTRA_MUSIC_PATH));
        // The trimmed file lasts about 5 s, within 150 ms. The max-duration extra is exactly (15 −
        // 10) × 1000 = 5000 ms.
        assertEquals(5000, MediaPlayerDurations.durationMs(trimmed.getPath()), 150);
        assertEquals(5000, recorder.getIntExtra(AlivcSvideoRecordActivity.EXTRA_MAX_DURATION, 0));
    }
}
