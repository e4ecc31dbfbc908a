/*
 * Fixed answers for ids with no snapshot: zero timestamp, Unknown source, no signal and both
 * switchers off.
 */
package connectivity;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

final class EmptyConnectionSnapshot implements ConnectionSnapshot {
  @Override
  public long getTimestamp() {
    return 0L;
  }

  @Override
  public ConnectionType getDataSourceType() {
    return ConnectionType.Unknown;
  }

  @Override
  public SignalStrength getSignalStrength() {
    return SignalStrength.NoSignal;
  }

  @Override
  public SignalAggregate getSignalStrengths() {
    // Unlike the live view, which aggregates the stored strength, this returns the fixed
    // Establishing value.
    return SignalAggregate.Establishing;
  }

  @Override
  public SignalStrength getHubSignalStrength() {
    return SignalStrength.NoSignal;
  }

  @Override
  public SignalAggregate getHubSignalStrengths() {
    return SignalAggregate.Establishing;
  }

  @Override
  public boolean isSwitcher1Active() {
    return false;
  }

  @Override
  public boolean isSwitcher2Active() {
    return false;
  }
}
