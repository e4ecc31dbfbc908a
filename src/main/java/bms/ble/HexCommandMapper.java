/*
 * Function form of CommandFrameBuilder.encodeHexString; each input must be a String, and bad hex
 * throws as that method does.
 */
package bms.ble;

import java.util.function.Function;

public final class HexCommandMapper implements Function {
    public final CommandFrameBuilder mapper;

    public HexCommandMapper(CommandFrameBuilder mapper) {
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object text) {
        return this.mapper.encodeHexString((String) text);
    }
}
