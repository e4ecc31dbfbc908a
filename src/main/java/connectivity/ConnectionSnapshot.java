/*
 * Read-only view of one switcher's connection state, backed either by a live builder or by fixed
 * defaults. The default methods are aliases that forward to the main getters.
 */
package connectivity;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

public interface ConnectionSnapshot {
  long getTimestamp();

  ConnectionType getDataSourceType();

  SignalStrength getSignalStrength();

  SignalAggregate getSignalStrengths();

  SignalStrength getHubSignalStrength();

  SignalAggregate getHubSignalStrengths();

  boolean isSwitcher1Active();

  boolean isSwitcher2Active();

  /** The hub server's names: channel 1 and 2 are switchers 1 and 2. */
  default SignalStrength getSignalLevel() { return getSignalStrength(); }
  default ConnectionType getConnectionType() { return getDataSourceType(); }
  default boolean getFirstChannelState() { return isSwitcher1Active(); }
  default boolean getSecondChannelState() { return isSwitcher2Active(); }
}
