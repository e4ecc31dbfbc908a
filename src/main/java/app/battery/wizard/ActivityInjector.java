/*
 * Contract with one method that takes a MainActivity to inject into.
 */
package app.battery.wizard;

import com.gallarex.btbattery.ui.MainActivity;

public interface ActivityInjector {
    void inject(MainActivity controller);
}
