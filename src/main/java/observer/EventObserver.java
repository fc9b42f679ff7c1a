/*
 * Drives the attacher's enabled flag from the owner's lifecycle: ON_START sets it, ON_STOP clears
 * it, and other events leave it as it is.
 */
package observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.savedstate.SavedStateAttacher;

/** Allows saving state from the owner's start and stops it at its stop. */
public final class EventObserver implements LifecycleEventObserver {
    public final int type;
    public final SavedStateAttacher attacher;

    public EventObserver(int type, SavedStateAttacher attacher) {
        this.type = type;
        this.attacher = attacher;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Between a stop and the next start, for example after ON_PAUSE then ON_STOP, the flag
        // stays false.
        if (event == Lifecycle.Event.ON_START) {
            attacher.enabled = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            attacher.enabled = false;
        }
    }
}
