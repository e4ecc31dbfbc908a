/*
 * Models a hub device that owns a list of Switcher channels and sits on a PhysicalDevice host.
 * Identifier, host and switcher list are fixed and must be non-null, while the name, password and
 * the notification and confirmation flags are mutable. SwitcherControllerBuilder gives defaults
 * (notifications on, confirmation off, empty list) for flags and a list left unset. toBuilder
 * copies every field back into a builder, and withPhysicalDevice uses that pair to return a copy
 * on a new host. getDevices, getSwitchers and getSwitcherList all return the same stored list.
 */
package app.devices5;

import device.DeviceCategory;
import device.DeviceContainer;
import device.DeviceVisitor;
import device.HostedDevice;
import device.PhysicalDevice;

import java.util.Collections;
import java.util.List;

public final class SwitcherController implements HostedDevice, DeviceContainer {
    private final String identifier;
    private final PhysicalDevice host;
    private String friendlyName;
    private String password;
    private boolean isNotificationEnabled;
    private boolean isConfirmationRequiredForTriggering;
    /**
     * Stored as passed, not copied. The builder's list, every getter and every toBuilder copy
     * share one list object, so a change made through one reference is visible through the others.
     */
    private final List switchers;

    SwitcherController(String identifier, PhysicalDevice host, String friendlyName, String password,
                       boolean isNotificationEnabled, boolean isConfirmationRequiredForTriggering, List switchers) {
        // build() passes identifier and host even when their setters never ran, so these checks
        // are where a missing value fails.
        if (identifier == null) {
            throw new NullPointerException("identifier is marked non-null but is null");
        }
        if (host == null) {
            throw new NullPointerException("host is marked non-null but is null");
        }
        if (switchers == null) {
            throw new NullPointerException("switchers is marked non-null but is null");
        }
        this.identifier = identifier;
        this.host = host;
        this.friendlyName = friendlyName;
        this.password = password;
        this.isNotificationEnabled = isNotificationEnabled;
        this.isConfirmationRequiredForTriggering = isConfirmationRequiredForTriggering;
        this.switchers = switchers;
    }

    public static SwitcherControllerBuilder builder() {
        return new SwitcherControllerBuilder();
    }

    @Override
    public HostedDevice withPhysicalDevice(PhysicalDevice host) {
        // Returns a new controller with every other field copied via toBuilder, while this
        // instance keeps its host; a null host throws from setHost.
        return this.toBuilder().setHost(host).build();
    }

    @Override
    public List getDevices() {
        return getSwitcherList();
    }

    @Override
    public PhysicalDevice getPhysicalDevice() {
        return this.host;
    }

    @Override
    public String getLogicalId() {
        return this.identifier;
    }

    @Override
    public DeviceCategory getCategory(){return DeviceCategory.Switcher;}

    @Override
    public void accept(DeviceVisitor visitor){
        // Double dispatch: the controller goes to visitHub, while its Switcher children go to
        // visitController.
        visitor.visitHub(this);
    }

    private static boolean defaultNotification() {
        return true;
    }
    private static boolean defaultConfirmation() {
        return false;
    }
    /**
     * Collections.emptyList() is immutable, so no switchers can be added through the list of a
     * controller built without setSwitchers.
     */
    private static List defaultSwitchers() { return Collections.emptyList(); }

