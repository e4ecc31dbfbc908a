/*
 * Immutable snapshot for the voltmeter statistics page, made through its nested builder: a list of
 * statistic items, a connectivity aggregate, a device name, start and end timestamps and a
 * timeDiscrete value. The items, connectivity and device name must be non-null. build falls back
 * to SignalAggregate.Absent and an empty name when the last two were never set, and to 0 for
 * timeDiscrete. The item list has no default, so build throws NullPointerException unless
 * withStatisticItems was called. toBuilder copies all six fields into a fresh builder.
 */
package app.voltmeter.history;

import app.reflect.SignalAggregate;

import java.util.List;

public class VoltmeterStatisticViewState {

    /**
     * The caller's list reference is kept as given, so later changes to that list show through
     * this state.
     */
    private final List statisticItems;
    private final SignalAggregate connectivityState;
    private final String deviceName;
    private final long timestampStart;
    private final long timestampEnd;
    private final int timeDiscrete;

    /**
     * Package-private. The null checks repeat the builder's, and for statisticItems they are the
     * only check reached from build, because that field has no default.
     */
    VoltmeterStatisticViewState(List statisticItems, SignalAggregate connectivityState, String deviceName,
            long timestampStart, long timestampEnd, int timeDiscrete) {
        if (statisticItems == null) {
            throw new NullPointerException("statisticItems is marked non-null but is null");
        }
        if (connectivityState == null) {
            throw new NullPointerException("connectivityState is marked non-null but is null");
        }
        if (deviceName == null) {
            throw new NullPointerException("deviceName is marked non-null but is null");
        }
        this.statisticItems = statisticItems;
        this.connectivityState = connectivityState;
        this.deviceName = deviceName;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
        this.timeDiscrete = timeDiscrete;
    }

    private static SignalAggregate absentConnectivityState() {
        return SignalAggregate.Absent;
    }

    private static String emptyDeviceName() {
        return "";
    }

	private static int zeroTimeDiscrete() {
        return 0;
    }

    static SignalAggregate defaultConnectivityState() {
        return VoltmeterStatisticViewState.absentConnectivityState();
    }

    static String defaultDeviceName() {
        return VoltmeterStatisticViewState.emptyDeviceName();
    }

    static int defaultTimeDiscrete() {
        return VoltmeterStatisticViewState.zeroTimeDiscrete();
    }

    public static VoltmeterStatisticViewStateBuilder builder() {
        return new VoltmeterStatisticViewStateBuilder();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List getStatisticItems() {
        return statisticItems;
    }

    public int getTimeDiscrete() {
        return timeDiscrete;
    }

    public long getTimestampEnd() {
        return timestampEnd;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    /**
     * The three required fields are copied through the checked setters, so a copy marks them as
     * set and build keeps them.
     */
    public VoltmeterStatisticViewStateBuilder toBuilder() {
        return new VoltmeterStatisticViewStateBuilder()
                .withStatisticItems(statisticItems)
                .withConnectivityState(connectivityState)
                .withDeviceName(deviceName)
                .withTimestampStart(timestampStart)
                .withTimestampEnd(timestampEnd)
                .withTimeDiscrete(timeDiscrete);
    }

    public static class VoltmeterStatisticViewStateBuilder {
        /**
         * Has no Set flag: null means never set, and build passes it straight to the constructor,
         * which rejects it.
         */
        private List statisticItems;
        private boolean connectivityStateSet;
        private SignalAggregate connectivityStateValue;
        private boolean deviceNameSet;
        private String deviceNameValue;
        /**
         * Plain longs that stay 0 when never set.
         */
        private long timestampStart;
        private long timestampEnd;
        private boolean timeDiscreteSet;
        private int timeDiscreteValue;

        /**
         * For example, builder().withStatisticItems(items).build() gives Absent, an empty device
         * name, both timestamps 0 and timeDiscrete 0. builder().build() throws because items is
         * null.
         */
        public VoltmeterStatisticViewState build() {
            // values that were never set fall back to their defaults
            SignalAggregate connectivityState = !connectivityStateSet
                    ? VoltmeterStatisticViewState.defaultConnectivityState() : connectivityStateValue;
            String deviceName = !deviceNameSet ? VoltmeterStatisticViewState.defaultDeviceName() : deviceNameValue;
            int timeDiscrete = !timeDiscreteSet ? VoltmeterStatisticViewState.defaultTimeDiscrete() : timeDiscreteValue;
            return new VoltmeterStatisticViewState(statisticItems, connectivityState, deviceName, timestampStart,
                    timestampEnd, timeDiscrete);
        }

        public VoltmeterStatisticViewStateBuilder withConnectivityState(SignalAggregate connectivityState) {
            if (connectivityState == null) {
                throw new NullPointerException("connectivityState is marked non-null but is null");
            }
            connectivityStateValue = connectivityState;
            connectivityStateSet = true;
            return this;
        }

        public VoltmeterStatisticViewStateBuilder withDeviceName(String deviceName) {
            if (deviceName == null) {
                throw new NullPointerException("deviceName is marked non-null but is null");
            }
            deviceNameValue = deviceName;
            deviceNameSet = true;
            return this;
        }

        public VoltmeterStatisticViewStateBuilder withStatisticItems(List statisticItems) {
            if (statisticItems == null) {
                throw new NullPointerException("statisticItems is marked non-null but is null");
            }
            this.statisticItems = statisticItems;
            return this;
        }

        /**
         * Any int is accepted, including negative values; there is no range check.
         */
        public VoltmeterStatisticViewStateBuilder withTimeDiscrete(int timeDiscrete) {
            timeDiscreteValue = timeDiscrete;
            timeDiscreteSet = true;
            return this;
        }

        public VoltmeterStatisticViewStateBuilder withTimestampEnd(long timestampEnd) {
            this.timestampEnd = timestampEnd;
            return this;
        }

        public VoltmeterStatisticViewStateBuilder withTimestampStart(long timestampStart) {
            this.timestampStart = timestampStart;
            return this;
        }

        /**
         * Prints the raw stored values, so unset fields show as null or 0 rather than the defaults
         * build would use.
         */
        @Override
        public String toString() {
            return "VoltmeterStatisticContract.ViewState.ViewStateBuilder(statisticItems=" + statisticItems
                    + ", connectivityState$value=" + connectivityStateValue + ", deviceName$value=" + deviceNameValue + ", timestampStatisticsStartsFrom="
                    + timestampStart + ", timestampStatisticsEndsBy=" + timestampEnd + ", timeDiscrete$value=" + timeDiscreteValue + ")";
        }

        VoltmeterStatisticViewStateBuilder() {}
    }
}
