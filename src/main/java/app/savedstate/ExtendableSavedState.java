/*
 * Saved view state that carries, next to the parent's state, a map of named Bundles so several
 * parts can each store their own state under a string key. writeToParcel and the private parcel
 * constructor share one layout: parent state, entry count, key array, then bundle array, with keys
 * and bundles paired by index. CREATOR rebuilds instances from that layout, with or without a
 * class loader.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<String, Bundle>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // The count is read first so both arrays can be presized to exactly the number of entries
        // written.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<String, Bundle>(size);
        for (int i = 0; i < size; i++) {
            // Keys and bundles are paired by position, matching the index order used when writing.
            this.states.put(keys[i], states[i]);
        }
    }


    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        // Keys and values are copied by index, so keys[i] and states[i] always belong to the same
        // entry.
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // The bundles go last, after the keys, in the order the parcel constructor reads them.
        dest.writeTypedArray(states, 0);
    }


    public static final Creator<ExtendableSavedState>
            CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            // Without a class loader, null is passed on and the parent class decides how to read
            // its state.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
