package app.protocol.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the 32-bit slot mask of a schedule: bit n set means slot n is on.
 */
final class ScheduleDayCodec {

    private ScheduleDayCodec() {
    }

    static List<ChargeSlot> decode(int mask) {
        List<ChargeSlot> slots = new ArrayList<>();
        for (int bit = 0; bit < Integer.SIZE; bit++) {
            if ((mask & (1 << bit)) != 0) {
                slots.add(new ChargeSlot(bit));
            }
        }
        return slots;
    }
}
