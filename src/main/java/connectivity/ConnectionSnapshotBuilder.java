/*
 * Mutable per-device state, held in the manager's snapshot map and written only by the switcher
 * handler and the fallback listeners. It starts with no signal, Unknown source, timestamp 0 and
 * both switchers off, the same scalar values EmptyConnectionSnapshot reports. The object-typed
 * setters reject null with NullPointerException.
 */
package connectivity;

import app.reflect.SignalStrength;
import component.ConnectionType;

final class ConnectionSnapshotBuilder {
  private boolean switcher2Active;
  private boolean switcher1Active;
  private ConnectionType dataSourceType;
  /**
   * Holds the timestamp of the last accepted event that changed it, and stays 0 until then.
   * shouldSkipBluetooth compares incoming source-2 events against it.
   */
  private long timestamp;
  /**
   * Written by forced signal events, while signalStrength is written by all other signal events.
   */
  private SignalStrength hubSignalStrength;
  private SignalStrength signalStrength;
  
  ConnectionSnapshotBuilder() {
    final SignalStrength noSignal = SignalStrength.NoSignal;
    this.signalStrength = noSignal;
    this.dataSourceType = ConnectionType.Unknown;
    this.hubSignalStrength = noSignal;
  }
  
  public long getTimestamp() {
    return this.timestamp;
  }
  
  public ConnectionType getDataSourceType() {
    return this.dataSourceType;
  }
  
  public SignalStrength getHubSignalStrength() {
    return this.hubSignalStrength;
  }
  
  public SignalStrength getSignalStrength() {
    return this.signalStrength;
  }
  
  public boolean isSwitcher1Active() {
    return this.switcher1Active;
  }
  
  public boolean isSwitcher2Active() {
    return this.switcher2Active;
  }
  
  public void setTimestamp(final long timestamp) {
    this.timestamp = timestamp;
  }
  
  public void setDataSourceType(final ConnectionType dataSourceType) {
    if (dataSourceType == null) {
      throw new NullPointerException("dataSourceType is marked non-null but is null");
    }
    this.dataSourceType = dataSourceType;
  }
  
  public void setHubSignalStrength(final SignalStrength hubSignalStrength) {
    if (hubSignalStrength == null) {
      throw new NullPointerException("hubSignalStrength is marked non-null but is null");
    }
    this.hubSignalStrength = hubSignalStrength;
  }
  
  public void setSignalStrength(final SignalStrength signalStrength) {
    if (signalStrength == null) {
      throw new NullPointerException("signalStrength is marked non-null but is null");
    }
    this.signalStrength = signalStrength;
  }
  
  public void setSwitcher1Active(final boolean switcher1Active) {
    this.switcher1Active = switcher1Active;
  }
  
  public void setSwitcher2Active(final boolean switcher2Active) {
    this.switcher2Active = switcher2Active;
  }
}
