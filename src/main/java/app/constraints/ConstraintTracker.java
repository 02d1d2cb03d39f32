/*
 * Holds one shared value of type T and pushes its changes to a set of listeners, running the
 * underlying source only while at least one listener is registered. Subclasses supply the starting
 * value and the start and stop hooks, and call setState whenever the watched value changes. The
 * listener set and the current value are only touched under one lock, and change notifications run
 * on the supplied executor, not on the caller's thread.
 */
package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.executors.ExecutorProvider;
import app.listeners.ConstraintListener;
import app.logging.TagLogger;

public abstract class ConstraintTracker<T> {
    private static final String TAG = TagLogger.createTag("ConstraintTracker");
    protected final Context context;
    T currentState;
    private final Object lock = new Object();
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet<ConstraintListener<T>>();
    protected final ExecutorProvider taskExecutor;

    ConstraintTracker(Context context, ExecutorProvider taskExecutor) {
        // The application context is kept, so the tracker holds no reference to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();

    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // add returns false for a listener already present, so a duplicate is neither counted
            // nor notified again.
            if (listeners.add(listener)) {
                // Only the first listener reads a fresh starting value and starts tracking; later
                // listeners get whatever value is current.
                if (listeners.size() == 1) {
                    currentState = getInitialState();
                    TagLogger.getInstance().debug(TAG, String.format("%s: initial state = %s", new Object[] {getClass().getSimpleName(), currentState}));
                    startTracking();
                }
                // Each newly added listener is told the current value at once, on the caller's
                // thread and while the lock is held.
                listener.onConstraintChanged(currentState);
            }
        }
    }

    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            if (listeners.remove(listener)) {
                // Tracking stops only when the last listener leaves; removing a listener that was
                // never added does nothing.
                if (listeners.isEmpty()) {
                    stopTracking();
                }
            }
        }
    }

    public void setState(T newState) {
        synchronized (lock) {
            // The identity check skips same references, both-null included; a null newState over a
            // non-null value fails equals and is stored.
            if (currentState != newState) {
                if (currentState == null || !currentState.equals(newState)) {
                    currentState = newState;
                    // The copy is taken under the lock, so listeners added or removed afterwards
                    // do not change this delivery.
                    final List<ConstraintListener<T>> listenersCopy = new ArrayList<ConstraintListener<T>>(listeners);
                    taskExecutor.getExecutor()
                            .execute(new Runnable() {
                                @Override public void run() {
                                    for (ConstraintListener<T> listener : listenersCopy) {
                                        listener.onConstraintChanged(currentState);
                                    }
                                }
                            });
                }
            }
        }
    }
}
