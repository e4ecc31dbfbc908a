/*
 * Five refresh periods in ascending order, from one to thirty minutes.
 */
package devices.model;

public enum RefreshInterval {
  OneMinute,
  TwoMinutes,
  FiveMinutes,
  FifteenMinutes,
  ThirtyMinutes,
}
