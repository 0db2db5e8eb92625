/*
 * Tests the path from recording to upload. Recording with a feed sound makes VideoProcessing
 * compose Videos/FinalVideo.mp4 and start VideoUpload on it. VideoUpload stores the video, its
 * extracted audio and a thumbnail under a per-upload Storage folder inside the data directory,
 * then writes linked PublicVideos and UserVideos documents and goes home. Videos over 5.3 MB are
 * compressed first, and Save to Drafts copies the file instead. The failure tests break one step
 * at a time, either with the offline property or by placing a directory where a file must be
 * written. ffmpeg and ffprobe are run as external programs, named by system properties or found on
 * the path.
 */
package com.norrarel.india.VideoCreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrarel.india.AppTest;
import com.norrarel.india.MainActivity;
import com.norrarel.india.R;
import com.norrarel.india.device.MediaPlayerDurations;
import com.norrarel.india.ui.home.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Jobs 16-18: record and compose from the feed's sound, upload, save to drafts. */
public class VideoCreationTest extends AppTest {

    /**
     * Gives each test a fresh directory, deleted afterwards, for generated videos and a config
     * path that does not exist.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static File dataFile(String path) {
        // Files the app writes to Storage appear under the same data directory, so they are read
        // back through this.
        return new File(System.getProperty("stubs.dataDir"), path);
    }

    /** What ffprobe tells of a media file's video stream, e.g. "stream=width,height". */
    private static String probe(File media, String entries) throws Exception {
        // Prints only errors and reads only the first video stream's requested entries, as CSV
        // with "x" between values and no section name, so "stream=width,height" gives text such as
        // "576x1024".
        Process probe = new ProcessBuilder(System.getProperty("stubs.ffprobe", "ffprobe"), "-v", "error", "-select_streams", "v:0",
                "-show_entries", entries, "-of", "csv=s=x:p=0", media.getPath()).start();
        // All output is read before waitFor, so a full output pipe cannot leave the process
        // blocked.
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return out;
    }

