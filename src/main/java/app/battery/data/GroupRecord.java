package app.battery.data;

import app.battery2.CircuitType;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.BiMap;

public class GroupRecord {
  public String uuid;
  public String name;
  /**
   * Whether device status notifications are enabled
   * (stored as 1 = true, 0 = false)
   * */
  public boolean enableStatusNotification;

  /**
   * Defaults to <code>CircuitType.Parallel</code>
   */
  public CircuitType circuitConnectionType = CircuitType.Parallel;

  /**
   * Workspace profile the group is associated with
   */
  public Long workspaceProfileUuid;

  /**
   * Translates between CircuitType and the integer kept in circuit_connection_type, in both
   * directions.
   */
  abstract static class ConnectionTypeCodec {
    /**
     * Provides the mapping between CircuitType
     * and the int stored in the circuit_connection_type column of the groups table
     * (0 = Serial, 1 = Parallel)
     */
    private static final BiMap connectionTypeMap =
        ImmutableBiMap.builder()
            .put(CircuitType.Serial, 0)
            .put(CircuitType.Parallel, 1)
            .build();

    /**
     * A NULL column gives null without a lookup. A loaded record can therefore hold a null type
     * despite the Parallel default.
     */
    public static CircuitType toCircuitType(Integer code) {
      return code == null ? null : (CircuitType) connectionTypeMap.inverse().get(code);
    }

    /**
     * A null type returns null without touching the map.
     */
    public static Integer toCode(CircuitType circuitType) {
      return circuitType == null ? null : (Integer) connectionTypeMap.get(circuitType);
    }
  }
}
