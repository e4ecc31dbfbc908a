package app.protocol.message;

import java.nio.ByteOrder;

/**
 * Byte order of the hub messages; the payload writers are created with it under both names.
 */
interface Battery {

    ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    ByteOrder BUFFER_SIZE = byteOrder;
}
