/*
 * Contract for injecting dependencies into the MainApplication instance passed in.
 */
package app.ids;

import com.gallarex.btbattery.MainApplication;

public abstract interface MainApplicationInjector {
   abstract void injectMainApplication(MainApplication application);
}
