/*
 * Final timed event that bundles an index, a level, a temperature and a min and max value. apply
 * finds an EventVisitor and, through MultiEventConsumer and the static dispatchTo, calls its
 * visitSample.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import app.reflect.Temperature;

public final class MultiEvent extends TimedEvent {
    private final int index;
    private final int level;
    private final Temperature temperature;
    private final int minValue;
    private final int maxValue;

    /**
     * Arguments are stored exactly as given: nothing keeps minValue at or below maxValue, and the
     * temperature has no null check.
     */
    public MultiEvent(DataEntry aDataEntry, long aClientTime, int aIndex, int aLevel, Temperature aTemperature, int aMinValue, int aMaxValue) {
        super(aDataEntry, aClientTime);
        this.index = aIndex;
        this.level = aLevel;
        this.temperature = aTemperature;
        this.minValue = aMinValue;
        this.maxValue = aMaxValue;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitSample(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor; otherwise the event is dropped.
        aVisitor.find(EventVisitor.class).ifPresent(new MultiEventConsumer(this));
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getIndex() {
        return this.index;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public Temperature getTemperature() {
        return this.temperature;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Static so that the separate MultiEventConsumer class can reach the private acceptVisitor.
     */
    public static void dispatchTo(MultiEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