    /** The one PublicVideos document with this description. */
    private static DocumentSnapshot uploaded(String description) {
        List<DocumentSnapshot> found = query(FirebaseFirestore.getInstance().collection("PublicVideos")
                .whereEqualTo("Desc", description));
        // Each test uses its own description, so exactly one document must match.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Its Storage folder: UserVideos/<email>/<date>/<time>/Video/. */
    private static String folder(DocumentSnapshot video) {
        // The folder is rebuilt from the date and time fields stored in the document, which is
        // where the app wrote the files.
        return "storage/default/UserVideos/ann@example.com/" + video.getString("date") + "/"
                + video.getString("time") + "/Video/";
    }

    @Test
    public void recordingWithAFeedSoundComposesTheVideoAndOpensUpload() throws Exception {
        MainActivity app = startApp("home");
        HomeFragment feed = (HomeFragment) shown(app);
        // The feed must have loaded and been idled before its videoHomePage view is tapped.
        waitFor("the feed", () -> feed.pager.getAdapter() != null);
        idle();
        click(app, R.id.videoHomePage);
        AlivcSvideoRecordActivity recorder = launchNext(AlivcSvideoRecordActivity.class);
        click(recorder, AlivcSvideoRecordActivity.RECORD_BUTTON_ID);
        // VideoProcessing composes the video and then starts VideoUpload by itself, as the next
        // check shows.
        VideoProcessing processing = launchNext(VideoProcessing.class);

        Intent upload = nextStarted();
        assertEquals(VideoUpload.class.getName(), upload.getComponent().getClassName());
        File video = new File(app.getFilesDir(), "Videos/FinalVideo.mp4");
        assertEquals(video.getPath(), upload.getStringExtra("videoPath"));
        // The progress text reaches "100" before the activity finishes.
        assertEquals("100", text(processing.getWindow().getDecorView(), R.id.creatingVideoTextView));
        assertTrue(processing.isFinishing());
        // The clip lasts as long as the 4 s sound it was recorded with.
        assertEquals(4000, MediaPlayerDurations.durationMs(video.getPath()), 300);
    }

    /** The app started, then the upload screen on a composed 4 s video, as VideoProcessing leaves it. */
    private VideoUpload openUpload(File sample) throws Exception {
        // Skips recording: it copies the given file to where VideoProcessing writes, then builds
        // VideoUpload directly with that path.
        MainActivity app = startApp("home");
        File video = new File(app.getFilesDir(), "Videos/FinalVideo.mp4");
        video.getParentFile().mkdirs();
        Files.copy(sample.toPath(), video.toPath());
        Intent intent = new Intent(app, VideoUpload.class).putExtra("videoPath", video.getPath());
        VideoUpload upload = Robolectric.buildActivity(VideoUpload.class, intent).setup().get();
        idle();
        return upload;
    }

    /**
     * A video from the data directory, stored for another account, used here only as input.
     */
    private static final String BOBS_VIDEO = "storage/default/UserVideos/bob@example.com/02:08:2026/11:20:30/Video/video.mp4";

    @Test
    public void uploadStoresTheFilesAndLinkedDocumentsThenShowsItInTheFeed() throws Exception {
        File sample = dataFile(BOBS_VIDEO);
        VideoUpload upload = openUpload(sample);
        ((EditText) upload.findViewById(R.id.describeAboutVideoTextField)).setText("My first upload");
        click(upload, R.id.uploadVideoBtn);
        // Back is refused while the upload runs: a toast is shown and the activity stays.
        upload.onBackPressed();
        assertEquals("Video Upload In Process Please Wait ", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("selected"));
        // Only when it starts MainActivity on the home tab does the upload screen finish.
        assertTrue(upload.isFinishing());

        DocumentSnapshot pub = uploaded("My first upload");
        assertEquals("ann@example.com", pub.getString("UserEmail"));
        assertEquals(pub.getId(), pub.getString("publicDocId"));
        // userDocId in the public document points to the copy under UserVideos/<email>/Videos/,
        // and each document also holds its own id.
        DocumentSnapshot mine = doc("UserVideos", "ann@example.com", "Videos", pub.getString("userDocId"));
        assertEquals(pub.getId(), mine.getString("publicDocId"));
        assertEquals(mine.getId(), mine.getString("userDocId"));
        assertEquals("My first upload", mine.getString("Desc"));
        assertEquals(pub.getString("VideoUrl"), mine.getString("VideoUrl"));

        String folder = folder(pub);
        // A video under the size limit is stored unchanged.
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(dataFile(folder + "video.mp4").toPath()));
        // Audio is extracted from the video and lasts about 4 s, within 300 ms.
        assertEquals(4000, MediaPlayerDurations.durationMs(dataFile(folder + "audio.mp3").getPath()), 300);
        assertTrue(dataFile(folder + "Thumbnail.png").length() > 0);

        // The home activity is built from the intent the upload started. A feed count of 7
        // includes the new video.
        HomeFragment feed = (HomeFragment) shown(Robolectric.buildActivity(MainActivity.class, home).setup().get());
        waitFor("the feed with the new video", () -> feed.pager.getAdapter() != null
                && feed.pager.getAdapter().getItemCount() == 7);
    }

    /** Runs the machine's ffmpeg with these arguments; it must succeed. */
    private static void ffmpeg(String... args) throws Exception {
        // "-y" overwrites output files without asking. inheritIO sends ffmpeg's errors to the test
        // output. A zero exit code is required.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("stubs.ffmpeg", "ffmpeg"), "-v", "error", "-y");
        pb.command().addAll(List.of(args));
        assertEquals(0, pb.inheritIO().start().waitFor());
    }

    /** A 3 s 720x1280 video over 5.3 MB. */
    private File bigVideo() throws Exception {
        File big = temp.newFile("big.mp4");
        // A 30 fps test pattern with a sine tone for 3 s. Noise on every frame keeps x264 at 20
        // Mb/s from shrinking it, which targets about 7.5 MB.
        ffmpeg("-f", "lavfi", "-i", "testsrc2=size=720x1280:rate=30",
                "-f", "lavfi", "-i", "sine", "-t", "3", "-vf", "noise=alls=40:allf=t", "-c:v", "libx264", "-preset", "ultrafast",
                "-b:v", "20M", "-pix_fmt", "yuv420p", "-c:a", "aac", big.getPath());
        // The file must be over the 5.3 MB limit, or compression would not run.
        assertTrue(big.length() > 5_300_000L);
        return big;
    }

