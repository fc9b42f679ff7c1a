package app.listeners;

import E2.l_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import t2.s_2;

public final class PermissionCallback implements l_2 {
    public final Y1.i callback;
    public final String[] permissions;
    public final ArrayList requested;

    public PermissionCallback(Y1.i callback, String[] permissions, ArrayList requested) {
        this.callback = callback;
        this.permissions = permissions;
        this.requested = requested;
    }

    // Permissions that were not asked for again are reported as granted too.
    @Override // E2.l_2
    public final Object g(Object obj) {
        Set granted = (Set) obj;
        F2.h.e(granted, "granted");
        Iterable allPermissions = t2.g_2.m0(permissions);
        Set requestedSet = t2.h.j0(requested);
        Collection notRequested;
        // With nothing recorded as requested, every permission is reported, whatever was granted.
        if (requestedSet.isEmpty()) {
            notRequested = t2.h.j0(allPermissions);
        } else {
            notRequested = new LinkedHashSet<>();
            for (Object permission : allPermissions) {
                if (!requestedSet.contains(permission)) {
                    notRequested.add(permission);
                }
            }
        }
        int capacity = s_2.T(granted.size() + notRequested.size());
        // The set keeps granted permissions first. A permission in both collections appears once.
        LinkedHashSet combined = new LinkedHashSet<>(capacity);
        combined.addAll(granted);
        combined.addAll(notRequested);
        callback.g(combined);
        return s2.h.a;
    }
}
