/*
 * Base class for the mutable per-device readings. It holds the timestamp, the data source type and
 * the device and hub signal strengths, and it declares the two double-dispatch hooks that
 * subclasses implement. The constructor sets defaults for the object-typed fields and every setter
 * rejects null, so these fields stay non-null.
 */
package app.device.sync;

import app.reflect.SignalStrength;
import component.ConnectionType;

abstract class DeviceState {
    private SignalStrength hubSignalStrength;
    private SignalStrength signalStrength;
    private ConnectionType dataSourceType;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;

    /**
     * Routes to the StateVisitor method that matches the concrete subclass.
     */
    abstract void accept(StateVisitor aStateVisitor);

    /**
     * Subclasses call back the StatusResolver method for their own type, so the resolver can build
     * the matching snapshot.
     */
    abstract void resolve(StatusResolver aStatusResolver);

    DeviceState() {
        // One NoSignal value seeds both the device strength and the hub strength.
        SignalStrength signalStrength = SignalStrength.NoSignal;
        this.signalStrength = signalStrength;
        this.dataSourceType = ConnectionType.Unknown;
        this.hubSignalStrength = signalStrength;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ConnectionType getDataSourceType() {
        return this.dataSourceType;
    }

    public SignalStrength getHubSignalStrength() {
        return this.hubSignalStrength;
    }

    public SignalStrength getSignalStrength() {
        return this.signalStrength;
    }

    public void setTimestamp(long aTimestamp) {
        this.timestamp = aTimestamp;
    }

    public void setDataSourceType(ConnectionType aDataSourceType) {
        if (aDataSourceType == null) {
            throw new NullPointerException("dataSourceType is marked non-null but is null");
        }
        this.dataSourceType = aDataSourceType;
    }

    public void setHubSignalStrength(SignalStrength aHubSignalStrength) {
        if (aHubSignalStrength == null) {
            throw new NullPointerException("hubSignalStrength is marked non-null but is null");
        }
        this.hubSignalStrength = aHubSignalStrength;
    }

    public void setSignalStrength(SignalStrength aSignalStrength) {
        if (aSignalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        this.signalStrength = aSignalStrength;
    }
}
