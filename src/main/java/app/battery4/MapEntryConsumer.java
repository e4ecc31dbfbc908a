/*
 * Adapts BatteryManager.BatteryEventHandler.logCellEntry to a Consumer of map entries. A
 * SwitcherEvent and a map are bound at construction, and each accepted object is cast to Map.Entry
 * and passed on with them.
 */
package app.battery4;


import java.util.Map;
import java.util.function.Consumer;

import switcher.SwitcherEvent;

public final class MapEntryConsumer implements Consumer {
    public final SwitcherEvent event;
    public final Map cells;

    public MapEntryConsumer(SwitcherEvent switcherEvent, Map map) {
        this.event = switcherEvent;
        this.cells = map;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // A non-entry argument throws ClassCastException before logCellEntry runs.
        BatteryManager.BatteryEventHandler.logCellEntry(this.event, this.cells, (Map.Entry) obj);
    }

    @Override // java.util.function.Consumer
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
