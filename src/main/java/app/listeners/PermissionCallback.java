/*
 * Wraps a callback that expects the list of usable permissions. Given the set actually granted by
 * a request, it adds every permission from the full list that was not part of that request and
 * passes the merged, duplicate-free list on.
 */
package app.listeners;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;


public final class PermissionCallback implements Function1 {
    public final Function1 callback;
    public final String[] permissions;
    public final ArrayList requested;

    public PermissionCallback(Function1 callback, String[] permissions, ArrayList requested) {
        this.callback = callback;
        this.permissions = permissions;
        this.requested = requested;
    }

    // Permissions that were not asked for again are reported as granted too.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Set granted = (Set) obj;
        F2.h.e(granted, "granted");
        Iterable allPermissions = ArraysKt.toSet(permissions);
        Set requestedSet = CollectionsKt.toSet(requested);
        Collection notRequested;
        // An empty request list means nothing was asked, so every permission counts as not
        // requested.
        if (requestedSet.isEmpty()) {
            notRequested = CollectionsKt.toSet(allPermissions);
        } else {
            notRequested = new LinkedHashSet<>();
            for (Object permission : allPermissions) {
                if (!requestedSet.contains(permission)) {
                    notRequested.add(permission);
                }
            }
        }
        int capacity = MapsKt.mapCapacity(granted.size() + notRequested.size());
        // Insertion order puts granted permissions first, then unrequested ones: for permissions
        // A, B, C with B and C requested and only C granted, the callback gets [C, A].
        LinkedHashSet combined = new LinkedHashSet<>(capacity);
        combined.addAll(granted);
        combined.addAll(notRequested);
        callback.invoke(new ArrayList<>(combined));
        return Unit.INSTANCE;
    }
}
