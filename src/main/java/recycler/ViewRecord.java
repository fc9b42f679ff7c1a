package recycler;

import androidx.core.util.Pools;

import compat.HolderInfo;

/** Pre- and post-layout info of one holder; records are pooled. */
public final class ViewRecord {
    public static final Pools.SimplePool<ViewRecord> POOL = new Pools.SimplePool<>(20);

    public int flags;
    public HolderInfo preInfo;
    public HolderInfo postInfo;

    public static ViewRecord obtain() {
        ViewRecord record = POOL.acquire();
        return record == null ? new ViewRecord() : record;
    }
}
