/*
 * Wraps one SwitcherActionEntry as a raw BiFunction; apply casts the key and current list and
 * returns what MessageParser.collect makes of them with that entry.
 */
package app.protocol.message;

import java.util.List;
import java.util.function.BiFunction;

import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherActionEntry;

public final class ScheduleAccumulatorFunction implements BiFunction {
    public final SwitcherActionEntry entry;

    public ScheduleAccumulatorFunction(SwitcherActionEntry entry) {
        this.entry = entry;
    }

    @Override
    public final Object apply(Object key, Object list) {
        return MessageParser.collect(entry, (Integer) key, (List) list);
    }
}
