package app.savedstate;

import state.SavedStateProviderSet;

import android.os.Bundle;

import androidx.lifecycle.M_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.v_2;

import java.util.LinkedHashMap;

import app.holder.UpdateGateHolder;

public final class SavedStateAttacher {
    public final UpdateGateHolder owner;
    public final M_2 registryController;

    public final SavedStateProviderSet savedStateRegistry;

    public final LinkedHashMap providers;

    public boolean enabled;
    public Bundle savedState;
    public boolean restored;
    public boolean attached;

    public SavedStateAttacher(UpdateGateHolder owner, M_2 registryController) {
        this.owner = owner;
        this.registryController = registryController;
        this.savedStateRegistry = new SavedStateProviderSet();
        this.providers = new LinkedHashMap<>();

        this.enabled = true;
    }

    /**
     * May only run once, while the owner's lifecycle is still INITIALIZED; either violation throws
     * before any state changes.
     */
    public final void attach() {
        v_2 lifecycleOwner = this.owner;
        o_2 currentState = lifecycleOwner.f().d;
        o_2 initializedState = o_2.INITIALIZED;
        if (currentState != initializedState) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        if (this.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        // The controller call and observer registration happen before attached is set, so a throw
        // here leaves attached false.
        this.registryController.a();
        lifecycleOwner.f().a(new observer.EventObserver(2, this));
        this.attached = true;
    }
}
