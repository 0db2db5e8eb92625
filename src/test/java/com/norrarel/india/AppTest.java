package com.norrarel.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrarel.india.device.DeviceStandIns;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Every test starts from the app's start: the phone's stand-ins on a fresh copy of the sample
 * data (Ann signed in), then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before every test in each subclass, so every test starts from the same phone state and
     * a fresh copy of the sample data.
     */
    @Before
    public void setUpPhone() {
        DeviceStandIns.setUp(null);
    }

    /**
     * The "selected" extra is set only when selected is non-null; with null the intent has no
     * extra and MainActivity picks its default tab.
     */
    protected MainActivity startApp(String selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (selected != null) {
            intent.putExtra("selected", selected);
        }
        // setup() takes the activity through create, start, resume and visible; the idle() after
        // it lets the first posted callbacks run before the caller reads any views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds; background work gets real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gets 60 s of wall-clock time; after that fail() throws, so the loop cannot
        // spin forever.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Runs only 20 ms of main-looper time per round, then sleeps 10 ms of real time so
            // background threads can post results before the next check.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    protected static void idle() {
        // A fixed settle of 20 rounds, each 20 ms of looper time plus a 5 ms sleep, so about 100
        // ms of real time; it waits on no condition, so slower work needs waitFor.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, checked for its class, and launched as the phone would. */
    protected static <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = nextStarted();
        // The intent is already taken off the queue when this check runs, so a wrong class still
        // consumes it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent nextStarted() {
        // A one-element array lets the lambda hand back the intent; getNextStartedActivity removes
        // it from the queue, so each call yields the next one.
        Intent[] found = new Intent[1];
        waitFor("an activity to start", () ->
                (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** A Firestore document as the app would read it. */
    protected static DocumentSnapshot doc(String collection, String... path) {
        com.google.firebase.firestore.DocumentReference ref =
                FirebaseFirestore.getInstance().collection(collection).document(path[0]);
        // After the first document id, path goes in collection and document pairs, e.g. ("x",
        // "Videos", "y") walks to <collection>/x/Videos/y; a trailing odd element is ignored.
        for (int i = 1; i + 1 < path.length; i += 2) {
            ref = ref.collection(path[i]).document(path[i + 1]);
        }
        Task<DocumentSnapshot> task = ref.get();
        waitFor("a document", task::isComplete);
        assertNotNull(task.getResult());
        return task.getResult();
    }

    /** The documents a Firestore query gives, as the app would read them. */
    protected static java.util.List<DocumentSnapshot> query(com.google.firebase.firestore.Query query) {
        Task<com.google.firebase.firestore.QuerySnapshot> task = query.get();
        waitFor("a query", task::isComplete);
        java.util.List<DocumentSnapshot> found = new java.util.ArrayList<>();
        task.getResult().forEach(found::add);
        return found;
    }

    /** The fragment that MainActivity's bottom navigation shows. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Makes the fragment's view again, as a pager or the back stack does. */
    protected static void remakeView(Fragment fragment) {
        // Detach then attach destroys and rebuilds only the view; the fragment instance and its
        // fields stay.
        FragmentManager fragments = fragment.requireFragmentManager();
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
