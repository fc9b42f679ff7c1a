/*
 * Serves two MainActivity hooks. It pads the root view for system bars, cutouts and the keyboard
 * and shifts the progress bar. It also turns a permission request's result map into the set of
 * granted permissions for the pending PermissionCallback. Both hooks read and write fields on the
 * shared activity.
 */
package app.listeners;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import app.databinding.MainBinding;

import com.garberix.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MainActivityCallbacks implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        F2.h.e(v, "v");
        Insets barInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        F2.h.d(barInsets, "getInsets(...)");
        Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        F2.h.d(imeInsets, "getInsets(...)");
        MainActivity mainActivity = this.activity;
        // no padding while a custom view is shown
        boolean showingCustomView = mainActivity.customViewCallback != null;
        // The bottom uses the larger of the bar and keyboard insets, so with a 48px navigation bar
        // and an 800px open keyboard the padding is 800 and content stays above the keyboard.
        v.setPadding(showingCustomView ? 0 : barInsets.left, showingCustomView ? 0 : barInsets.top, showingCustomView ? 0 : barInsets.right, showingCustomView ? 0 : Math.max(barInsets.bottom, imeInsets.bottom));
        MainBinding binding = mainActivity.binding;
        if (binding != null) {
            View progress = binding.progress;
            // Moves the bar up by exactly its declared height on every insets pass, e.g. a 4px bar
            // gets translationY -4.
            progress.setTranslationY(-progress.getLayoutParams().height);
            // Consuming the insets keeps child views from receiving and padding for them again.
            return WindowInsetsCompat.CONSUMED;
        }
        F2.h.g("binding");
        throw null;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        Map result = (Map) obj;
        F2.h.e(result, "result");
        MainActivity mainActivity = this.activity;
        // The pending callback is taken and cleared before it runs, so each result is delivered
        // once and the callback may safely set up a new request.
        PermissionCallback pending = mainActivity.notifier;
        mainActivity.notifier = null;
        if (pending != null) {
            LinkedHashMap destination = new LinkedHashMap();
            for (Object object : result.entrySet()) {
                // Only entries whose value is true are kept, so denied permissions drop out of the
                // set passed on.
                if (((Boolean) ((Map.Entry) object).getValue()).booleanValue()) {
                    destination.put(((Map.Entry) object).getKey(), ((Map.Entry) object).getValue());
                }
            }
            Set<String> items = destination.keySet();
            pending.invoke(items);
        }
    }
}
