/*
 * Iterates an int progression from first towards last by step, and stops once it has returned
 * last. A progression that starts past last in the step's direction is empty from the outset.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private int next;
    private final int step;
    private final int last;
    private boolean hasNext;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        this.hasNext = step > 0?first <= last:first >= last;
        // When the progression is empty, next is set to last, so the first nextInt takes the value
        // == last branch and throws.
        this.next = this.hasNext?first:last;
    }

    public boolean hasNext() {
        return this.hasNext;
    }

    public int nextInt() {
        int value = this.next;
        if(value == this.last) {
            if(!this.hasNext) {
                throw new NoSuchElementException();
            }

            this.hasNext = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
