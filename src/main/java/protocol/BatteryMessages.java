package protocol;

/**
 * Event codes a client subscribes to for batteries (see MessageParser for their payloads).
 */
public final class BatteryMessages {
    public static final byte[] SMART_BATTERY_COMMAND = {-2, -1, 1, 2, 3, 4, 5, 6};
    public static final byte[] SMART_LI_BMS_COMMAND = {-2, -1, 1, 2, 3, 4, 5, 6, 7};

    private BatteryMessages() {
    }
}
