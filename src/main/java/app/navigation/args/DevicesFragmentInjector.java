/*
 * Contract for code that supplies a DevicesFragment with its dependencies through injectInto.
 */
package app.navigation.args;

import com.gallarex.btbattery.ui.devices.DevicesFragment;

import org.jetbrains.annotations.NotNull;

public interface DevicesFragmentInjector {
    void injectInto(@NotNull DevicesFragment fragment);
}
