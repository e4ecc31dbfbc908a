package collections;

/**
 * Makes the per-battery alarm map that BatteryAlarmService keeps.
 */
public final class BatteryNotifier {

    private BatteryNotifier() {
    }

    public static <K, V> AlarmMap<K, V> create() {
        return new AlarmMap<>();
    }
}
