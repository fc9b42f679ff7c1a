package util.closeable;

import F1.e_2;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseHelper {
    public final e_2 lock = new e_2();
    public volatile boolean closed;
    public final LinkedHashMap cache = new LinkedHashMap<>();
    public final LinkedHashSet keys = new LinkedHashSet<>();

    /**
     * A null argument does nothing. Any exception thrown while closing is rethrown wrapped in a
     * RuntimeException.
     */
    public static void closeUnchecked(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                C0.a_2.j(closeable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
