/*
 * Supplies the PirLostListener that ApplicationAccessors reads from getClockSource(), rejecting
 * null with NullPointerException.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import app.pir.PirLostListener;
import javax.inject.Provider;

public abstract class ProvidePirLostListener
    implements Provider<PirLostListener> {
  public static PirLostListener providePirLostListener(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.providePirLostListener(application));
  }
}
