/*
 * Registers itself in the registry under the Restarter key when built. On save, it returns a
 * bundle listing the current class names under classes_to_restore.
 */
package recreate;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import recycler.UpdateGate;
import stateprovider.StateProvider;

/** Saves the names of the classes to recreate on the owner's next start. */
public final class RecreationProvider implements StateProvider {
    /**
     * The set keeps add order and drops duplicates, so each name is saved once.
     */
    public final Set<String> classes = new LinkedHashSet<>();

    public RecreationProvider(UpdateGate registry) {
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("classes_to_restore", new ArrayList<>(classes));
        return bundle;
    }
}
