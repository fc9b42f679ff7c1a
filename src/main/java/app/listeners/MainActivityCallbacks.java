package app.listeners;

import O.m0_2;
import O.n_2;
import O.q0_2;

import android.view.View;

import app.databinding.MainBinding;

import com.garberix.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MainActivityCallbacks implements n_2, d.b_2 {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // O.n_2
    public q0_2 d(View v, q0_2 windowInsets) {
        F2.h.e(v, "v");
        m0_2 insetsImpl = windowInsets.a;
        F.c_2 barInsets = insetsImpl.f(647);
        F2.h.d(barInsets, "getInsets(...)");
        F.c_2 imeInsets = insetsImpl.f(8);
        F2.h.d(imeInsets, "getInsets(...)");
        MainActivity mainActivity = this.activity;
        // no padding while a custom view is shown
        boolean showingCustomView = mainActivity.customViewCallback != null;
        v.setPadding(showingCustomView ? 0 : barInsets.a, showingCustomView ? 0 : barInsets.b, showingCustomView ? 0 : barInsets.c, showingCustomView ? 0 : Math.max(barInsets.d, imeInsets.d));
        MainBinding binding = mainActivity.binding;
        if (binding != null) {
            View progress = binding.progress;
            // Moves the progress bar up by its layout height. For example, a height of 4 px gives
            // a translation of -4.
            progress.setTranslationY(-progress.getLayoutParams().height);
            return q0_2.b;
        }
        F2.h.g("binding");
        throw null;
    }

    @Override // d.b_2
    public void g(Object obj) {
        Map result = (Map) obj;
        F2.h.e(result, "result");
        MainActivity mainActivity = this.activity;
        PermissionCallback pending = mainActivity.notifier;
        mainActivity.notifier = null;
        if (pending != null) {
            LinkedHashMap destination = new LinkedHashMap();
            for (Object object : result.entrySet()) {
                if (((Boolean) ((Map.Entry) object).getValue()).booleanValue()) {
                    destination.put(((Map.Entry) object).getKey(), ((Map.Entry) object).getValue());
                }
            }
            Set<String> items = destination.keySet();
            pending.g(items);
        }
    }
}
