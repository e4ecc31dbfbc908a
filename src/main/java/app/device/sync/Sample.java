/*
 * Mutable record of a count, a duration and a signal strength, read by SampleAggregate.
 */
package app.device.sync;

import app.reflect.SignalStrength;

final class Sample {
    /**
     * SampleAggregate.getTotal adds these counts across all samples.
     */
    private int count;

    /**
     * Starts as NoSignal, and the setter rejects null.
     */
    private SignalStrength signalStrength;
    private long duration;

    Sample() {
        this.signalStrength = SignalStrength.NoSignal;
    }

    public int getCount() {
        return this.count;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setCount(int aCount) {
        this.count = aCount;
    }

    public void setSignalStrength(SignalStrength aSignalStrength) {
        if (aSignalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        this.signalStrength = aSignalStrength;
    }

    public void setDuration(long aDuration) {
        this.duration = aDuration;
    }
}
