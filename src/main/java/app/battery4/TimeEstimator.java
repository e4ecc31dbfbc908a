/*
 * Converts an amount and a rate into minutes as amount over the absolute rate times 60, with fixed
 * answers when either is zero.
 */
package app.battery4;

abstract class TimeEstimator {
    // Integer.MAX_VALUE stands for "no estimate" when the rate is zero.
    public static int compute(int amount, int rate) {
        // A zero rate always gives MAX_VALUE, and a zero amount at a nonzero rate gives 0.
        // Example: 30 at rate -90 gives 30 / 90 × 60 = 20.
        if (amount == 0 || rate == 0) {
            return (amount != 0 || rate == 0) ? Integer.MAX_VALUE : 0;
        }
        return (int) (((float) amount / Math.abs(rate)) * 60.0f);
    }

    public static int minutesFor(int amount, int rate) {
        return compute(amount, rate);
    }

    public static int remainingMinutes(int total, int used, int rate) {
        return compute(Math.max(0, total - used), rate);
    }
}
