/*
 * A lifecycle owner that exposes the UpdateGate it holds.
 */
package app.holder;

import androidx.lifecycle.LifecycleOwner;

import recycler.UpdateGate;

public interface UpdateGateHolder extends LifecycleOwner {
    UpdateGate getUpdateGate();
}
