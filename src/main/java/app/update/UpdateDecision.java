/*
 * Holds the outcome of one version check: the update level, the latest version's name and code,
 * whether to route the user to the Play Store, and an optional APK URL and message. equals
 * compares all six fields, and hashCode folds the same six fields in the same order. apkUrl and
 * message may be null, because the check turns empty strings into null.
 */
package app.update;

import F2.h;

public final class UpdateDecision {
    public final UpdateLevel level;
    public final String latestVersionName;
    public final int latestVersionCode;
    public final boolean viaPlayStore;
    public final String apkUrl;
    public final String message;

    public UpdateDecision(UpdateLevel updateLevel, String latestVersionName, int latestVersionCode, boolean viaPlayStore, String apkUrl, String message) {
        this.level = updateLevel;
        this.latestVersionName = latestVersionName;
        this.latestVersionCode = latestVersionCode;
        this.viaPlayStore = viaPlayStore;
        this.apkUrl = apkUrl;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateDecision)) {
            return false;
        }
        UpdateDecision updateDecision = (UpdateDecision) obj;
        if (level != updateDecision.level) {
            return false;
        }
        if (!h.a(latestVersionName, updateDecision.latestVersionName) || latestVersionCode != updateDecision.latestVersionCode || viaPlayStore != updateDecision.viaPlayStore) {
            return false;
        }
        if (!h.a(apkUrl, updateDecision.apkUrl)) {
            return false;
        }
        if (!h.a(message, updateDecision.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in turn (level, name, code, viaPlayStore, apkUrl, message), with
        // the running total multiplied by 31 before the next field is added.
        int hash = (Integer.hashCode(latestVersionCode) + ((latestVersionName.hashCode() + (level.hashCode() * 31)) * 31)) * 31;
        int withPlayStore = (Boolean.hashCode(viaPlayStore) + hash) * 31;
        int messageHash = 0;
        String apkUrl = this.apkUrl;
        // A null apkUrl or message adds 0, so it still hashes consistently.
        int withApkUrl = (withPlayStore + (apkUrl == null ? 0 : apkUrl.hashCode())) * 31;
        String message = this.message;
        if (message != null) {
            messageHash = message.hashCode();
        }
        return withApkUrl + messageHash;
    }

    @Override
    public final String toString() {
        // The text labels the value "Decision", not the class name.
        return "Decision(level=" + level + ", latestVersionName=" + latestVersionName + ", latestVersionCode=" + latestVersionCode + ", viaPlayStore=" + viaPlayStore + ", apkUrl=" + apkUrl + ", message=" + message + ")";
    }
}
