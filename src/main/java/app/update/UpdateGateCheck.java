/*
 * A coroutine body that fetches version.json from the app's base URL through the gate, records the
 * check time in the gate's preferences, and turns the JSON into an UpdateDecision. The install
 * source is looked up through the PackageManager only while InstallSourceCache is empty and is
 * reused afterwards. It returns null when the fetch throws or yields no JSON. invoke builds a
 * fresh instance bound to the same gate through create and runs it at once.
 */
package app.update;

import cache.InstallSourceCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.url.AppUrls;

import com.garberix.app.MainActivity;

import org.json.JSONObject;

import recycler.UpdateGate;

import kotlinx.coroutines.CoroutineScope;

public final class UpdateGateCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UpdateGate gate;

    public UpdateGateCheck(UpdateGate updateGate, Continuation continuation) {
        super(2, continuation);
        gate = updateGate;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateGateCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateGateCheck(gate, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        JSONObject json;
        UpdateGate updateGate = gate;
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        String url = AppUrls.BASE_URL + "/app/version.json";
        try {
            json = UpdateGate.fetchJson(updateGate, url);
        } catch (Exception e) {
            Log.w("UpdateGate", "version check failed: " + e.getMessage());
            return null;
        }
        // gate.extra must be SharedPreferences and gate.target a MainActivity, or these casts
        // throw.
        SharedPreferences sharedPreferences = (SharedPreferences) updateGate.extra;
        if (json == null) {
            return null;
        }
        // last_check is written only after a non-null response, so failed fetches leave it
        // unchanged.
        sharedPreferences.edit().putLong("last_check", System.currentTimeMillis()).apply();
        // Missing fields default to 0, empty text or false, and an empty apkUrl or message becomes
        // null.
        int minVersionCode = json.optInt("minVersionCode", 0);
        int latestVersionCode = json.optInt("latestVersionCode", 0);
        String latestVersionName = json.optString("latestVersionName", "");
        boolean playStoreAvailable = json.optBoolean("playStoreAvailable", false);
        String apkUrlValue = json.optString("apkUrl", "");
        String apkUrl = apkUrlValue.length() == 0 ? null : apkUrlValue;
        String messageValue = json.optString("message", "");
        String message = messageValue.length() == 0 ? null : messageValue;
        Context context = (MainActivity) updateGate.target;
        String installSource = InstallSourceCache.source;
        if (installSource == null) {
            String installer = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                installer = Build.VERSION.SDK_INT >= 30
                        ? packageManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                        : packageManager.getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                // Installer unknown; treated as a direct APK install
            }
            // Only the Play Store installer package counts as "playstore", while a null, failed or
            // other installer gives "apk". The result is stored in the static cache so later
            // checks skip this lookup.
            if (F2.h.a(installer, "com.android.vending")) {
                installSource = "playstore";
            } else {
                installSource = "apk";
            }
            InstallSourceCache.source = installSource;
        }
        boolean fromPlayStore = installSource.equals("playstore");
        // 1 is the version code of this build
        UpdateLevel updateLevel;
        // Example: with minVersionCode 3 the result is REQUIRED whatever the source or dismissals.
        // Otherwise HINT is given only to non-Play installs whose latestVersionCode exceeds
        // dismissed_version (default -1) and either the store is available or the latest code
        // exceeds 1. With latest 2 and nothing dismissed the result is HINT, and with dismissed 2
        // it is NONE.
        if (1 < minVersionCode) {
            updateLevel = UpdateLevel.REQUIRED;
        } else {
            updateLevel = UpdateLevel.NONE;
            if (!fromPlayStore) {
                UpdateLevel hint = UpdateLevel.HINT;
                if (playStoreAvailable && sharedPreferences.getInt("dismissed_version", -1) < latestVersionCode
                        || 1 < latestVersionCode && sharedPreferences.getInt("dismissed_version", -1) < latestVersionCode) {
                    updateLevel = hint;
                }
            }
        }
        F2.h.b(latestVersionName);
        // viaPlayStore is true only when the store is available and this copy was not installed
        // from it.
        return new UpdateDecision(updateLevel, latestVersionName, latestVersionCode, playStoreAvailable && !fromPlayStore, apkUrl, message);
    }
}
