package app.holder;

import androidx.lifecycle.v_2;

import app.gate.UpdateGate;

/**
 * Exposes the UpdateGate of the implementing component.
 */
public interface UpdateGateHolder extends v_2 {
    UpdateGate getUpdateGate();
}
