/*
 * Runnable that performs one of several splash, progress and reconnect steps on MainActivity,
 * chosen by the integer type given at construction. Type 0 fades in the splash logo and chains
 * type 1 to dim the page afterwards. Type 2 hides the splash, and type 3 hides a finished progress
 * bar. NetworkListener posts type 5, which falls into the default branch.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import app.databinding.MainBinding;

import com.garberix.app.MainActivity;

// UI work posted by MainActivity, selected by type.
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int type;

    public MainActivityTask(MainActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    public MainActivityTask(MainActivity activity, String s) {
        this.type = 4;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = type;
        MainActivity activity = this.activity;
        switch (i) {
            case 0: {
                MainBinding binding = activity.binding;
                if (binding == null) {
                    F2.h.g("binding");
                    throw null;
                }
                // 0 is View.VISIBLE, so the fade only starts while the splash is still on screen.
                if (binding.splash.getVisibility() == 0) {
                    MainBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        // The logo fades to full opacity over 900 ms, and only when that animation
                        // ends does a type 1 task run to dim the page.
                        binding2.splashLogo.animate().alpha(1.0f).setDuration(900L).withEndAction(new MainActivityTask(activity, 1)).start();
                        return;
                    } else {
                        F2.h.g("binding");
                        throw null;
                    }
                }
                return;
            }
            case 1:
                activity.dimPage();
                return;
            case 2: {
                MainBinding binding3 = activity.binding;
                if (binding3 == null) {
                    F2.h.g("binding");
                    throw null;
                }
                View loadingView = binding3.splash;
                F2.h.d(loadingView, "loadingView");
                // 8 is View.GONE, so the splash also stops taking layout space.
                loadingView.setVisibility(8);
                MainBinding binding4 = activity.binding;
                if (binding4 != null) {
                    // Restores full alpha so a later showing of the splash starts opaque rather
                    // than at whatever level it was left.
                    binding4.splash.setAlpha(1.0f);
                    return;
                } else {
                    F2.h.g("binding");
                    throw null;
                }
            }
            case 3: {
                MainBinding binding5 = activity.binding;
                if (binding5 == null) {
                    F2.h.g("binding");
                    throw null;
                }
                // Hides the bar only once progress reports 100 or more; a run at 60 leaves it
                // visible.
                if (binding5.progress.getProgress() >= 100) {
                    MainBinding binding6 = activity.binding;
                    if (binding6 != null) {
                        View progress = binding6.progress;
                        F2.h.d(progress, "progress");
                        progress.setVisibility(8);
                        return;
                    } else {
                        F2.h.g("binding");
                        throw null;
                    }
                }
                return;
            }
            case 4: {
                if (activity.push != null) {
                    return;
                }
                F2.h.g("push");
                throw null;
            }
            // Reached by any type above 4, such as 5 from NetworkListener; reloads only when the
            // activity is marked offline and its offline view is visible (0), so a network change
            // during normal use does nothing.
            default: {
                if (activity.offline) {
                    MainBinding binding7 = activity.binding;
                    if (binding7 == null) {
                        F2.h.g("binding");
                        throw null;
                    }
                    if (binding7.offlineView.getVisibility() == 0) {
                        Log.i("MainActivity", "network back - reloading");
                        activity.retry();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
