/*
 * Callback contract handed a PirBroadcastReceiver through onPirReceived.
 */
package app.pir;

import com.gallarex.btbattery.services.pir.PirBroadcastReceiver;

public interface PirReceiverCallback {
    void onPirReceived(PirBroadcastReceiver pirBroadcastReceiver);
}
