/*
 * Holds one switcher channel of a hub: a fixed non-null identifier and index, plus a mutable name,
 * icon and two action/time pairs. Instances come from SwitchBuilder, which fills defaults for
 * fields left unset, and are then edited in place through setters. copyActionsFrom and
 * hasSameActions treat the four action fields as one group. The getChannel, getFirst* and
 * getSecond* methods are aliases that read the same fields.
 */
package app.devices5;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.VirtualDevice;

public final class Switcher implements VirtualDevice {
    private final String identifier;
    /**
     * Identifier and index are final, so only the name, icon and action fields change after
     * construction.
     */
    private final int switcherIndex;
    private String name;
    private int icon;
    private int action1;
    private long actionTime1;
    private int action2;
    private long actionTime2;

    Switcher(String identifier, int switcherIndex, String name, int icon, int action1, long actionTime1,
             int action2, long actionTime2) {
        // The builder never checks that setIdentifier was called, so a missing identifier fails
        // here, as a NullPointerException from build().
        if (identifier == null) {
            throw new NullPointerException("identifier is marked non-null but is null");
        }
        this.identifier = identifier;
        this.switcherIndex = switcherIndex;
        this.name = name;
        this.icon = icon;
        this.action1 = action1;
        this.actionTime1 = actionTime1;
        this.action2 = action2;
        this.actionTime2 = actionTime2;
    }

    public static SwitchBuilder builder() {
        return new SwitchBuilder();
    }

    @Override
    public String getLogicalId() {
        return this.identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.Switcher;
    }

    @Override
    public void accept(DeviceVisitor visitor){
        // Double dispatch: visitors receive this switcher through visitController.
        visitor.visitController(this);
    }

    private static int defaultIcon(){
        return 0;
    }

    private static int defaultAction1(){return 3;}
    private static int defaultAction2(){return 3;}

    public void setIcon(int icon){
        this.icon = icon;
    }

    public void setName(String deviceName){
        this.name = deviceName;
    }

    /**
     * Copies both actions and both times from other, leaving name, icon, index and identifier as
     * they are; a null other throws NullPointerException.
     */
    public void copyActionsFrom(Switcher other){
        this.setAction1(other.getAction1());
        this.setActionTime1(other.getActionTime1());
        this.setAction2(other.getAction2());
        this.setActionTime2(other.getActionTime2());
    }

    public boolean hasSameActions(Switcher other){
        // Compares only the four action fields, so two switchers with different names or icons but
        // equal actions and times give true.
        return (this.getAction1()==other.getAction1() && this.getActionTime1()==other.getActionTime1() && this.getAction2()==other.getAction2() && this.getActionTime2()==other.getActionTime2());
    }

    public int getAction1(){
        return this.action1;
    }
    public int getAction2(){
        return this.action2;
    }
    public long getActionTime1(){
        return this.actionTime1;
    }
    public long getActionTime2(){
        return this.actionTime2;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getName(){
        return this.name;
    }

    public int getSwitcherIndex(){
        return this.switcherIndex;
    }

    /** The hub server's names: the channel is the switcher index, first and second are actions 1 and 2. */
    public int getChannel() { return getSwitcherIndex(); }
    public int getFirstAction() { return getAction1(); }
    public long getFirstTimeMillis() { return getActionTime1(); }
    public int getSecondAction() { return getAction2(); }
    public long getSecondTimeMillis() { return getActionTime2(); }

    public void setAction1(int action){
        this.action1 = action;
    }
    public void setAction2(int action){
        this.action2 = action;
    }
    public void setActionTime1(long actionTime){
        this.actionTime1 = actionTime;
    }
    public void setActionTime2(long actionTime){
        this.actionTime2 = actionTime;
    }

    public static class SwitchBuilder {
        private String identifier;
        private int switcherIndex;
        private String name;
        /**
         * Each *Set flag records whether its setter ran, so build() can tell an explicit value
         * from an unset one even when they are equal. For example, setIcon(0) and no setIcon call
         * both give icon 0, but only the first is the caller's value.
         */
        private boolean iconSet;
        private int icon;
        private boolean action1Set;
        private int action1;
        private long actionTime1;
        private boolean action2Set;
        private int action2;
        private long actionTime2;

        SwitchBuilder() {
        }

        public SwitchBuilder setAction1(int action1) {
            this.action1 = action1;
            this.action1Set = true;
            return this;
        }

        public SwitchBuilder setAction2(int action2) {
            this.action2 = action2;
            this.action2Set = true;
            return this;
        }

        public SwitchBuilder setActionTime1(long actionTime1) {
            this.actionTime1 = actionTime1;
            return this;
        }

        public SwitchBuilder setActionTime2(long actionTime2) {
            this.actionTime2 = actionTime2;
            return this;
        }

        public Switcher build() {
            // Example: builder().setIdentifier(id).setAction1(5).build() gives action1 5, action2
            // 3 and icon 0. Action times, index and name have no flags and fall back to 0, 0 and
            // null.
            int icon = !this.iconSet ? defaultIcon() : this.icon;
            int action1 = !this.action1Set ? defaultAction1() : this.action1;
            int action2 = !this.action2Set ? defaultAction2() : this.action2;
            return new Switcher(identifier, switcherIndex, name, icon, action1, actionTime1, action2, actionTime2);
        }

        public SwitchBuilder setIcon(int icon) {
            this.icon = icon;
            this.iconSet = true;
            return this;
        }

        /**
         * Null is refused at the call that supplies it.
         */
        public SwitchBuilder setIdentifier(String identifier) {
            if (identifier == null) {
                throw new NullPointerException("identifier is marked non-null but is null");
            }
            this.identifier = identifier;
            return this;
        }

        public SwitchBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public SwitchBuilder setSwitcherIndex(int switcherIndex) {
            this.switcherIndex = switcherIndex;
            return this;
        }

        @Override
        public String toString() {
            return "SmartSwitcher.SmartSwitcherBuilder(identifier=" + identifier + ", switcherIndex=" + switcherIndex
                    + ", name=" + name + ", icon$value=" + icon + ", action1$value=" + action1 + ", actionTime1="
                    + actionTime1 + ", action2$value=" + action2 + ", actionTime2=" + actionTime2 + ")";
        }
    }
}
