/*
 * Contract for posting and removing a per-PIR lost-connection notification with its interval.
 */
package app.pir;

import devices.model.RefreshInterval;

public interface LostConnectionNotifier {
    void postNotification(String str, RefreshInterval refreshInterval);

    void removeNotification(String str);
}
