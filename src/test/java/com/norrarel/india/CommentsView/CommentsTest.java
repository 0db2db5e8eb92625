/*
 * Drives the app from the home feed to one video's comment screen, then checks both the on-screen
 * list and the comments stored in Firestore. openPv1Comments pages through the feed to the row
 * whose description matches the stored pv1 document and taps its comment icon. Every test then
 * works on that Comments activity. Each test relies on pv1 holding three comments when it starts,
 * which the base class's per-test setup provides by loading fresh data. The tests cover adding a
 * comment, two adds within one second, and refusing an empty comment.
 */
package com.norrarel.india.CommentsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.norrarel.india.AppTest;
import com.norrarel.india.R;
import com.norrarel.india.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Job 5: a video's comments, opened from its comment icon in the feed. */
public class CommentsTest extends AppTest {

    /** Pages through the shuffled feed to pv1's row and taps its comment icon. */
    private Comments openPv1Comments() {
        HomeFragment home = (HomeFragment) shown(startApp("home"));
        // The adapter is only set once the feed has loaded, so reading the pager before this would
        // find no rows.
        waitFor("the feed", () -> home.pager.getAdapter() != null);
        // The pager's first child is the RecyclerView that holds its pages, and view holders are
        // looked up through it.
        RecyclerView rows = (RecyclerView) home.pager.getChildAt(0);
        // The feed is shuffled, so pv1's position is not fixed. The loop has no bound and ends
        // only by returning when the row is found.
        for (int i = 0; ; i++) {
            home.pager.setCurrentItem(i, false);
            // Each page is shown without animation and then idled, so its view holder is bound
            // before its text is read.
            idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // The description is read from the stored document rather than written as a literal,
            // so the match follows the data.
            if (text(row, R.id.homeAboutVideo).equals(doc("PublicVideos", "pv1").getString("Desc"))) {
                row.findViewById(R.id.commentsHomePage).performClick();
                return launchNext(Comments.class);
            }
        }
    }

    /**
     * Reads pv1's Comments subcollection straight from Firestore, so what was stored is checked
     * apart from what the list shows.
     */
    private static Query pv1Comments() {
        return FirebaseFirestore.getInstance().collection("PublicVideos").document("pv1").collection("Comments");
    }

    /**
     * Collects the comment text of the rows that currently have views, so it reflects what is laid
     * out on screen rather than the adapter's contents.
     */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), R.id.textViewComment));
        }
        return texts;
    }

    @Test
    public void listsTheVideosCommentsAndAddsOne() {
        Comments comments = openPv1Comments();
        ListView list = comments.findViewById(R.id.listViewComments);
        // Three is the number of comments pv1 holds when the test starts.
        waitFor("three comments", () -> list.getChildCount() == 3);
        assertTrue(shown(list).contains("Round three when?"));

        ((EditText) comments.findViewById(R.id.commentsTextField)).setText("Best one yet");
        comments.findViewById(R.id.addCommentBtn).performClick();
        waitFor("four comments", () -> list.getChildCount() == 4);
        assertTrue(shown(list).contains("Best one yet"));
        // After a successful add, the input field must be cleared.
        assertEquals("", text(comments.getWindow().getDecorView(), R.id.commentsTextField));

        List<DocumentSnapshot> stored = query(pv1Comments());
        // The store must agree with the list: the three starting comments plus the new one make
        // four.
        assertEquals(4, stored.size());
        DocumentSnapshot added = null;
        for (DocumentSnapshot d : stored) {
            if ("Best one yet".equals(d.getString("comment"))) {
                added = d;
            }
        }
        assertEquals("ann@example.com", added.getString("userEmail"));
        assertEquals(doc("UserDetails", "ann@example.com").getString("ProfilePicUrl"), added.getString("profilePicUrl"));
        // Each comment stores its own document id in its docId field.
        assertEquals(added.getId(), added.getString("docId"));
        // The id must match a fixed pattern of digit groups separated by colons and a dash, ending
        // in three digits after a dot.
        assertTrue(added.getId().matches("\\d\\d:\\d\\d:\\d{4}-\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    }

    @Test
    public void twoCommentsInTheSameSecondAreBothKept() throws Exception {
        Comments comments = openPv1Comments();
        // Early in a second, so that both comments fall within it.
        while (new Date().getTime() % 1000 > 500) {
            Thread.sleep(1);
        }
        for (String text : new String[] {"First!", "Second!"}) {
            ((EditText) comments.findViewById(R.id.commentsTextField)).setText(text);
            comments.findViewById(R.id.addCommentBtn).performClick();
            // The few milliseconds between the clicks give the two ids their only difference.
            Thread.sleep(5);
        }
        List<String> stored = new ArrayList<>();
        for (DocumentSnapshot d : query(pv1Comments())) {
            stored.add(d.getString("comment"));
        }
        // Three starting comments plus two new ones make five. If the second add had reused the
        // first's id, it would have overwritten it and left four.
        assertEquals(5, stored.size());
        assertTrue(stored.containsAll(Arrays.asList("First!", "Second!")));
    }

    @Test
    public void anEmptyCommentIsRefusedWithAToast() {
        Comments comments = openPv1Comments();
        ListView list = comments.findViewById(R.id.listViewComments);
        waitFor("three comments", () -> list.getChildCount() == 3);

        // The field is left empty, so the add must be refused.
        comments.findViewById(R.id.addCommentBtn).performClick();
        idle();
        assertEquals("Please Enter Something To Add Comment", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getChildCount());
        // Neither the list nor the store grows.
        assertEquals(3, query(pv1Comments()).size());
    }
}
