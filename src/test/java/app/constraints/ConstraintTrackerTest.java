/*
 * Checks ConstraintTracker's listener bookkeeping with a subclass that counts start and stop calls
 * and an executor that only queues tasks, so the test decides when change notices run.
 */
package app.constraints;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.executors.ExecutorProvider;
import app.listeners.ConstraintListener;

@RunWith(RobolectricTestRunner.class)
public class ConstraintTrackerTest {

    static class Tracker extends ConstraintTracker<Boolean> {
        int starts, stops;
        Tracker(Context context, ExecutorProvider executor) { super(context, executor); }
        @Override public Boolean getInitialState() { return true; }
        @Override public void startTracking() { starts++; }
        @Override public void stopTracking() { stops++; }
    }

    @Test public void tracksWhileListenedAndTellsEveryListenerOfEachChange() {
        List<Runnable> queued = new ArrayList<>();
        // The provider hands back an executor that adds each task to queued; nothing runs until
        // the test calls it.
        Tracker t = new Tracker(RuntimeEnvironment.getApplication(), () -> queued::add);
        List<Boolean> one = new ArrayList<>(), two = new ArrayList<>();
        ConstraintListener<Boolean> l1 = one::add, l2 = two::add;

        t.addListener(l1);
        t.addListener(l2);
        // A repeated listener is not added twice and does not restart tracking; each new listener
        // gets the initial state at once.
        t.addListener(l1);
        assertEquals(1, t.starts);
        assertEquals(Arrays.asList(true), one);
        assertEquals(Arrays.asList(true), two);

        t.setState(false);
        // Setting the same value again queues nothing more, and listeners hear the change only
        // when the queued task runs.
        t.setState(false);
        assertEquals(1, queued.size());
        assertEquals(1, one.size());
        queued.get(0).run();
        assertEquals(Arrays.asList(true, false), one);
        assertEquals(Arrays.asList(true, false), two);

        t.removeListener(l1);
        assertEquals(0, t.stops);
        t.removeListener(l2);
        // Tracking stops once the last listener leaves; removing that listener again does not stop
        // tracking a second time.
        t.removeListener(l2);
        assertEquals(1, t.stops);
    }
}
