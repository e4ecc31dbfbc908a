/*
 * Sums a set of per-signal strengths into one state for the whole group.
 */
package app.reflect;

public enum SignalAggregate {
    Absent,
    Establishing,
    Partial,
    Strong;

    public static SignalAggregate fromSignals(Iterable<SignalStrength> signals) {
        int notFound = 0;
        int quantity = 0;

        for (SignalStrength strength : signals) {
            if (strength == SignalStrength.NoSignal) {
                notFound++;
            } else {
                quantity++;
            }
        }

        // Only NoSignal counts as not found. Any other strength counts toward quantity.
        if (notFound > 0 && quantity > 0) {
            return Partial;
        }

        if (notFound > 0 && quantity == 0) {
            return Establishing;
        }

        if (notFound == 0 && quantity > 0) {
            return Strong;
        }

        // Reached only for an empty input, which is treated as still establishing.
        return Establishing;
    }
}
