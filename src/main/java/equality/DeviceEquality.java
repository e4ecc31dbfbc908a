package equality;

/**
 * The equality checks under the name some callers import; they are app.util.DeviceEquality's.
 */
public final class DeviceEquality extends app.util.DeviceEquality {

    private DeviceEquality() {
    }
}
