/*
 * Runs UpdateGate as the saved-state registry of Owner, a lifecycle owner moved by hand through
 * its states. Restore must happen once, before the owner is started, and it runs the attacher's
 * callback. Providers are registered by unique key and written by performSave, while each restored
 * bundle can be consumed only once. Recreation can be scheduled only while the owner is at least
 * started, and it is recorded by the next save.
 */
package recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.holder.UpdateGateHolder;
import app.savedstate.SavedStateAttacher;
import kotlin.Unit;
import stateprovider.StateProvider;

/** UpdateGate as the saved-state registry of a lifecycle owner that its caller hands in. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateRegistryTest {
    /**
     * Counts how often the attacher's callback runs, so that a test can check that restore
     * attaches exactly once.
     */
    static final class Owner implements UpdateGateHolder {
        /**
         * createUnsafe skips LifecycleRegistry's main-thread checks, so states can be set directly
         * from the test.
         */
        final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
        int attachCalls;
        /**
         * The callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
         */
        final SavedStateAttacher attacher = new SavedStateAttacher(this, () -> {
            attachCalls++;
            return Unit.INSTANCE;
        });
        final UpdateGate registry = new UpdateGate(attacher, 2);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public UpdateGate getUpdateGate() {
            return registry;
        }
    }

    private static Bundle bundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    @Test
    public void stateSavedByOneOwnerIsRestoredAndConsumedOnceByTheNext() {
        Owner first = new Owner();
        first.registry.performRestore(null);
        first.registry.registerSavedStateProvider("scores", () -> bundle("best", 42));
        Bundle saved = new Bundle();
        first.registry.performSave(saved);

        Owner next = new Owner();
        // Consuming before any restore throws an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> next.registry.consumeRestoredStateForKey("scores"));
        next.registry.performRestore(saved);
        // The first restore runs the attacher's callback once.
        assertEquals(1, next.attachCalls);
        assertEquals(42, next.registry.consumeRestoredStateForKey("scores").getInt("best"));
        // A restored bundle is handed out once; asking for it again gives null.
        assertNull(next.registry.consumeRestoredStateForKey("scores"));
        // A second restore is refused.
        assertThrows(IllegalStateException.class, () -> next.registry.performRestore(saved));
    }

    @Test
    public void duplicateKeysAreRefusedAndNothingToSaveLeavesTheBundle() {
        Owner owner = new Owner();
        owner.registry.registerSavedStateProvider("a", () -> bundle("v", 1));
        // Registering the same key twice throws an IllegalArgumentException, even when the
        // provider differs.
        assertThrows(IllegalArgumentException.class, () -> owner.registry.registerSavedStateProvider("a", Bundle::new));
        assertNull(owner.registry.getSavedStateHandlesProvider());
        StateProvider handles = Bundle::new;
        // Only a provider registered under this exact key is returned as the handles provider.
        owner.registry.registerSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", handles);
        assertSame(handles, owner.registry.getSavedStateHandlesProvider());
        Bundle empty = new Bundle();
        // With no providers, a save writes nothing into the bundle.
        new Owner().registry.performSave(empty);
        assertTrue(empty.isEmpty());
    }

    @Test
    public void restoreIsRefusedOnceStartedAndAttachOnlyWhileInitializing() {
        Owner owner = new Owner();
        owner.attacher.attach();
        // Attaching twice is refused, as is restoring once the owner has started.
        assertThrows(IllegalStateException.class, owner.attacher::attach);
        owner.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        assertThrows(IllegalStateException.class, () -> owner.registry.performRestore(null));

        Owner late = new Owner();
        late.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // Attach is refused once the owner is CREATED, so it works only while the owner is still
        // initializing.
        assertThrows(IllegalStateException.class, late.attacher::attach);
    }

    @Test
    public void recreationIsScheduledUntilTheOwnerStopsAndTheNextSaveRecordsIt() {
        Owner owner = new Owner();
        owner.registry.performRestore(null);
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        owner.registry.scheduleRecreation();
        Bundle saved = new Bundle();
        owner.registry.performSave(saved);
        // The scheduled recreation is saved under the registry's key as the restarter's bundle,
        // which lists the class to restore.
        Bundle restarter = saved.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").getBundle("androidx.savedstate.Restarter");
        assertEquals("androidx.lifecycle.LegacySavedStateHandleController$OnRecreation",
                restarter.getStringArrayList("classes_to_restore").get(0));

        // Moving back down to CREATED disables the attacher, and scheduling again then throws.
        owner.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertFalse(owner.attacher.enabled);
        assertThrows(IllegalStateException.class, owner.registry::scheduleRecreation);
    }
}
