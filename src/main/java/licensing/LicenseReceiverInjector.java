package licensing;

import com.gallarex.btbattery.services.license.LicenseNotificationBroadcastReceiver;

/**
 * Declares one void method that takes a LicenseNotificationBroadcastReceiver.
 */
public interface LicenseReceiverInjector {
    void injectReceiver(LicenseNotificationBroadcastReceiver receiver);
}
