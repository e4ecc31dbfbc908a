/*
 * Response source reporting whether it is scheduled and at what interval.
 */
package devices.model;

import callback.ResponseSource;

public interface ScheduledDevice extends ResponseSource {

  boolean isScheduled();

  RefreshInterval getInterval();
}
