/*
 * Checks NoteFeed, a process-wide singleton, through posting, draining and taking the events older
 * than a timestamp. Each test drains the feed first because the instance outlives a single test.
 * The first test also removes sticky events, so the NotesChangedSignal it finds must come from its
 * own posts.
 */
package com.aldabex.take.notes.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import com.aldabex.notes.data.RepoAccess;
import de.greenrobot.event.EventBus;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The note change feed the note grid drains: updates coalesce per note, and each post leaves a sticky signal. */
@RunWith(RobolectricTestRunner.class)
public class NoteFeedTest {

    private static RepoAccess.NoteEntry note(String id) {
        RepoAccess.NoteEntry entry = new RepoAccess.NoteEntry();
        entry.setId(id);
        return entry;
    }

    @Test
    public void updatesOfOneNoteCoalesceToTheLatestAndTheGridIsSignalled() {
        NoteFeed feed = NoteFeed.getInstance();
        feed.drainFeed();
        EventBus.getDefault().removeAllStickyEvents();
        RepoAccess.NoteEntry a = note("a");
        RepoAccess.NoteEntry b = note("b");

        feed.post(new NoteFeed.NoteAdded(a));
        feed.post(new NoteFeed.NoteUpdated(a));
        feed.post(new NoteFeed.NoteUpdated(b));
        NoteFeed.NoteUpdated last = new NoteFeed.NoteUpdated(a);
        feed.post(last);

        assertNotNull(EventBus.getDefault().getStickyEvent(NoteFeed.NotesChangedSignal.class));
        List<NoteFeed.NoteEvent> events = feed.drainFeed();
        // Four posts yield three events. Both NoteUpdated events for a collapse into the latest
        // one, placed last. The NoteAdded for a stays separate, so the order is: added a, updated
        // b, final updated a.
        assertEquals(3, events.size());
        assertTrue(events.get(0) instanceof NoteFeed.NoteAdded);
        assertSame(b, events.get(1).getNote());
        assertSame(last, events.get(2));
        // Draining empties the feed, so a second drain returns nothing.
        assertTrue(feed.drainFeed().isEmpty());
    }

    @Test
    public void takeOlderThanLeavesEventsStampedAtOrAfterTheThreshold() {
        NoteFeed feed = NoteFeed.getInstance();
        feed.drainFeed();
        feed.post(new NoteFeed.NoteDeleted(note("old")));
        // Robolectric's SystemClock.sleep advances the emulated clock, so the threshold falls
        // after the first post's stamp and no later than the second's.
        SystemClock.sleep(10);
        long threshold = SystemClock.elapsedRealtime();
        feed.post(new NoteFeed.NoteRestored(note("new")));

        List<NoteFeed.NoteEvent> older = feed.takeOlderThan(threshold);
        assertEquals(1, older.size());
        assertEquals("old", older.get(0).getNote().getId());
        // takeOlderThan removes only what it returns; the newer event is still there for
        // drainFeed.
        assertEquals(1, feed.drainFeed().size());
    }
}
