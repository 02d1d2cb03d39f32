package app.customview;

import android.os.Parcel;
import android.os.Parcelable;

/** A view's saved state that carries the state of its super class along. */
public abstract class AbstractSavedState implements Parcelable {

    private final Parcelable superState;

    protected AbstractSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState;
    }

    protected AbstractSavedState(Parcel source, ClassLoader loader) {
        this.superState = source.readParcelable(loader);
    }

    public final Parcelable getSuperState() {
        return superState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
