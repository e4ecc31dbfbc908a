/*
 * Plain mutable int counter with no bounds check, so decrement can take it below zero.
 */
package discovery;

public class Counter {

    private int count;

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public void decrement() {
        count--;
    }

    public void reset() {
        count = 0;
    }
}
