/*
 * Holds the discovery screen's device list and connected flag, built through ViewStateBuilder,
 * which tracks for each field whether its setter ran and otherwise substitutes the defaults of an
 * empty list and false. A null list is rejected in both the constructor and the builder setter, so
 * getDevices never returns null. toBuilder copies the current values into a fresh builder to
 * derive a changed state, while the flag can also be changed in place through
 * setAnyDeviceConnected.
 */
package app.devices3;

import java.util.Collections;
import java.util.List;

/**
 * View state of the device discovery screen.
 */
public class ViewState {

    private List devices;

    private boolean anyDeviceConnected;

    /**
     * Package-private, so code outside this package must go through builder().
     */
    ViewState(List devices, boolean anyDeviceConnected) {
        if (devices == null) {
            throw new NullPointerException("devices is marked non-null but is null");
        } else {
            this.devices = devices;
            this.anyDeviceConnected = anyDeviceConnected;
        }
    }

    private static List emptyDeviceList() {
        return Collections.emptyList();
    }

    private static boolean defaultAnyDeviceConnected() {
        return false;
    }

    /**
     * Collections.emptyList is immutable, so a state built without setDevices rejects attempts to
     * add devices to its list.
     */
    static List defaultDevices() {
        return emptyDeviceList();
    }

    static boolean defaultIsAnyDeviceConnected() {
        return defaultAnyDeviceConnected();
    }

    public static ViewStateBuilder builder() {
        return new ViewStateBuilder();
    }

    public List getDevices() {
        return this.devices;
    }

    public boolean isAnyDeviceConnected() {
        return this.anyDeviceConnected;
    }

    public void setAnyDeviceConnected(boolean anyDeviceConnected) {
        this.anyDeviceConnected = anyDeviceConnected;
    }

    /**
     * The list is passed, not copied, so the new builder and this state share one list instance.
     */
    public ViewStateBuilder toBuilder() {
        return (new ViewStateBuilder()).setDevices(this.devices).setAnyDeviceConnected(this.anyDeviceConnected);
    }

    public static class ViewStateBuilder {
        /**
         * Each $set flag records whether its setter ran, so that build applies a default only to
         * fields never set.
         */
        private boolean devices$set;
        private List devices$value;
        private boolean anyDeviceConnected$set;
        private boolean anyDeviceConnected$value;

        ViewStateBuilder() {
        }

        /**
         * Fields are read without being reset, so repeated calls yield separate states with the
         * same values.
         */
        public ViewState build() {
            List devices$value = this.devices$value;
            if (!this.devices$set) {
                devices$value = defaultDevices();
            }

            boolean anyDeviceConnected$value = this.anyDeviceConnected$value;
            if (!this.anyDeviceConnected$set) {
                anyDeviceConnected$value = defaultIsAnyDeviceConnected();
            }

            return new ViewState(devices$value, anyDeviceConnected$value);
        }

        public ViewStateBuilder setDevices(List devices) {
            if (devices == null) {
                throw new NullPointerException("devices is marked non-null but is null");
            } else {
                this.devices$value = devices;
                this.devices$set = true;
                return this;
            }
        }

        public ViewStateBuilder setAnyDeviceConnected(boolean anyDeviceConnected) {
            this.anyDeviceConnected$value = anyDeviceConnected;
            this.anyDeviceConnected$set = true;
            return this;
        }

        @Override
        public String toString() {
            return "DeviceDiscoveryContract.ViewState.ViewStateBuilder(devices$value=" + this.devices$value + ", isAnyDeviceConnected$value=" + this.anyDeviceConnected$value + ")";
        }
    }
}
