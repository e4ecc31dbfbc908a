/*
 * One voltage sample for a voltmeter, with record id, owner uuid and timestamp.
 */
package app.voltmeter;

public class VoltmeterEnergyStat {
  public long recordId;

  public long voltmeterUuid;

  public long voltage;

  public long timestamp;
}
