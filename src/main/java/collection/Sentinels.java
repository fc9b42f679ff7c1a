package collection;

public final class Sentinels {
    /** Marks a slot whose value was removed. */
    public static final Object DELETED = new Object();

    private Sentinels() {
    }
}
