/*
 * Writes an ExtendableSavedState holding a super-state bundle and three keyed bundles to a Parcel,
 * reads it back through CREATOR, and checks the super state, the entry count, each key's position
 * and each bundle's value.
 */
package app.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test public void parcelRoundTripKeepsKeysBundlesAndOrder() {
        Bundle superState = new Bundle();
        superState.putInt("s", 1);
        ExtendableSavedState state = new ExtendableSavedState(superState);
        // The keys are not in sorted order, so the position check at keyAt also covers how the map
        // orders them.
        String[] keys = {"z", "a", "m"};
        for (int i = 0; i < keys.length; i++) {
            Bundle b = new Bundle();
            b.putInt("v", i);
            state.states.put(keys[i], b);
        }

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads from the first written byte rather than
        // from the end of the data.
        parcel.setDataPosition(0);
        ExtendableSavedState back = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, ((Bundle) back.getSuperState()).getInt("s"));
        assertEquals(keys.length, back.states.size());
        for (int i = 0; i < keys.length; i++) {
            // keyAt compares positions between the two maps, while get by key checks that value i
            // stayed with keys[i].
            assertEquals(state.states.keyAt(i), back.states.keyAt(i));
            assertEquals(i, back.states.get(keys[i]).getInt("v"));
        }
    }
}
