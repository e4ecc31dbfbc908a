/*
 * Timed event carrying a DeviceInfo sensor. apply looks up an EventVisitor component on the
 * visitor; if one exists, a SensorEventConsumer hands it to dispatch, which runs the private
 * acceptVisitor and so visitSensor.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.peldevik.DeviceInfo;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class SensorEvent extends TimedEvent {
    private final DeviceInfo sensor;

    public SensorEvent(DataEntry dataEntry, long timestamp, DeviceInfo sensor) {
        super(dataEntry, timestamp);
        this.sensor = sensor;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new SensorEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) { visitor.visitSensor(this); }

    public DeviceInfo getSensor() { return this.sensor; }

    /**
     * Static so SensorEventConsumer can reach the private acceptVisitor.
     */
    public static void dispatch(SensorEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
