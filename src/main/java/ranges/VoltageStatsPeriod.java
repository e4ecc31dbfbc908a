package ranges;

import java.time.LocalDate;
import java.time.ZoneId;

import lombok.NonNull;
import lombok.Value;

/**
 * The time span that a voltage chart covers, from start to end, both included. Its ends are
 * Instants or epoch milliseconds, as the caller gives them.
 */
@Value(staticConstructor = "of")
public class VoltageStatsPeriod<T> {

    @NonNull T start;
    @NonNull T end;

    /**
     * The span between two epoch milliseconds.
     */
    public static VoltageStatsPeriod<Long> between(long start, long end) {
        return of(start, end);
    }

    /**
     * Today, from midnight to 23:59:59 in the system zone, in epoch milliseconds: the span of a
     * device that has no statistics yet.
     */
    public static VoltageStatsPeriod<Long> getDefault() {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long start = today.atStartOfDay(zone).toInstant().toEpochMilli();
        long end = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1000L;
        return of(start, end);
    }
}
