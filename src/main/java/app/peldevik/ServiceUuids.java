/*
 * Holds three fixed 128-bit UUID constants, named for primary, data and command services, parsed
 * once at interface initialisation.
 */
package app.peldevik;

import java.util.UUID;

public interface ServiceUuids {

    UUID PRIMARY_SERVICE_UUID = UUID.fromString("55535343-fe7d-4ae5-8fa9-9fafd205e455");
    UUID DATA_SERVICE_UUID = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    UUID COMMAND_SERVICE_UUID = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

}
