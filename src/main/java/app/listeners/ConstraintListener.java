package app.listeners;

/** Told each new state of a tracked constraint. */
public interface ConstraintListener<T> {

    void onConstraintChanged(T newValue);
}
