/*
 * Attaches a saved-state registry to its lifecycle owner exactly once. attach requires the owner's
 * lifecycle to still be INITIALIZED and the instance not yet attached, throwing
 * IllegalStateException otherwise. It then invokes registryController and registers an
 * EventObserver on the lifecycle before marking itself attached.
 */
package app.savedstate;

import state.SavedStateProviderSet;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

import java.util.LinkedHashMap;

import app.holder.UpdateGateHolder;

import stateprovider.StateProvider;

public final class SavedStateAttacher {
    public final UpdateGateHolder owner;
    public final Function0 registryController;

    public final SavedStateProviderSet savedStateRegistry;

    /**
     * A LinkedHashMap, so providers iterate in the order they were put.
     */
    public final LinkedHashMap<String, StateProvider> providers;

    public boolean enabled;
    public Bundle savedState;
    public boolean restored;
    public boolean attached;

    public SavedStateAttacher(UpdateGateHolder owner, Function0 registryController) {
        this.owner = owner;
        this.registryController = registryController;
        this.savedStateRegistry = new SavedStateProviderSet();
        this.providers = new LinkedHashMap<>();

        this.enabled = true;
    }

    public final void attach() {
        LifecycleOwner lifecycleOwner = this.owner;
        Lifecycle.State currentState = lifecycleOwner.getLifecycle().getCurrentState();
        Lifecycle.State initializedState = Lifecycle.State.INITIALIZED;
        if (currentState != initializedState) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        if (this.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        this.registryController.invoke();
        lifecycleOwner.getLifecycle().addObserver(new observer.EventObserver(2, this));
        // attached is set only after the controller call and observer registration return, so if
        // either throws, a later attach call is not rejected as a duplicate.
        this.attached = true;
    }
}
