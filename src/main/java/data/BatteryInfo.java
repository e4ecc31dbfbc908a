package data;

import no.nordicsemi.android.ble.data.DataMerger;

/**
 * Joins the parts of a battery info (bank voltages) response that arrive in several packets.
 */
public interface BatteryInfo extends DataMerger {
}
