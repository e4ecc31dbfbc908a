/*
 * Live ConnectionSnapshot over one builder. Each getter reads the builder at call time, so later
 * event updates are visible without asking the manager again.
 */
package connectivity;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

import java.util.Collections;

final class DelegatingConnectionSnapshot implements ConnectionSnapshot {
  private final ConnectionSnapshotBuilder builder;
  
  DelegatingConnectionSnapshot(final ConnectionSnapshotBuilder builder) {
    this.builder = builder;
  }
  
  @Override
  public long getTimestamp() {
    return builder.getTimestamp();
  }

  @Override
  public ConnectionType getDataSourceType() {
    return builder.getDataSourceType();
  }

  @Override
  public SignalStrength getSignalStrength() {
    return builder.getSignalStrength();
  }

  @Override
  public SignalAggregate getSignalStrengths() {
    // Builds a new aggregate from a one-element set on each call, so it reflects only the current
    // device strength.
    return SignalAggregate.fromSignals(Collections.singleton(this.builder.getSignalStrength()));
  }

  @Override
  public SignalStrength getHubSignalStrength() {
    return builder.getHubSignalStrength();
  }

  @Override
  public SignalAggregate getHubSignalStrengths() {
    // Same one-element aggregate, built from the hub strength.
    return SignalAggregate.fromSignals(Collections.singleton(this.builder.getHubSignalStrength()));
  }

  @Override
  public boolean isSwitcher1Active() {
    return builder.isSwitcher1Active();
  }

  @Override
  public boolean isSwitcher2Active() {
    return builder.isSwitcher2Active();
  }
}
