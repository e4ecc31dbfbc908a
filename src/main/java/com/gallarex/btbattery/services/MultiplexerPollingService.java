/*
 * Watches the listener registry for multiplexer devices and asks each one's controller session to
 * scan, passing whether the app is currently resumed. start registers a registry observer and, if
 * a multiplexer entry already exists, attaches a lifecycle observer; stop detaches both. A changed
 * multiplexer entry is scanned at once, while updated and expired entries only decide whether the
 * lifecycle observer should stay attached. While attached, that observer rescans every multiplexer
 * on each resume and pause. The appObserver field is the shared state and is non-null exactly
 * while the observer is attached.
 */
package com.gallarex.btbattery.services;

import static com.google.common.base.Preconditions.checkArgument;
import static device.PhysicalDeviceType.Multiplexer;
import static device.PhysicalDeviceTypes.including;
import static logging.Logger.tagged;
import static app.reflect.MathUtils.castIfInstance;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.bluetooth.BluetoothSession;
import app.bluetooth.NotConnectedException;

import component.Component;

import app.connection.ListenerRegistry;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Optional;

import app.ble.multiplexer.ControllerApi;
import androidx.lifecycle.ProcessLifecycleOwner;

public final class MultiplexerPollingService implements Component {

   /**
    * Null checks in startObserving and stopObserving use this field, so repeated calls never add a
    * second observer or remove one twice.
    */
   private ForegroundAppObserver appObserver;

   private final ListenerRegistry registry;

   private final LifecycleOwner lifecycleOwner;

   /**
    * Every callback ignores devices whose type is not Multiplexer, so other device types never
    * start or stop the lifecycle observer.
    */
   private final ListenerRegistry.EntryObserver deviceListener = new ListenerRegistry.NoOpEntryObserver() {
      @Override
      public void onEntryChanged(PhysicalDevice device) {
         if (device.type() == PhysicalDeviceType.Multiplexer) {
            reportDeviceStatus(device);
         }
      }

      @Override
      public void onEntryUpdated(PhysicalDevice device) {
         if (device.type() == PhysicalDeviceType.Multiplexer) {
            startObservingIfMultiplexer();
         }
      }

      @Override
      public void onEntryExpired(PhysicalDevice device) {
         if (device.type() == PhysicalDeviceType.Multiplexer) {
            stopObservingIfUnused();
         }
      }
   };

   public MultiplexerPollingService(ListenerRegistry registry, LifecycleOwner lifecycleOwner) {
      // Fails fast unless the owner is a ProcessLifecycleOwner.
      checkArgument(lifecycleOwner instanceof ProcessLifecycleOwner);
      this.registry = registry;
      this.lifecycleOwner = lifecycleOwner;
   }

   private void startObserving() {
      if (appObserver == null) {
         appObserver = new ForegroundAppObserver();
         lifecycleOwner.getLifecycle().addObserver(appObserver);
      }
   }

   private void startObservingIfMultiplexer() {
      // Calling this on every update is harmless because startObserving returns early when an
      // observer is already attached.
      if (registry.getEntries()
            .stream()
            .anyMatch(including(Multiplexer))) {
         startObserving();
      }
   }

   private void stopObserving() {
      if (appObserver != null) {
         lifecycleOwner.getLifecycle().removeObserver(appObserver);
         appObserver = null;
      }
   }

   private void stopObservingIfUnused() {
      // Detaches only when no entry matches, so one multiplexer expiring keeps the observer while
      // another is still registered.
      if (registry.getEntries()
            .stream()
            .noneMatch(including(Multiplexer))) {
         stopObserving();
      }
   }

   private boolean isAppResumed() {
      // Only RESUMED counts, so STARTED or any lower state sends false to scan.
      return lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
   }

   /**
    * Reads getAll rather than getEntries and casts each match, so every element that passes the
    * filter must be a PhysicalDevice.
    */
   private void reportAllDevices() {
      registry.getAll()
            .stream()
            .filter(including(Multiplexer))
            .forEach(device -> reportDeviceStatus((PhysicalDevice) device));
   }

   private void reportDeviceStatus(PhysicalDevice device) {
      // Throws IllegalArgumentException for any other type; the entry observer and
      // reportAllDevices filter for multiplexers before calling this.
      checkArgument(device.type() == Multiplexer);
      Optional<ControllerApi> session = registry.lookup(device)
            .map(MultiplexerPollingService::sessionFrom);

      // An empty lookup, or a session that sessionFrom does not yield, only logs a warning and
      // skips the scan.
      if (!session.isPresent()) {
         tagged("multi_polling").warn("Session does not exist for device %s (%s)",
               device.identifier(),
               device.deviceAddress()
         );
         return;
      }

      // Errors are logged and then turned into completion, so a failed scan never reaches the
      // error-less subscribe; the returned Disposable is dropped, so nothing here cancels the
      // scan.
      session.get()
            .scan(isAppResumed())
            .doOnError(MultiplexerPollingService::logReportFailure)
            .onErrorComplete()
            .cache()
            .subscribe();
   }

   private static void logReportFailure(Throwable e) {
      // A disconnected device is expected, so it gets a warning with the message only, while any
      // other failure is logged as an error with its stack trace.
      if (e instanceof NotConnectedException) {
         tagged("multi_polling").warnOne("Failed to report client status: %s",
               e.getMessage()
         );
      } else {
         tagged("multi_polling").error(e, "Failed to report client status");
      }
   }

   // Used by ServiceUpdateConsumer.
   static void handleDevice(MultiplexerPollingService service, PhysicalDevice device) {
      service.reportDeviceStatus(device);
   }

   private static ControllerApi sessionFrom(BluetoothSession session) {
      // The logic assumes that Multiplexer device has a controller session.
      return (ControllerApi) castIfInstance(session, ControllerApi.class);
   }

   @Override
   public void start() {
      registry.addObserver(deviceListener);
      startObservingIfMultiplexer();
   }

   @Override
   public void stop() {
      // Undoes start in reverse order: the lifecycle observer first, then the registry observer.
      stopObserving();
      registry.removeObserver(deviceListener);
   }

   // Reports the status of all multiplexers on these lifecycle events; the others keep their defaults.
   private class ForegroundAppObserver implements DefaultLifecycleObserver {

      /**
       * The lifecycle has already moved to its new state when these callbacks run, so the scan
       * flag is true after a resume and false after a pause.
       */
      @Override
      public void onResume(LifecycleOwner owner) {
         reportAllDevices();
      }

      @Override
      public void onPause(LifecycleOwner owner) {
         reportAllDevices();
      }
   }
}
