/*
 * Wraps the parser's decoded schedule entries and configuration records in the callback layer's
 * Data types. Each payload copies its source's fields into the superclass constructor, so
 * callbacks receive Data objects without seeing parser types.
 */
package protocol;

import app.protocol.message.MessageCallbacks;
import app.protocol.message.PacketParser;

/**
 * Payloads of the hub's attribute responses that carry a record instead of single values.
 */
public final class ResponseMessages {

    private ResponseMessages() {
    }

    public static final class EventMessages {

        private EventMessages() {
        }

        /**
         * A Peldevik controller's state (attribute 11).
         */
        public static final class EventPayload extends MessageCallbacks.ScheduleEvents.Data {

            private EventPayload(PacketParser.ScheduleListener.ScheduleEntry entry) {
                // The arguments are positional, so this order must match the Data constructor's
                // parameters; a swap would silently put one field's value in another.
                super(entry.dayMask, entry.enabled, entry.batteryTemperature, entry.mode, entry.startTime, entry.endTime);
            }

            public static EventPayload from(PacketParser.ScheduleListener.ScheduleEntry entry) {
                return new EventPayload(entry);
            }
        }
    }

    public static final class StatusMessages {

        private StatusMessages() {
        }

        /**
         * A voltmeter's configuration (attribute 10).
         */
        public static final class StatusPayload extends MessageCallbacks.StatusEvents.Data {

            private StatusPayload(PacketParser.ConfigListener.ConfigData data) {
                // As above, these seven fields are passed by position and must follow the
                // constructor's parameter order.
                super(data.count, data.interval, data.enabled, data.uptime, data.mode, data.level, data.inverted);
            }

            public static StatusPayload from(PacketParser.ConfigListener.ConfigData data) {
                return new StatusPayload(data);
            }
        }
    }
}
