/*
 * Keeps one mutable connection snapshot per switcher logical id, fills it from timed events fed
 * into the inner handler, and tells string listeners which id changed. Events enter through send
 * or sendAll, are dropped if stale, update the snapshot through the visit methods and then
 * updateFromEvent, and collect the changed ids. Each changed id gets a 500 ms debounced task that
 * posts the listener call onto the callback executor. The registry listener drops snapshots or
 * pending tasks on switcher lifecycle calls. The two fallback listeners switch Network snapshots
 * to Bluetooth and reuse the same debounce path.
 */
package connectivity;

import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.ble.event.TimestampEvent;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices5.SwitcherController;
import app.events3.EventVisitor;
import app.events3.ProfileEvent;
import app.events3.ToggleEvent;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import component.Component;
import component.ConnectionType;
import component.ConnectionTypes;
import device.DefaultDeviceVisitor;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import java.util.Objects;
import java.util.Optional;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public final class ConnectionManager implements Component, DeviceEventSource {
  private final ScheduledExecutorService scheduler;
  /**
   * Holds StringListener instances in a copy-on-write list, so listeners can be added or removed
   * while notifyListeners is iterating.
   */
  private final Collection listeners;
  private final SessionRegistry sourceRegistry;
  /**
   * Maps logical id to ConnectionSnapshotBuilder. An entry is created on the first lookup for a
   * device and removed when the registry reports the switcher created. Its presence gates every
   * listener notification.
   */
  private final Map snapshots;
  /**
   * Maps logical id to the ScheduledFuture of its pending debounced dispatch, with at most one
   * live entry per id.
   */
  private final Map pendingFutures;
  private final Session networkMonitor;
  private final Timer signalMonitor;
  private final Executor callbackExecutor;
  private final SwitcherHandler switcherState;
  private final Session.SessionListener networkListener;
  private final Timer.TimerListener switcherListener;
  private final SessionRegistry.RegistryListener connectionListener;

  /**
   * Nothing is registered here; start attaches the listeners, so no monitor or registry callbacks
   * reach this object before start.
   */
  public ConnectionManager(final SessionRegistry sourceRegistry, final Session networkMonitor, final Timer signalMonitor, final Executor callbackExecutor) {
    this.networkListener = new NetworkFallbackListener(this);
    this.switcherListener = new SwitcherFallbackListener(this);
    this.connectionListener = new SessionRegistry.NoOpRegistryListener() {
      @Override
      public void onCreated(final HostedDevice hostedDevice) {
        // Only switcher devices have snapshots, so every other category is ignored.
        if (hostedDevice.getCategory() != DeviceCategory.Switcher) {
          return;
        }
        // With the snapshot removed, a dispatch that is already queued for this id returns without
        // notifying, because notifyListeners finds no entry.
        ConnectionManager.getSnapshots(ConnectionManager.this).remove(hostedDevice.getLogicalId());
        ConnectionManager.cancelPendingFor(ConnectionManager.this, hostedDevice);
      }
      
      @Override
      public void onAdded(final HostedDevice hostedDevice) {
        if (hostedDevice.getCategory() != DeviceCategory.Switcher) {
          return;
        }
        // Keeps the snapshot but drops the pending dispatch, so the next change starts a fresh 500
        // ms delay.
        ConnectionManager.cancelPendingFor(ConnectionManager.this, hostedDevice);
      }
    };
    this.sourceRegistry = sourceRegistry;
    this.networkMonitor = networkMonitor;
    this.signalMonitor = signalMonitor;
    this.callbackExecutor = callbackExecutor;
    this.scheduler = Executors.newScheduledThreadPool(0);
    this.pendingFutures = Maps.newHashMap();
    this.listeners = Lists.newCopyOnWriteArrayList();
    this.snapshots = Maps.newHashMap();
    this.switcherState = new SwitcherHandler();
  }

  private void dispatchUpdate(final String logicalId) {
    this.notifyListeners(logicalId);
  }

  /**
   * The scheduler thread only hands the work on, so listeners are called on the callback executor.
   */
  private void dispatchUpdateAsync(final String logicalId) {
    this.callbackExecutor.execute(() -> this.dispatchUpdate(logicalId));
  }

  /**
   * Coalesces changes. The first change for an id schedules a dispatch 500 ms later, and later
   * changes find that pending future and add nothing. Example: changes at 0, 100 and 400 ms give
   * one notification at about 500 ms, and a change at 600 ms schedules another. Ids with no
   * snapshot are ignored.
   */
  private void scheduleDebouncedUpdate(final String logicalId) {
    if (this.snapshots.get(logicalId) == null) {
      return;
    }
    final Future future = (ScheduledFuture) this.pendingFutures.get(logicalId);
    // A missing future or one that is done means nothing is pending. A cancelled future also
    // reports isDone, so cancelling allows rescheduling.
    if (future == null || future.isDone()) {
      final ScheduledFuture schedule = this.scheduler.schedule(() -> {
        this.dispatchUpdateAsync(logicalId);
        return;
      }, 500L, TimeUnit.MILLISECONDS);
      this.pendingFutures.put(logicalId, schedule);
      return;
    }
  }

  private void notifyListeners(final String logicalId) {
    // The snapshot may have been removed between scheduling and dispatch, for example by the
    // registry listener. In that case no listener is called.
    if (this.snapshots.get(logicalId) == null) {
      return;
    }
    for (final DeviceEventSource.StringListener stringListener : (Collection<DeviceEventSource.StringListener>) this.listeners) {
      stringListener.onValue(logicalId);
    }
  }

  /**
   * These static accessors let the package's listener and consumer classes reach private state and
   * methods. They add no logic.
   */
  static Session getNetworkMonitor(final ConnectionManager connectionManager) {
    return connectionManager.networkMonitor;
  }
  
  static SessionRegistry getSourceRegistry(final ConnectionManager connectionManager) {
    return connectionManager.sourceRegistry;
  }
  
  static Map getSnapshots(final ConnectionManager connectionManager) {
    return connectionManager.snapshots;
  }
  
  static Timer getSignalMonitor(final ConnectionManager connectionManager) {
    return connectionManager.signalMonitor;
  }
  
  static void cancelPendingFor(final ConnectionManager connectionManager, final HostedDevice hostedDevice) {
    connectionManager.cancelPendingUpdate(hostedDevice);
  }
  
  static ConnectionSnapshotBuilder accessSnapshot(final ConnectionManager connectionManager, final HostedDevice hostedDevice) {
    return connectionManager.snapshotFor(hostedDevice);
  }
  
  static void scheduleUpdate(final ConnectionManager connectionManager, final String logicalId) {
    connectionManager.scheduleDebouncedUpdate(logicalId);
  }
  
  /**
   * cancel(true) may interrupt a dispatch that is already running. Removing the map entry lets
   * scheduleDebouncedUpdate start a new one.
   */
  private void cancelPendingUpdate(final HostedDevice hostedDevice) {
    final Future scheduledFuture = (ScheduledFuture) pendingFutures.remove(hostedDevice.getLogicalId());
    if (scheduledFuture != null) {
      scheduledFuture.cancel(true);
    }
  }
  
  private ConnectionSnapshotBuilder snapshotFor(final HostedDevice hostedDevice) {
    return this.getOrCreateSnapshot(hostedDevice.getLogicalId());
  }
  
  /**
   * Creates a default builder on a miss, so any lookup through accessSnapshot leaves an entry
   * behind, even for an event that is then skipped.
   */
  private ConnectionSnapshotBuilder getOrCreateSnapshot(final String key) {
    ConnectionSnapshotBuilder member = (ConnectionSnapshotBuilder) this.snapshots.get(key);
    if (member == null) {
      member = new ConnectionSnapshotBuilder();
      this.snapshots.put(key, member);
    }
    return member;
  }
  
  /**
   * Returns a defaults-only snapshot for unknown ids. Otherwise it returns a live view whose
   * getters read the builder on each call, so later event updates show through it.
   */
  @Override
  public ConnectionSnapshot findDevice(final String key) {
    final ConnectionSnapshotBuilder connectionSnapshotBuilder = (ConnectionSnapshotBuilder) this.snapshots.get(key);
    if (connectionSnapshotBuilder == null) {
      return new EmptyConnectionSnapshot();
    }
    return new DelegatingConnectionSnapshot(connectionSnapshotBuilder);
  }

  @Override
  public void removeListener(final DeviceEventSource.StringListener stringListener) {
    this.listeners.remove(stringListener);
  }

  @Override
  public void addListener(final DeviceEventSource.StringListener stringListener) {
    this.listeners.add(stringListener);
  }
  
  @Override
  public void start() {
    // Registers the registry, session and timer listeners and hands the switcher handler to the
    // registry for the Switcher category.
    this.sourceRegistry.addListener(this.connectionListener);
    this.sourceRegistry.notifyUpdated(DeviceCategory.Switcher, this.switcherState);
    this.networkMonitor.addSessionListener(this.networkListener);
    this.signalMonitor.addListener(this.switcherListener);
  }
  
  @Override
  public void stop() {
    this.sourceRegistry.removeListener(this.connectionListener);
    this.sourceRegistry.notifyCreated(DeviceCategory.Switcher, this.switcherState);
    this.networkMonitor.removeSessionListener(this.networkListener);
    this.signalMonitor.removeListener(this.switcherListener);
    // shutdownNow is final: scheduling after stop throws RejectedExecutionException, so start
    // cannot be called again after stop.
    this.scheduler.shutdownNow();
    // shutdownNow discards queued dispatches, so their futures are dropped here. Snapshots are
    // kept.
    this.pendingFutures.clear();
  }
  
  /**
   * Event sink for switcher devices. Each send or sendAll pass clears changedKeys, applies the
   * accepted events to the snapshots, and then schedules one debounced update per changed id.
   * changedKeys is reused across passes.
   */
  final class SwitcherHandler extends BleEventAdapter implements EventSink, EventVisitor {
    private final ComponentLookup eventHelper;
    private final Set changedKeys;
    
    private SwitcherHandler() {
      this.eventHelper = ComponentLookup.of(this, EventVisitor.class);
      this.changedKeys = new HashSet();
    }
    
    public static void applySwitcherState(final SwitcherHandler switcherHandler, final ToggleEvent toggleEvent, final SwitcherController switcherController) {
      switcherHandler.updateSwitcherState(toggleEvent, switcherController);
    }
    
    public static void applySignal(final SwitcherHandler switcherHandler, final SignalEvent signalEvent, final SwitcherController switcherController) {
      switcherHandler.updateSignalStrength(signalEvent, switcherController);
    }
    
    // Ignores source-2 events that are not newer than a Bluetooth-sourced snapshot.
    private boolean shouldSkipBluetooth(final TimedEvent timedEvent) {
      // Looking up the snapshot creates it if it is missing. getReportSource throws
      // IllegalArgumentException when the origin is not a switcher.
      final HostedDevice reportSource = this.getReportSource(timedEvent);
      final ConnectionSnapshotBuilder accessSnapshot = ConnectionManager.accessSnapshot(ConnectionManager.this, reportSource);
      // Example: the snapshot source is Bluetooth with timestamp 1000. A source-2 event stamped
      // 1000 is skipped, while one stamped 1001 goes through. Any other snapshot source lets the
      // event through.
      return accessSnapshot.getDataSourceType() == ConnectionType.Bluetooth && timedEvent.getOrigin().getSource() == 2 && accessSnapshot.getTimestamp() >= timedEvent.getTimestamp();
    }
    
    /**
     * Forced events write the hub signal field and all others write the device signal field.
     * Returns true only when the stored value changed, so repeated values do not mark the id.
     */
    private boolean applySignalChange(final SignalEvent signalEvent, final ConnectionSnapshotBuilder connectionSnapshotBuilder) {
      if (signalEvent.isForced()) {
        if (!Objects.equals(connectionSnapshotBuilder.getHubSignalStrength(), signalEvent.getSignal())) {
          connectionSnapshotBuilder.setHubSignalStrength(signalEvent.getSignal());
          return true;
        }
      }
      else if (!Objects.equals(connectionSnapshotBuilder.getSignalStrength(), signalEvent.getSignal())) {
        connectionSnapshotBuilder.setSignalStrength(signalEvent.getSignal());
        return true;
      }
      return false;
    }
    
    private void updateSignalStrength(final SignalEvent signalEvent, final SwitcherController switcherController) {
      if (this.applySignalChange(signalEvent, ConnectionManager.accessSnapshot(ConnectionManager.this, (HostedDevice)switcherController))) {
        this.changedKeys.add(switcherController.getLogicalId());
      }
    }
    
    /**
     * Value 1 or 2 picks the switcher. Any other value, or a state equal to the stored one,
     * returns without marking the id.
     */
    private void updateSwitcherState(final ToggleEvent toggleEvent, final SwitcherController switcherController) {
      final ConnectionSnapshotBuilder accessSnapshot = ConnectionManager.accessSnapshot(ConnectionManager.this, (HostedDevice)switcherController);
      switch (toggleEvent.getValue()) {
        case 1: {
          if (accessSnapshot.isSwitcher1Active() == toggleEvent.isEnabled()) {
            return;
          }
          accessSnapshot.setSwitcher1Active(toggleEvent.isEnabled());
          break;
        }
        case 2: {
          if (accessSnapshot.isSwitcher2Active() == toggleEvent.isEnabled()) {
            return;
          }
          accessSnapshot.setSwitcher2Active(toggleEvent.isEnabled());
          break;
        }
        default: {
          return;
        }
      }
      this.changedKeys.add(switcherController.getLogicalId());
    }
    
    private HostedDevice getReportSource(final TimedEvent timedEvent) {
      // Resolves the registry session for the event origin. A non-switcher makes checkArgument
      // throw, which ends the whole send or sendAll pass before anything is scheduled.
      final HostedDevice session = ConnectionManager.getSourceRegistry(ConnectionManager.this).getSession(timedEvent.getOrigin());
      Preconditions.checkArgument(session.getCategory() == DeviceCategory.Switcher);
      return session;
    }
    
    /**
     * Runs after the visit step for each accepted event. It first records the origin's source type
     * and then the timestamp, marking the id on each real change.
     */
    private void updateFromEvent(final TimedEvent timedEvent) {
      final HostedDevice reportSource = this.getReportSource(timedEvent);
      final ConnectionSnapshotBuilder accessSnapshot = ConnectionManager.accessSnapshot(ConnectionManager.this, reportSource);
      final ConnectionType source = ConnectionTypes.fromValue(timedEvent.getOrigin().getSource());
      if (!Objects.equals(source, accessSnapshot.getDataSourceType())) {
        accessSnapshot.setDataSourceType(source);
        this.changedKeys.add(reportSource.getLogicalId());
      }
      // Forced signal events update the source type but never the timestamp.
      if (timedEvent instanceof SignalEvent && ((SignalEvent)timedEvent).isForced()) {
        return;
      }
      // Bluetooth events behind a multiplexer leave the timestamp unchanged.
      if (reportSource.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer && source == ConnectionType.Bluetooth) {
        return;
      }
      // Example: stored timestamp 1000 and event timestamp 1200 store 1200 and mark the id. An
      // equal timestamp changes nothing.
      if (timedEvent.getTimestamp() != accessSnapshot.getTimestamp()) {
        accessSnapshot.setTimestamp(timedEvent.getTimestamp());
        this.changedKeys.add(reportSource.getLogicalId());
      }
    }
    
    @Override
    public Optional find(final Class clazz) {
      return this.eventHelper.find(clazz);
    }
    
    /**
     * Batch entry point. changedKeys is a set, so an id touched by several events is scheduled
     * once, and a skipped event does not stop the loop.
     */
    @Override
    public void sendAll(final TimedEvent... array) {
      this.changedKeys.clear();
      for (final TimedEvent send : array) {
        if (this.shouldSkipBluetooth(send)) {
          continue;
        }
        // apply calls back into the matching visit method below. updateFromEvent then records the
        // source type and timestamp of the same event.
        send.apply(this);
        this.updateFromEvent(send);
      }
      final Iterator<String> iterator = this.changedKeys.iterator();
      while (iterator.hasNext()) {
        ConnectionManager.scheduleUpdate(ConnectionManager.this, iterator.next());
      }
    }
    
    @Override
    public void visitTimestamp(final TimestampEvent timestampEvent) {
      final HostedDevice reportSource = this.getReportSource(timestampEvent);
      // Timestamp events are accepted only from multiplexers or from origin source 1; anything
      // else throws IllegalArgumentException.
      Preconditions.checkArgument(reportSource.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer || timestampEvent.getOrigin().getSource() == 1);
      final ConnectionSnapshotBuilder accessSnapshot = ConnectionManager.accessSnapshot(ConnectionManager.this, reportSource);
      if (!Objects.equals(accessSnapshot.getTimestamp(), timestampEvent.getTimestamp())) {
        accessSnapshot.setTimestamp(timestampEvent.getTimestamp());
        this.changedKeys.add(reportSource.getLogicalId());
      }
    }
    
    @Override
    public void visitSignal(final SignalEvent signalEvent) {
      // The adapter's own handling runs first. The report source device is then visited with
      // hubVisitor, whose consumer receives a SwitcherController and updates its signal fields.
      super.visitSignal(signalEvent);
      this.getReportSource((TimedEvent)signalEvent).accept(DefaultDeviceVisitor.hubVisitor(new SignalUpdateConsumer(this, signalEvent)));
    }
    
    @Override
    public void visitProfile(final ProfileEvent profileEvent) {
    }
    
    /**
     * Single-event entry point. A skipped event schedules nothing, because changedKeys was cleared
     * just before.
     */
    @Override
    public void send(final TimedEvent timedEvent) {
      this.changedKeys.clear();
      if (this.shouldSkipBluetooth(timedEvent)) {
        return;
      }
      timedEvent.apply(this);
      this.updateFromEvent(timedEvent);
      final Iterator<String> iterator = this.changedKeys.iterator();
      while (iterator.hasNext()) {
        ConnectionManager.scheduleUpdate(ConnectionManager.this, iterator.next());
      }
    }
    
    @Override
    public void visitToggle(final ToggleEvent toggleEvent) {
      Timber.tag("info_switcher").d("[%s] Switcher %d state: %b", toggleEvent.getOrigin(), toggleEvent.getValue(), toggleEvent.isEnabled());
      // Uses the same hubVisitor pattern as visitSignal, applying the toggle to the visited
      // controller's snapshot.
      this.getReportSource((TimedEvent)toggleEvent).accept(DefaultDeviceVisitor.hubVisitor(new SwitcherStateConsumer(this, toggleEvent)));
    }
  }
}
