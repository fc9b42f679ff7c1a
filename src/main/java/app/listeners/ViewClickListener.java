/*
 * Click handler chosen by type: type 0 hides the soft update banner, and any other type asks
 * MainActivity to retry loading.
 */
package app.listeners;

import android.view.View;

import app.databinding.MainBinding;

import com.garberix.app.MainActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int type;

    public ViewClickListener(MainActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        MainActivity activity = this.activity;
        switch (i) {
            case 0: {
                MainBinding binding = activity.binding;
                if (binding == null) {
                    F2.h.g("binding");
                    throw null;
                }
                View updateHint = binding.softUpdateBanner;
                F2.h.d(updateHint, "updateHint");
                // Unlike the dismiss branch of UpdateClickListener, only the view is hidden here
                // and nothing is saved to preferences.
                updateHint.setVisibility(8);
                return;
            }
            default:
                activity.retry();
                return;
        }
    }
}
