/*
 * Shared protocol constants: the big-endian order for every multi-byte field the builder writes
 * and the parser reads, a table of hex command strings, and an empty payload array. Implementing
 * the interface, as CommandFrameBuilder does, brings these names into scope unqualified.
 */
package bms.ble;

import java.nio.ByteOrder;

interface ProtocolConstants {
    ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;
    /**
     * Hex text with no spaces or dashes, a form CommandFrameBuilder.encodeHexString accepts.
     */
    String[] COMMANDS = {
            "DDA50300FFFD77",
            "DDA50400FFFC77",
            "DDA50500FFFB77",
            "DD5A00025678FF3077",
            "DDA51000FFF077",
            "DDA51100FFEF77",
            "DDA51200FFEE77",
            "DDA51300FFED77",
            "DDA51400FFEC77",
            "DDA51500FFEB77",
            "DDA51600FFEA77",
            "DDA51700FFE977",
            "DDA51800FFE877",
            "DDA51900FFE777",
            "DDA51A00FFE677",
            "DDA51B00FFE577",
            "DDA51C00FFE477",
            "DDA51D00FFE377",
            "DDA51E00FFE277",
            "DDA51F00FFE177",
            "DDA52000FFE077",
            "DDA52100FFDF77",
            "DDA52200FFDE77",
            "DDA52300FFDD77",
            "DDA52400FFDC77",
            "DDA52500FFDB77",
            "DDA52600FFDA77",
            "DDA52700FFD977",
            "DDA52800FFD877",
            "DDA52900FFD777",
            "DDA52A00FFD677",
            "DDA52B00FFD577",
            "DDA52C00FFD477",
            "DDA52D00FFD377",
            "DDA52E00FFD277",
            "DDA52F00FFD177",
            "DDA53000FFD077",
            "DDA53200FFCE77",
            "DDA53300FFCD77",
            "DDA53400FFCC77",
            "DDA53500FFCB77",
            "DDA53600FFCA77",
            "DDA53700FFC977",
            "DDA53800FFC877",
            "DDA53900FFC777",
            "DDA53A00FFC677",
            "DDA53B00FFC577",
            "DDA53C00FFC477",
            "DDA53D00FFC377",
            "DDA53E00FFC277",
            "DDA53F00FFC177",
            "DDA54000FFC077",
            "DDA54100FFBF77",
            "DDA54200FFBE77",
            "DDA54300FFBD77",
            "DDA54400FFBC77",
            "DDA54500FFBB77",
            "DDA54600FFBA77",
            "DDA54700FFB977",
            "DDA5A000FF6077",
            "DDA5A100FF5F77",
            "DDA5A200FF5E77",
            "DDA5AA00FF5677",
            "DD5A01020000FFFD77"
    };
    /**
     * One shared zero-length payload for commands that carry no data; frames built with it have a
     * length byte of 0.
     */
    byte[] EMPTY_BYTES = new byte[0];
}
