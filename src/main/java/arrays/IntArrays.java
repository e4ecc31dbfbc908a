package arrays;

import java.util.NoSuchElementException;

/**
 * Helpers over int arrays.
 */
public final class IntArrays {

    private IntArrays() {
    }

    /**
     * The largest element; an empty array throws NoSuchElementException.
     */
    public static int max(int[] values) {
        if (values.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        int max = values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }
}
