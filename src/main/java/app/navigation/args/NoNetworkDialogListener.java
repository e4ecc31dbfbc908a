/*
 * A single-method callback that is handed the NoNetworkDialogFragment instance.
 */
package app.navigation.args;

import com.gallarex.btbattery.ui.devices.NoNetworkDialogFragment;

public interface NoNetworkDialogListener {
    void onNoNetworkDialog(NoNetworkDialogFragment dialog);
}
