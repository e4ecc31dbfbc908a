/*
 * Models one switcher device with two switch slots, each with a name, an icon number, enabled and
 * loading flags, and two action strings with two action times, plus signal, connectivity,
 * multiplexer and hub details. Instances come from the nested builder, whose build step fills
 * unset icons with 1, unset action strings and times with null, and an unset hub signal strength
 * with SignalStrength.NoSignal before calling the constructor. The constructor rejects a null
 * uniqueId, name, signalStrength, hubSignalStrength or hubConnectivityStatus, so the getters for
 * those never return null. toBuilder copies every field back into a fresh builder, so a caller can
 * change a few values and build a new entity. needsAttention decides from the connectivity states
 * and reads the hub state only for multiplexers.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.reflect.SignalStrength;
import device.DeviceCategory;
import util.StringUtils;

/**
 * Implements Device through getLabel and getDeviceType, and HasAlert through needsAttention; every
 * field except friendlyName is final, and only the constructor assigns any of them.
 */
public class SmartSwitcherDeviceEntity
            implements Device, HasAlert
{
    /**
     * Returned by getLabel; the constructor throws NullPointerException when it is null, so it is
     * always present after construction.
     */
    private final String uniqueId;
    /**
     * Used by getDisplayName when friendlyName is empty; never null after construction.
     */
    private final String name;
    /**
     * Optional and may be null, in which case getDisplayName falls back to name.
     */
    private String friendlyName;
    private final boolean isNotificationEnabled;
    /**
     * Makes needsAttention check the device's own state together with hubConnectivityStatus
     * instead of the own state alone.
     */
    private final boolean isMultiplexer;
    private final boolean isMoving;
    private final SignalStrength signalStrength;
    /**
     * Stored as given with no null check and passed through unchanged by toBuilder.
     */
    private final String multiplexerName;
    /**
     * Set to SignalStrength.NoSignal when the builder never sets it; never null after
     * construction.
     */
    private final SignalStrength hubSignalStrength;
    /**
     * Not null-checked by the constructor or by setConnectivityStatus, so an entity built without
     * setConnectivityStatus holds null here.
     */
    private final ConnectionState connectivityStatus;
    private final String switcher1Name;
    /**
     * Icon number for slot one: 1 when the builder never sets it, while an explicit
     * setSwitcher1Icon(0) keeps 0.
     */
    private final int switcher1Icon;
    private final String switcher2Name;
    private final int switcher2Icon;
    /**
     * First of the two action strings for slot one, paired by name with switcher1ActionTime1; null
     * unless the builder sets it.
     */
    private final String switcher1Action1;
    private final String switcher1Action2;
    /**
     * Kept as a string exactly as given; nothing in this class parses it as a time.
     */
    private final String switcher1ActionTime1;
    private final String switcher1ActionTime2;
    private final boolean isSwitcher1Enabled;
    private final String switcher2Action1;
    private final String switcher2Action2;
    private final boolean isSwitcher2Enabled;
    private final String switcher2ActionTime1;
    private final String switcher2ActionTime2;
    /**
     * Preformatted text stored and returned unchanged; no formatting happens in this class.
     */
    private final String formattedUpdatedAtTime;
    private final String formattedShortLastTime;
    /**
     * Per-slot loading flag, kept apart from isSwitcher1Enabled; both are false when the builder
     * never sets them.
     */
    private final boolean isSwitch1Loading;
    private final boolean isSwitch2Loading;
    /**
     * Read by needsAttention only when isMultiplexer is true, yet the constructor requires it to
     * be non-null for every entity.
     */
    private final ConnectionState hubConnectivityStatus;

    /**
     * The constructor is package-private, so outside app.fenvivio instances come only from the
     * builder.
     */
    SmartSwitcherDeviceEntity(String uniqueId, String name, String friendlyName,
            boolean isNotificationEnabled, String switcher1Name, int switcher1Icon,
            boolean isSwitcher1Enabled, boolean isSwitch1Loading, String switcher1Action1,
            String switcher1Action2, String switcher1ActionTime1, String switcher1ActionTime2,
            String switcher2Name, int switcher2Icon, boolean isSwitcher2Enabled,
            boolean isSwitch2Loading, String switcher2Action1, String switcher2Action2,
            String switcher2ActionTime1, String switcher2ActionTime2,
            SignalStrength signalStrength, ConnectionState connectivityStatus, boolean isMultiplexer,
            String multiplexerName, boolean isMoving, String formattedUpdatedAtTime,
            String formattedShortLastTime, SignalStrength hubSignalStrength,
            ConnectionState hubConnectivityStatus)
    {
        // All null checks run before any field is assigned, in this order, so when several values
        // are null the message names the first one checked, starting with uniqueId.
        if (uniqueId==null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        }
        if (name==null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        if (signalStrength==null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        if (hubSignalStrength==null) {
            throw new NullPointerException("hubSignalStrength is marked non-null but is null");
        }
        if (hubConnectivityStatus==null) {
            throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
        }
        // Plain assignments with no copying or trimming, so each value is stored exactly as the
        // builder held it.
        this.uniqueId = uniqueId;
        this.name = name;
        this.friendlyName = friendlyName;
        this.isNotificationEnabled = isNotificationEnabled;
        this.switcher1Name = switcher1Name;
        this.switcher1Icon = switcher1Icon;
        this.isSwitcher1Enabled = isSwitcher1Enabled;
        this.isSwitch1Loading = isSwitch1Loading;
        this.switcher1Action1 = switcher1Action1;
        this.switcher1Action2 = switcher1Action2;
        this.switcher1ActionTime1 = switcher1ActionTime1;
        this.switcher1ActionTime2 = switcher1ActionTime2;
        this.switcher2Name = switcher2Name;
        this.switcher2Icon = switcher2Icon;
        this.isSwitcher2Enabled = isSwitcher2Enabled;
        this.isSwitch2Loading = isSwitch2Loading;
        this.switcher2Action1 = switcher2Action1;
        this.switcher2Action2 = switcher2Action2;
        this.switcher2ActionTime1 = switcher2ActionTime1;
        this.switcher2ActionTime2 = switcher2ActionTime2;
        this.signalStrength = signalStrength;
        this.connectivityStatus = connectivityStatus;
        this.isMultiplexer = isMultiplexer;
        this.multiplexerName = multiplexerName;
        this.isMoving = isMoving;
        this.formattedUpdatedAtTime = formattedUpdatedAtTime;
        this.formattedShortLastTime = formattedShortLastTime;
        this.hubSignalStrength = hubSignalStrength;
        this.hubConnectivityStatus = hubConnectivityStatus;
    }

    /**
     * Returns a new, empty builder on each call; before build it needs setUniqueId, setName,
     * setSignalStrength and setHubConnectivityStatus, or the constructor throws
     * NullPointerException.
     */
    public static SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder builder()
    {
        return new SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder();
    }

    /**
     * Returns friendlyName unless StringUtils.isEmpty reports it empty, otherwise name; for
     * example friendlyName "Porch" with name "SW-01" gives "Porch", and a null friendlyName gives
     * "SW-01".
     */
    public String getDisplayName() {

        return StringUtils.isEmpty(friendlyName) ? name : friendlyName;
    }

    /**
     * May return null, because connectivityStatus is never null-checked on the way in.
     */
    public ConnectionState getConnectivityStatus()
    {
        return connectivityStatus;
    }

    public String getFormattedShortLastTime()
    {
        return formattedShortLastTime;
    }

    public String getFormattedUpdatedAtTime()
    {
        return formattedUpdatedAtTime;
    }

    public ConnectionState getHubConnectivityStatus()
    {
        return hubConnectivityStatus;
    }

    public SignalStrength getHubSignalStrength()
    {
        return hubSignalStrength;
    }

    public String getMultiplexerName()
    {
        return multiplexerName;
    }

    /**
     * Returns the raw name, not the display name; getDisplayName prefers a non-empty friendlyName
     * over it.
     */
    public String getName()
    {
        return name;
    }

    public SignalStrength getSignalStrength()
    {
        return signalStrength;
    }

    public String getSwitcher1Action1()
    {
        return switcher1Action1;
    }

    public String getSwitcher1Action2()
    {
        return switcher1Action2;
    }

    public String getSwitcher1ActionTime1()
    {
        return switcher1ActionTime1;
    }

    public String getSwitcher1ActionTime2()
    {
        return switcher1ActionTime2;
    }

    /**
     * Returns 1 when the builder never set the icon for slot one.
     */
    public int getSwitcher1Icon()
    {
        return switcher1Icon;
    }

    public String getSwitcher1Name()
    {
        return switcher1Name;
    }

    public String getSwitcher2Action1()
    {
        return switcher2Action1;
    }

    public String getSwitcher2Action2()
    {
        return switcher2Action2;
    }

    public String getSwitcher2ActionTime1()
    {
        return switcher2ActionTime1;
    }

    public String getSwitcher2ActionTime2()
    {
        return switcher2ActionTime2;
    }

    /**
     * Returns 1 when the builder never set the icon for slot two.
     */
    public int getSwitcher2Icon()
    {
        return switcher2Icon;
    }

    public String getSwitcher2Name()
    {
        return switcher2Name;
    }

    public boolean isMoving()
    {
        return isMoving;
    }

    /**
     * needsAttention calls this to decide whether the hub state counts.
     */
    public boolean isMultiplexer()
    {
        return isMultiplexer;
    }

    public boolean isNotificationEnabled()
    {
        return isNotificationEnabled;
    }

    public boolean isSwitch1Loading()
    {
        return isSwitch1Loading;
    }

    public boolean isSwitch2Loading()
    {
        return isSwitch2Loading;
    }

    /**
     * For a multiplexer, the result comes from NetworkStates.isEitherActive over the hub state and
     * the device's own state. Otherwise only the device's own state goes to
     * NetworkStates.isActive, and the hub state is ignored even though it is always set.
     */
    @Override
    public boolean needsAttention()
    {
        if (isMultiplexer()) {
            return NetworkStates.isEitherActive(hubConnectivityStatus, connectivityStatus);
        }
        return NetworkStates.isActive(connectivityStatus);
    }

    public boolean isSwitcher1Enabled()
    {
        return isSwitcher1Enabled;
    }
    /**
     * The label is the uniqueId, not the name or the display name.
     */
    @Override
    public String getLabel() {
        return uniqueId;
    }

    /**
     * Fixed to DeviceCategory.Switcher for every instance, whatever its field values.
     */
    @Override
    public DeviceCategory getDeviceType()
    {
        return DeviceCategory.Switcher;
    }

    public boolean isSwitcher2Enabled()
    {
        return isSwitcher2Enabled;
    }

    /**
     * Builds a new builder pre-filled with this entity's values, so a caller can change some of
     * them and call build to get a modified copy while this entity stays as it is.
     */
    public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder toBuilder() {

        // Each call gets its own builder, so edits made to one copy never reach another.
        SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder builder = new SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder();

        // Going through the setters marks every defaulted field as set, so build reproduces the
        // stored values, including a null action string, instead of reapplying defaults. The
        // null-rejecting setters cannot throw here, because the constructor already refused nulls
        // in those fields.
        return builder
                .setUniqueId(uniqueId)
                .setName(name)
                .setFriendlyName(friendlyName)
                .setNotificationEnabled(isNotificationEnabled)
                .setSwitcher1Name(switcher1Name)
                .setSwitcher1Icon(switcher1Icon)
                .setSwitcher1Enabled(isSwitcher1Enabled)
                .setSwitch1Loading(isSwitch1Loading)
                .setSwitcher1Action1(switcher1Action1)
                .setSwitcher1Action2(switcher1Action2)
                .setSwitcher1ActionTime1(switcher1ActionTime1)
                .setSwitcher1ActionTime2(switcher1ActionTime2)
                .setSwitcher2Name(switcher2Name)
                .setSwitcher2Icon(switcher2Icon)
                .setSwitcher2Enabled(isSwitcher2Enabled)
                .setSwitch2Loading(isSwitch2Loading)
                .setSwitcher2Action1(switcher2Action1)
                .setSwitcher2Action2(switcher2Action2)
                .setSwitcher2ActionTime1(switcher2ActionTime1)
                .setSwitcher2ActionTime2(switcher2ActionTime2)
                .setSignalStrength(signalStrength)
                .setConnectivityStatus(connectivityStatus)
                .setMultiplexer(isMultiplexer)
                .setMultiplexerName(multiplexerName)
                .setMoving(isMoving)
                .setFormattedUpdatedAtTime(formattedUpdatedAtTime)
                .setFormattedShortLastTime(formattedShortLastTime)
                .setHubSignalStrength(hubSignalStrength)
                .setHubConnectivityStatus(hubConnectivityStatus);
    }

    /**
     * Source of the hub signal strength default; reached only through hubSignalStrengthDefault.
     */
    private static SignalStrength noSignalStrength() {
        return SignalStrength.NoSignal;
    }

    /**
     * Each of these action and action-time helpers returns null, so an unset action or action time
     * stays null after build; each is reached through its matching Default method.
     */
    private static String emptySwitcher1Action1()
    {
        return null;
    }

    private static String emptySwitcher1Action2()
    {
        return null;
    }

    private static String emptySwitcher1ActionTime1()
    {
        return null;
    }

    private static String emptySwitcher1ActionTime2()
    {
        return null;
    }

    /**
     * Icon default of 1, which build uses when setSwitcher1Icon was never called; reached through
     * switcher1IconDefault.
     */
    private static int defaultSwitcher1Icon()
    {
        return 1;
    }

    private static String emptySwitcher2Action1()
    {
        return null;
    }

    private static String emptySwitcher2Action2()
    {
        return null;
    }

    private static String emptySwitcher2ActionTime1()
    {
        return null;
    }

    private static String emptySwitcher2ActionTime2()
    {
        return null;
    }

    /**
     * The same default of 1 for slot two; reached through switcher2IconDefault.
     */
    private static int defaultSwitcher2Icon()
    {
        return 1;
    }

    /**
     * Mutable collector of values. Fields with a paired $set flag get a default at build time, and
     * every other field keeps the Java default (null or false) when its setter is never called.
     */
    public static class SmartSwitcherDeviceEntityBuilder {
        private String uniqueId;
        private String name;
        private String friendlyName;
        private boolean isNotificationEnabled;
        private String switcher1Name;
        /**
         * The value and flag pair lets build tell an explicit 0 from an unset icon, because 0 is
         * also the int field's initial value.
         */
        private int switcher1Icon$value;
        private boolean switcher1Icon$set;
        private boolean isSwitcher1Enabled;
        private boolean isSwitch1Loading;
        /**
         * Setting null explicitly and never setting the value both give null from build, since the
         * default for this field is also null.
         */
        private String switcher1Action1$value;
        private boolean switcher1Action1$set;
        private String switcher1Action2$value;
        private boolean switcher1Action2$set;
        private String switcher1ActionTime1$value;
        private boolean switcher1ActionTime1$set;
        private String switcher1ActionTime2$value;
        private boolean switcher1ActionTime2$set;
        private String switcher2Name;
        private int switcher2Icon$value;
        private boolean switcher2Icon$set;
        private boolean isSwitcher2Enabled;
        private boolean isSwitch2Loading;
        private String switcher2Action1$value;
        private boolean switcher2Action1$set;
        private String switcher2Action2$value;
        private boolean switcher2Action2$set;
        private String switcher2ActionTime1$value;
        private boolean switcher2ActionTime1$set;
        private String switcher2ActionTime2$value;
        private boolean switcher2ActionTime2$set;
        /**
         * Has no default, so build passes null when setSignalStrength was never called, and the
         * constructor then throws.
         */
        private SignalStrength signalStrength;
        private ConnectionState connectivityStatus;
        private boolean isMultiplexer;
        private String multiplexerName;
        private boolean isMoving;
        private String formattedUpdatedAtTime;
        private String formattedShortLastTime;
        /**
         * When unset, build substitutes SignalStrength.NoSignal; setHubSignalStrength rejects
         * null, so a set value is never null.
         */
        private SignalStrength hubSignalStrength$value;
        private boolean hubSignalStrength$set;
        /**
         * Has no set flag and no default, so build passes null when it was never set, and the
         * constructor then throws.
         */
        private ConnectionState hubConnectivityStatus;

        /**
         * Package-private, so outside the package builders come only from builder() or
         * toBuilder().
         */
        SmartSwitcherDeviceEntityBuilder()
        {
        }

        /**
         * Each flagged setter stores the value and raises its set flag together, so even a null
         * argument counts as set.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2ActionTime2(String switcher2ActionTime2)
        {
            this.switcher2ActionTime2$value = switcher2ActionTime2;
            this.switcher2ActionTime2$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2Icon(int switcher2Icon)
        {
            this.switcher2Icon$value = switcher2Icon;
            this.switcher2Icon$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2Name(String switcher2Name)
        {
            this.switcher2Name = switcher2Name;
            return this;
        }

        /**
         * Rejects null at once, so the error shows up at the setter rather than at build; calling
         * it twice keeps the last value.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setUniqueId(String uniqueId)
        {
            if (uniqueId==null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueId = uniqueId;
            return this;
        }

        /**
         * Resolves each defaulted field into a local, then calls the constructor once. No builder
         * field is changed, so build can be called again to make another entity with the same
         * values.
         */
        public SmartSwitcherDeviceEntity build()
        {
            // Example: after setSwitcher1Icon(4) the flag is true and the local becomes 4; with no
            // call the flag is false and switcher1IconDefault() gives 1.
            int switcher1Icon$value1;
            if (this.switcher1Icon$set) {
                switcher1Icon$value1 = this.switcher1Icon$value;
            } else {
                switcher1Icon$value1 = SmartSwitcherDeviceEntity.switcher1IconDefault();
            }
            String switcher1Action1$value1;
            if (this.switcher1Action1$set) {
                switcher1Action1$value1 = this.switcher1Action1$value;
            } else {
                switcher1Action1$value1 = SmartSwitcherDeviceEntity.switcher1Action1Default();
            }
            String switcher1Action2$value1;
            if (this.switcher1Action2$set) {
                switcher1Action2$value1 = this.switcher1Action2$value;
            } else {
                switcher1Action2$value1 = SmartSwitcherDeviceEntity.switcher1Action2Default();
            }
            String switcher1ActionTime1$value1;
            if (this.switcher1ActionTime1$set) {
                switcher1ActionTime1$value1 = this.switcher1ActionTime1$value;
            } else {
                switcher1ActionTime1$value1 = SmartSwitcherDeviceEntity.switcher1ActionTime1Default();
            }
            String switcher1ActionTime2$value1;
            if (this.switcher1ActionTime2$set) {
                switcher1ActionTime2$value1 = this.switcher1ActionTime2$value;
            } else {
                switcher1ActionTime2$value1 = SmartSwitcherDeviceEntity.switcher1ActionTime2Default();
            }
            int switcher2Icon$value1;
            if (this.switcher2Icon$set) {
                switcher2Icon$value1 = this.switcher2Icon$value;
            } else {
                switcher2Icon$value1 = SmartSwitcherDeviceEntity.switcher2IconDefault();
            }
            String switcher2Action1$value1;
            if (this.switcher2Action1$set) {
                switcher2Action1$value1 = this.switcher2Action1$value;
            } else {
                switcher2Action1$value1 = SmartSwitcherDeviceEntity.switcher2Action1Default();
            }
            String switcher2Action2$value1;
            if (this.switcher2Action2$set) {
                switcher2Action2$value1 = this.switcher2Action2$value;
            } else {
                switcher2Action2$value1 = SmartSwitcherDeviceEntity.switcher2Action2Default();
            }
            String switcher2ActionTime1$value1;
            if (this.switcher2ActionTime1$set) {
                switcher2ActionTime1$value1 = this.switcher2ActionTime1$value;
            } else {
                switcher2ActionTime1$value1 = SmartSwitcherDeviceEntity.switcher2ActionTime1Default();
            }
            String switcher2ActionTime2$value1;
            if (this.switcher2ActionTime2$set) {
                switcher2ActionTime2$value1 = this.switcher2ActionTime2$value;
            } else {
                switcher2ActionTime2$value1 = SmartSwitcherDeviceEntity.switcher2ActionTime2Default();
            }
            // Example: if setHubSignalStrength was never called, the local becomes NoSignal, so
            // build succeeds without it, unlike with hubConnectivityStatus.
            SignalStrength hubSignalStrength$value1;
            if (this.hubSignalStrength$set) {
                hubSignalStrength$value1 = this.hubSignalStrength$value;
            } else {
                hubSignalStrength$value1 = SmartSwitcherDeviceEntity.hubSignalStrengthDefault();
            }
            // Unflagged fields pass through as stored. A null uniqueId, name, signalStrength or
            // hubConnectivityStatus makes this call throw NullPointerException with the same
            // message the matching setter would have used.
            SmartSwitcherDeviceEntity entity = new SmartSwitcherDeviceEntity(
                            this.uniqueId, this.name, this.friendlyName, this.isNotificationEnabled, this.switcher1Name,
                            switcher1Icon$value1, this.isSwitcher1Enabled, this.isSwitch1Loading,
                            switcher1Action1$value1, switcher1Action2$value1, switcher1ActionTime1$value1,
                            switcher1ActionTime2$value1, this.switcher2Name, switcher2Icon$value1,
                            this.isSwitcher2Enabled, this.isSwitch2Loading, switcher2Action1$value1,
                            switcher2Action2$value1, switcher2ActionTime1$value1, switcher2ActionTime2$value1,
                            this.signalStrength, this.connectivityStatus, this.isMultiplexer, this.multiplexerName,
                            this.isMoving, this.formattedUpdatedAtTime, this.formattedShortLastTime, hubSignalStrength$value1, this.hubConnectivityStatus
                    );
            return entity;
        }

        /**
         * Accepts null, unlike setHubConnectivityStatus, and has no default to fall back on.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setConnectivityStatus(ConnectionState connectivityStatus)
        {
            this.connectivityStatus = connectivityStatus;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setFormattedShortLastTime(String formattedShortLastTime)
        {
            this.formattedShortLastTime = formattedShortLastTime;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setFormattedUpdatedAtTime(String formattedUpdatedAtTime)
        {
            this.formattedUpdatedAtTime = formattedUpdatedAtTime;
            return this;
        }

        /**
         * Accepts null; getDisplayName then returns name instead.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setFriendlyName(String friendlyName)
        {
            this.friendlyName = friendlyName;
            return this;
        }

        /**
         * Rejects null here, so a builder whose setter call succeeded cannot fail the
         * constructor's check on this field.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setHubConnectivityStatus(ConnectionState hubConnectivityStatus)
        {
            if (hubConnectivityStatus==null) {
                throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
            }
            this.hubConnectivityStatus = hubConnectivityStatus;
            return this;
        }

        /**
         * Rejects null, so the only way to get the NoSignal default is to never call this setter.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setHubSignalStrength(SignalStrength hubSignalStrength)
        {
            if (hubSignalStrength==null) {
                throw new NullPointerException("hubSignalStrength is marked non-null but is null");
            }
            this.hubSignalStrength$value = hubSignalStrength;
            this.hubSignalStrength$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setMoving(boolean isMoving)
        {
            this.isMoving = isMoving;
            return this;
        }

        /**
         * Decides later whether needsAttention takes hubConnectivityStatus into account.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setMultiplexer(boolean isMultiplexer)
        {
            this.isMultiplexer = isMultiplexer;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setNotificationEnabled(boolean isNotificationEnabled)
        {
            this.isNotificationEnabled = isNotificationEnabled;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitch1Loading(boolean isSwitch1Loading)
        {
            this.isSwitch1Loading = isSwitch1Loading;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitch2Loading(boolean isSwitch2Loading)
        {
            this.isSwitch2Loading = isSwitch2Loading;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1Enabled(boolean isSwitcher1Enabled)
        {
            this.isSwitcher1Enabled = isSwitcher1Enabled;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2Enabled(boolean isSwitcher2Enabled)
        {
            this.isSwitcher2Enabled = isSwitcher2Enabled;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setMultiplexerName(String multiplexerName)
        {
            this.multiplexerName = multiplexerName;
            return this;
        }

        /**
         * Rejects null at once; name is required, since build has no default for it.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setName(String name)
        {
            if (name==null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            this.name = name;
            return this;
        }

        /**
         * Rejects null at once; signalStrength is required, since build has no default for it.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSignalStrength(SignalStrength signalStrength)
        {
            if (signalStrength==null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            }
            this.signalStrength = signalStrength;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1Action1(String switcher1Action1)
        {
            this.switcher1Action1$value = switcher1Action1;
            this.switcher1Action1$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1Action2(String switcher1Action2)
        {
            this.switcher1Action2$value = switcher1Action2;
            this.switcher1Action2$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1ActionTime1(String switcher1ActionTime1)
        {
            this.switcher1ActionTime1$value = switcher1ActionTime1;
            this.switcher1ActionTime1$set = true;
            return this;
        }

        /**
         * Prints the raw stored fields rather than the resolved defaults, so a fresh builder shows
         * switcher1Icon$value=0 and hubSignalStrength$value=null, though build would give 1 and
         * NoSignal; the set flags are not printed.
         */
        @Override
        public String toString()
        {
            return "SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder(uniqueId=" + this.uniqueId + ", name=" + this.name + ", friendlyName=" + this.friendlyName + ", isNotificationEnabled=" + this.isNotificationEnabled + ", switcher1Name=" + this.switcher1Name + ", switcher1Icon$value=" + this.switcher1Icon$value + ", isSwitcher1Enabled=" + this.isSwitcher1Enabled + ", isSwitch1Loading=" + this.isSwitch1Loading + ", switcher1Action1$value=" + this.switcher1Action1$value + ", switcher1Action2$value=" + this.switcher1Action2$value + ", switcher1ActionTime1$value=" + this.switcher1ActionTime1$value + ", switcher1ActionTime2$value=" + this.switcher1ActionTime2$value + ", switcher2Name=" + this.switcher2Name + ", switcher2Icon$value=" + this.switcher2Icon$value + ", isSwitcher2Enabled=" + this.isSwitcher2Enabled + ", isSwitch2Loading=" + this.isSwitch2Loading + ", switcher2Action1$value=" + this.switcher2Action1$value + ", switcher2Action2$value=" + this.switcher2Action2$value + ", switcher2ActionTime1$value=" + this.switcher2ActionTime1$value + ", switcher2ActionTime2$value=" + this.switcher2ActionTime2$value + ", signalStrength=" + this.signalStrength + ", connectivityStatus=" + this.connectivityStatus + ", isMultiplexer=" + this.isMultiplexer + ", multiplexerName=" + this.multiplexerName + ", isMoving=" + this.isMoving + ", formattedUpdatedAtTime=" + this.formattedUpdatedAtTime + ", formattedShortLastTime=" + this.formattedShortLastTime + ", hubSignalStrength$value=" + this.hubSignalStrength$value + ", hubConnectivityStatus=" + this.hubConnectivityStatus + ")";
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1ActionTime2(String switcher1ActionTime2)
        {
            this.switcher1ActionTime2$value = switcher1ActionTime2;
            this.switcher1ActionTime2$set = true;
            return this;
        }

        /**
         * Accepts any int with no range check; even 0 or a negative number counts as set and
         * overrides the default of 1.
         */
        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1Icon(int switcher1Icon)
        {
            this.switcher1Icon$value = switcher1Icon;
            this.switcher1Icon$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher1Name(String switcher1Name)
        {
            this.switcher1Name = switcher1Name;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2Action1(String switcher2Action1)
        {
            this.switcher2Action1$value = switcher2Action1;
            this.switcher2Action1$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2Action2(String switcher2Action2)
        {
            this.switcher2Action2$value = switcher2Action2;
            this.switcher2Action2$set = true;
            return this;
        }

        public SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder setSwitcher2ActionTime1(String switcher2ActionTime1)
        {
            this.switcher2ActionTime1$value = switcher2ActionTime1;
            this.switcher2ActionTime1$set = true;
            return this;
        }
    }

    /**
     * The package-private default methods below are what build calls for unset flagged fields;
     * each delegates to a private helper.
     */
    static SignalStrength hubSignalStrengthDefault()
    {
        return noSignalStrength();
    }

    static String switcher1Action1Default()
    {
        return emptySwitcher1Action1();
    }

    static String switcher1Action2Default()
    {
        return emptySwitcher1Action2();
    }

    static String switcher1ActionTime1Default()
    {
        return emptySwitcher1ActionTime1();
    }

    static String switcher1ActionTime2Default()
    {
        return emptySwitcher1ActionTime2();
    }

    /**
     * Gives 1 through defaultSwitcher1Icon; build calls it only when the slot one icon flag is
     * false.
     */
    static int switcher1IconDefault()
    {
        return defaultSwitcher1Icon();
    }

    static String switcher2Action1Default()
    {
        return emptySwitcher2Action1();
    }

    static String switcher2Action2Default()
    {
        return emptySwitcher2Action2();
    }

    static String switcher2ActionTime1Default()
    {
        return emptySwitcher2ActionTime1();
    }

    static String switcher2ActionTime2Default()
    {
        return emptySwitcher2ActionTime2();
    }

    /**
     * Gives 1 through defaultSwitcher2Icon; build calls it only when the slot two icon flag is
     * false.
     */
    static int switcher2IconDefault()
    {
        return defaultSwitcher2Icon();
    }
}
