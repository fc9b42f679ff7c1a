/*
 * Click handler for the update UI whose behaviour depends on the type given at construction. Types
 * 0 and 1 pass the UpdateDecision to MainActivity.handleAction, and any other type records the
 * offered version as dismissed and hides the soft update banner.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;

import app.databinding.MainBinding;
import app.update.UpdateDecision;

import com.garberix.app.MainActivity;

import recycler.UpdateGate;

public final class UpdateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final UpdateDecision info;
    public final int type;

    public UpdateClickListener(MainActivity activity, UpdateDecision info, int type) {
        this.type = type;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        UpdateDecision info = this.info;
        MainActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.handleAction(info);
                return;
            case 1:
                activity.handleAction(info);
                return;
            default:
                UpdateGate update = activity.updateGate;
                if (update == null) {
                    F2.h.g("updateGate");
                    throw null;
                }
                int versionCode = info.latestVersionCode;
                ((SharedPreferences) update.extra).edit().putInt("dismissed_version", versionCode).apply();
                MainBinding binding = activity.binding;
                if (binding == null) {
                    F2.h.g("binding");
                    throw null;
                }
                View updateHint = binding.softUpdateBanner;
                F2.h.d(updateHint, "updateHint");
                // 8 is View.GONE, so the banner also frees its layout space.
                updateHint.setVisibility(8);
                return;
        }
    }
}
