/*
 * Holds one voltmeter row: keys, name, battery and notification settings, and an optional
 * workspace profile.
 */
package app.voltmeter;

public class Voltmeter {
  public long uuid;

  public long deviceUuid;

  public String friendlyName;

  public boolean enableNotification;

  public int batteryCapacity;

  public int batteryType;

  public boolean enableSmartSoc;

  public Long workspaceProfileUuid;
}
