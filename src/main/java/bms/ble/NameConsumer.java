/*
 * Writes each accepted String into the captured StringResponse through applyName, because that
 * response's setter is private.
 */
package bms.ble;

import java.util.function.Consumer;

public final class NameConsumer implements Consumer {
    public final ResponseParser.StringResponse target;

    public NameConsumer(ResponseParser.StringResponse target) {
        this.target = target;
    }

    @Override
    public final void accept(Object name) {
        ResponseParser.StringResponse.applyName(this.target, (String)name);
    }
}
