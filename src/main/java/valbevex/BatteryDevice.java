package valbevex;

import io.reactivex.Completable;

/**
 * Operations on one smart battery: reset, plus state and voltage requests.
 */
public interface BatteryDevice {
  void reset();

  /** The hub server's name for reset. */
  default void refresh() { reset(); }

  Completable observeState();

  Completable observeVoltage();
}
