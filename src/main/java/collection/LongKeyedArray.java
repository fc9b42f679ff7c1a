/*
 * Keeps keys sorted ascending in one array, with each value at the same index in the other. put
 * binary-searches the keys and overwrites a present key; otherwise it grows both arrays by one and
 * shifts the tail to insert in order.
 */
package collection;

import java.util.Arrays;

/** Values kept in the order of their long keys; a removed slot holds Sentinels.DELETED. */
public final class LongKeyedArray<E> {
    public long[] keys = new long[0];
    public Object[] values = new Object[0];
    public boolean garbage;

    public void put(long key, E value) {
        int index = Arrays.binarySearch(keys, key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        // A miss returns -(insertion point) - 1, so ~index is the slot; for example, keys {2, 5}
        // and key 3 give -2, then 1.
        index = ~index;
        keys = Arrays.copyOf(keys, keys.length + 1);
        values = Arrays.copyOf(values, values.length + 1);
        System.arraycopy(keys, index, keys, index + 1, keys.length - index - 1);
        System.arraycopy(values, index, values, index + 1, values.length - index - 1);
        keys[index] = key;
        values[index] = value;
    }

    public int size() {
        return keys.length;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        return (E) values[index];
    }
}
