/*
 * Round-trips the checked flag through a Parcel: writeToParcel writes the superclass state and
 * then checked as an int, and the parcel constructor reads them back in the same order, so the two
 * must stay in step. Both createFromParcel forms go through the parcel constructor, and the plain
 * form passes a null loader.
 */
package app.button;

import androidx.customview.view.AbsSavedState;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable state for a button that adds the checked flag on top of AbsSavedState's state.
 */
public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new SavedState(parcel, classLoader);
        }

        @Override
        public SavedState createFromParcel(Parcel parcel) {
            return new SavedState(parcel, null);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
    public boolean checked;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        if (classLoader == null) {
            SavedState.class.getClassLoader();
        }
        // Only the value 1 reads back as checked, and any other int gives false.
        checked = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(checked ? 1 : 0);
    }

    /**
     * Used when saving state, and checked stays false until the caller sets it.
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }
}
