/*
 * Holds the arguments read from an Android Bundle by fromBundle. The only argument is the required
 * string under "battery_id", which is kept in a map and read back by getBatteryId. Equality, hash
 * code and toString depend on that value alone.
 */
package app.battery.wizard;

import android.os.Bundle;

import java.util.HashMap;

public class BeldaDorWizardActivityArgs {

    private final HashMap arguments = new HashMap();

    private BeldaDorWizardActivityArgs() {}

    public static BeldaDorWizardActivityArgs fromBundle(Bundle bundle) {
        BeldaDorWizardActivityArgs __result = new BeldaDorWizardActivityArgs();
        // The bundle's class loader is set to this class's loader before any value is read from
        // it.
        bundle.setClassLoader(BeldaDorWizardActivityArgs.class.getClassLoader());
        // A missing key and a null value both throw IllegalArgumentException. The constructor is
        // private, so every instance holds a non-null id.
        if (bundle.containsKey("battery_id")) {
            String batteryId;
            batteryId = bundle.getString("battery_id");
            if (batteryId == null) {
                throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("battery_id", batteryId);
        } else {
            throw new IllegalArgumentException("Required argument \"battery_id\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    public String getBatteryId() {
        return (String) arguments.get("battery_id");
    }

    @SuppressWarnings("unchecked")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeldaDorWizardActivityArgs other = (BeldaDorWizardActivityArgs) o;
        if (arguments.containsKey("battery_id") != other.arguments.containsKey("battery_id")) return false;
        if (getBatteryId() != null ? !getBatteryId().equals(other.getBatteryId()) : other.getBatteryId() != null) return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    public int hashCode() {
        int __result = 1;
        // The hash is 31 plus the id's hash code, with 0 used for a null id.
        __result = 31 * __result + (getBatteryId() != null ? getBatteryId().hashCode() : 0);
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String toString() {
        return "BeldaDorWizardActivityArgs{"
                + "batteryId=" + getBatteryId()
                + "}";
    }
}