    public String getDisplayName(){
        // Falls back from friendly name to host name to an empty string, treating each as absent
        // when it is null or empty. For example, an empty friendly name and a host named Kitchen
        // give Kitchen, and both empty give an empty string.
        if (this.friendlyName == null || this.friendlyName.isEmpty()) {
            if (this.host.getName() == null || this.host.getName().isEmpty()) {
                return "";
            }
            return this.host.getName();
        }
        return this.friendlyName;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public String getPassword() {
        return this.password;
    }

    public List getSwitcherList() {
        return this.switchers;
    }

    /** The hub server's name for getSwitcherList(). */
    public List getSwitchers() { return getSwitcherList(); }

    public boolean isConfirmationRequiredForTriggering() {
        return this.isConfirmationRequiredForTriggering;
    }

    public boolean isNotificationEnabled() {
        return this.isNotificationEnabled;
    }

    public void setConfirmationRequiredForTriggering(boolean confirmationRequired) {
        this.isConfirmationRequiredForTriggering = confirmationRequired;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.isNotificationEnabled = notificationEnabled;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public void setFriendlyName(String friendlyName){
        this.friendlyName = friendlyName;
    }

    /**
     * Every setter is called, so all Set flags become true and build() keeps these values instead
     * of defaults. Identifier, host and list are non-null here, so their setters do not throw.
     */
    public SwitcherControllerBuilder toBuilder() {
        return new SwitcherControllerBuilder()
                .setIdentifier(identifier)
                .setHost(host)
                .setFriendlyName(friendlyName)
                .setPassword(password)
                .setNotificationEnabled(isNotificationEnabled)
                .setConfirmationRequiredForTriggering(isConfirmationRequiredForTriggering)
                .setSwitchers(switchers);
    }

    public static class SwitcherControllerBuilder {
        private String identifier;
        private PhysicalDevice host;
        private String friendlyName;
        private String password;
        /**
         * The Set flags let build() apply defaults only to notification, confirmation and
         * switchers. Identifier, host, name and password have no defaults and pass through as set,
         * possibly null.
         */
        private boolean notificationEnabledSet;
        private boolean isNotificationEnabled;
        private boolean confirmationRequiredSet;
        private boolean isConfirmationRequiredForTriggering;
        private boolean switchersSet;
        private List switchers;

        SwitcherControllerBuilder() {
        }

        public SwitcherController build() {
            // Example:
            // builder().setIdentifier(id).setHost(h).setNotificationEnabled(false).build() has
            // notifications off, confirmation off by default and an empty switcher list.
            boolean notificationEnabled = !notificationEnabledSet ? defaultNotification() : isNotificationEnabled;
            boolean confirmationRequired = !confirmationRequiredSet ? defaultConfirmation()
                    : isConfirmationRequiredForTriggering;
            List switcherList = !switchersSet ? defaultSwitchers() : switchers;
            return new SwitcherController(identifier, host, friendlyName, password, notificationEnabled,
                    confirmationRequired, switcherList);
        }

        public SwitcherControllerBuilder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public SwitcherControllerBuilder setHost(PhysicalDevice host) {
            if (host == null) {
                throw new NullPointerException("host is marked non-null but is null");
            }
            this.host = host;
            return this;
        }

        public SwitcherControllerBuilder setIdentifier(String identifier) {
            if (identifier == null) {
                throw new NullPointerException("identifier is marked non-null but is null");
            }
            this.identifier = identifier;
            return this;
        }

        public SwitcherControllerBuilder setConfirmationRequiredForTriggering(boolean confirmationRequired) {
            this.isConfirmationRequiredForTriggering = confirmationRequired;
            this.confirmationRequiredSet = true;
            return this;
        }

        public SwitcherControllerBuilder setNotificationEnabled(boolean notificationEnabled) {
            this.isNotificationEnabled = notificationEnabled;
            this.notificationEnabledSet = true;
            return this;
        }

        public SwitcherControllerBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * A null list is rejected here, while omitting setSwitchers gives the empty default
         * instead.
         */
        public SwitcherControllerBuilder setSwitchers(List switchers) {
            if (switchers == null) {
                throw new NullPointerException("switchers is marked non-null but is null");
            }
            this.switchers = switchers;
            this.switchersSet = true;
            return this;
        }

        @Override
        public String toString() {
            return "SmartSwitcherController.SmartSwitcherControllerBuilder(identifier=" + identifier + ", host=" + host
                    + ", friendlyName=" + friendlyName + ", password=" + password + ", isNotificationEnabled$value="
                    + isNotificationEnabled + ", isConfirmationRequiredForTriggering$value="
                    + isConfirmationRequiredForTriggering + ", switchers$value=" + switchers + ")";
        }
    }
}