    @Test
    public void aVideoOver5Point3MbIsCompressedBeforeItIsUploaded() throws Exception {
        VideoUpload upload = openUpload(bigVideo());
        ((EditText) upload.findViewById(R.id.describeAboutVideoTextField)).setText("A big one");
        click(upload, R.id.uploadVideoBtn);
        assertEquals("home", nextStarted().getStringExtra("selected"));
        File stored = dataFile(folder(uploaded("A big one")) + "video.mp4");
        // Compression scales 720x1280 by 0.8 to 576x1024, and the result must fall under the
        // limit.
        assertEquals("576x1024", probe(stored, "stream=width,height"));
        assertTrue(stored.length() < 5_300_000L);
    }

    @Test
    public void saveToDraftsCopiesTheVideoAndGoesHome() throws Exception {
        File sample = dataFile(BOBS_VIDEO);
        VideoUpload upload = openUpload(sample);
        click(upload, R.id.saveToDraftsBtn);
        assertEquals("Video Saved To Drafts", ShadowToast.getTextOfLatestToast());

        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("selected"));
        File[] drafts = new File(upload.getFilesDir(), "DraftsVideo").listFiles();
        assertEquals(1, drafts.length);
        // The draft is named with digits only plus ".mp4", and it is the only file in DraftsVideo.
        assertTrue(drafts[0].getName().matches("\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(drafts[0].toPath()));
    }

    /** Upload fails: a toast, no dialog, the describe form again, and back works. */
    private static void uploadFails(VideoUpload upload) {
        // Counting toasts before the click detects a new failure toast even when its text matches
        // the previous one.
        int toasts = ShadowToast.shownToastCount();
        click(upload, R.id.uploadVideoBtn);
        waitFor("the failure toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Video Upload Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.progressDialog.isShowing());
        assertEquals(View.VISIBLE, upload.describeLayout.getVisibility());
        // The uploading flag is cleared, so back is allowed again.
        assertFalse(upload.isVideoUploading);
    }

    @Test
    public void aFailedUploadStepShowsAToastAndFreesTheScreen() throws Exception {
        File sample = dataFile(BOBS_VIDEO);
        VideoUpload upload = openUpload(sample);
        File video = new File(upload.getFilesDir(), "Videos/FinalVideo.mp4");
        // No network: the audio upload fails.
        System.setProperty("stubs.offline", "true");
        uploadFails(upload);
        System.clearProperty("stubs.offline");
        // The video upload fails (its Storage object can't be written).
        String folder = "storage/default/UserVideos/ann@example.com/" + upload.todayDate + "/" + upload.currentTime + "/Video/";
        // A directory at video.mp4's path stops the video object from being written.
        assertTrue(dataFile(folder + "video.mp4").mkdirs());
        uploadFails(upload);
        // A video with no sound: nothing to extract, no empty audio is stored.
        dataFile(folder + "audio.mp3").delete();
        // Strips the audio stream without re-encoding, overwriting the file the upload reads.
        ffmpeg("-i", sample.getPath(), "-an", "-c", "copy", video.getPath());
        uploadFails(upload);
        assertFalse(dataFile(folder + "audio.mp3").exists());
        // The second compression pass fails (its output can't be written).
        Files.copy(bigVideo().toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A directory at the compressor's output path stops that output from being written.
        assertTrue(new File(upload.getFilesDir(), "CompressVideo/compress.mp4").mkdirs());
        uploadFails(upload);
        // A big file that is no video fails the first pass.
        Files.write(video.toPath(), new byte[5_400_000]);
        uploadFails(upload);
        upload.onBackPressed();
        // After the failures, back finishes the screen, since no upload is running.
        assertTrue(upload.isFinishing());
    }

    @Test
    public void aFailedComposeShowsAToastAndLeavesTheProgressScreen() {
        // The config path points to a file that does not exist in the temporary folder, so
        // composing fails.
        Intent intent = new Intent(startApp("home"), VideoProcessing.class)
                .putExtra(VideoProcessing.KEY_PARAM_CONFIG, new File(temp.getRoot(), "none.json").getPath());
        VideoProcessing processing = Robolectric.buildActivity(VideoProcessing.class, intent).setup().get();
        // VideoProcessing finishes by itself after the failure.
        waitFor("the compose error", processing::isFinishing);
        assertEquals("Video Creation Failed", ShadowToast.getTextOfLatestToast());
    }
}
