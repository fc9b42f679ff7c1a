/*
 * Holds a lock, a volatile closed flag and ordered cache and key collections. Its static helper
 * closes an AutoCloseable, does nothing for null and rethrows any exception wrapped in a
 * RuntimeException.
 */
package util.closeable;


import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseHelper {
    public final Object lock = new Object();
    public volatile boolean closed;
    public final LinkedHashMap cache = new LinkedHashMap<>();
    public final LinkedHashSet keys = new LinkedHashSet<>();

    public static void closeUnchecked(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
