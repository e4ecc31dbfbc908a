package model;

import codec.Packet;

/**
 * The versions a hub reports in its version characteristic: the hub writes them as a packet of
 * (hardware, protocol, software), for example (1, 2, 175).
 */
public final class HubVersion {

    private final int protocolVersion;
    private final int hardwareVersion;
    private final int softwareVersion;

    private HubVersion(int protocolVersion, int hardwareVersion, int softwareVersion) {
        this.protocolVersion = protocolVersion;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
    }

    public static HubVersion of(Packet packet) {
        return new HubVersion(packet.getSecond(), packet.getFirst(), packet.getValue());
    }

    public int protocolVersion() {
        return protocolVersion;
    }

    public int hardwareVersion() {
        return hardwareVersion;
    }

    public int softwareVersion() {
        return softwareVersion;
    }
}
