/*
 * Serves StatsApi from two Room DAOs. One keeps a single latest energy snapshot per controller,
 * and the other keeps time-ranged consumed and generated energy totals. Reads pull DAO entities
 * and convert them into app.energy model objects through builders. Writes copy model getters into
 * fresh or existing entities. Registered StatsCallback listeners hear about a controller only when
 * updateEnergyStats inserts a stats row for it, not when a snapshot changes.
 */
package com.gallarex.btbattery.dao;

import app.controller.db.EnergySnapshotDao;
import app.controller.db.EnergySnapshot;
import app.controller.db.EnergyStatsDao;
import app.controller.db.EnergyStats;
import app.energy.GroupEnergyStats;
import app.energy.StatsApi;
import util.ListUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

final class RoomMeasurementRepository
    implements StatsApi {
  private final EnergySnapshotDao deviceSettingDao;
  private final EnergyStatsDao telemetryDao;
  /**
   * A copy-on-write list lets listeners be added or removed while notifyListeners is iterating,
   * without a ConcurrentModificationException. The loop sees the list as it was when the loop
   * started.
   */
  private final Collection<StatsCallback> listeners;

  RoomMeasurementRepository(EnergySnapshotDao deviceSettingDao, EnergyStatsDao telemetryDao) {
    this.deviceSettingDao = deviceSettingDao;
    this.telemetryDao = telemetryDao;
    this.listeners = new CopyOnWriteArrayList<>();
  }

  /**
   * Every record in the returned list gets the same group id, set once on the shared builder. The
   * timestamps and energy values are reassigned from each row before build. The output keeps the
   * DAO's row order and size.
   */
  private List<GroupEnergyStats> toBatteryRecords(
      String controllerUuid, List<EnergyStats> results) {
    List<GroupEnergyStats> list = ListUtils.newList(results.size());
    var builder = GroupEnergyStats.builder().groupId(controllerUuid);
    for (var stats : results) {
      list.add(builder.firstTimestamp(stats.beginTimestamp).
          lastTimestamp(stats.endTimestamp).
          generatedEnergy(stats.generatedEnergy).
          consumedEnergy(stats.consumedEnergy).
          build());
    }
    return list;
  }

  /**
   * Same conversion as toBatteryRecords, but into per-controller EnergyStats labelled with the
   * given uuid.
   */
  private List<app.energy.EnergyStats> toVoltmeterRecords(String uuid, List<EnergyStats> results) {
    List<app.energy.EnergyStats> list = ListUtils.newList(results.size());
    var builder = app.energy.EnergyStats.builder().controllerId(uuid);
    for (var stats : results) {
      list.add(builder.firstTimestamp(stats.beginTimestamp).
          lastTimestamp(stats.endTimestamp).
          generatedEnergy(stats.generatedEnergy).
          consumedEnergy(stats.consumedEnergy).
          build());
    }
    return list;
  }

  private void notifyListeners(final String controllerID) {
    for (var listener : listeners) {
      listener.onControllerChanged(controllerID);
    }
  }

  @Override public void removeControllerListener(final StatsCallback listener) {
    listeners.remove(listener);
  }

  /**
   * Returns daily totals for every controller in controllerList over interval, all labelled with
   * controllerId. The list is raw, so its element type is not checked here.
   */
  @Override public List<GroupEnergyStats> getAmperageStats(
      final String controllerId, final List controllerList, final long interval) {
    var stats = telemetryDao.getDailyStatsForControllers(controllerList, interval);
    return toBatteryRecords(controllerId, stats);
  }

  /**
   * Returns empty when the controller has no stored snapshot. Otherwise it rebuilds a model
   * snapshot from the stored timestamp and energy values.
   */
  @Override public Optional<app.energy.EnergySnapshot> findController(final String controllerUUID) {
    var deviceSetting = deviceSettingDao.findByControllerUuid(controllerUUID);
    if(deviceSetting == null) {
      return Optional.empty();
    }

    var setting = app.energy.EnergySnapshot.builder().
        controllerId(controllerUUID).
        timestamp(deviceSetting.timestamp).
        generatedEnergy(deviceSetting.generatedEnergy).
        consumedEnergy(deviceSetting.consumedEnergy).
        build();

    return Optional.of(setting);
  }

  /**
   * Stores energy stats for a controller and notifies the registered listeners.
   *
   * @param nodeUUID Controller UUID associated with measurement stats
   * @param measurement Measurement stats belonging to nodeUUID
   */
  @Override public void updateEnergyStats(final String nodeUUID, final app.energy.EnergyStats measurement) {
    var stats = new EnergyStats();
    stats.controllerUuid = nodeUUID;
    stats.beginTimestamp = measurement.getFirstTimestamp();
    stats.endTimestamp = measurement.getLastTimestamp();
    stats.consumedEnergy = measurement.getConsumedEnergy();
    stats.generatedEnergy = measurement.getGeneratedEnergy();
    // Each call inserts a new row rather than updating one. Listeners are notified only after the
    // insert call returns.
    telemetryDao.insertStats(stats);
    notifyListeners(nodeUUID);
  }

  @Override public void updateEnergySnapshot(final String nodeUUID, final app.energy.EnergySnapshot measurement) {
    // Works as an upsert: an existing snapshot for the controller is overwritten in place,
    // otherwise a new one is inserted. Listeners are not notified here.
    var isNew = false;
    var deviceSettings = deviceSettingDao.findByControllerUuid(nodeUUID);
    if(deviceSettings == null) {
      // No snapshot stored yet for this controller.
      deviceSettings = new EnergySnapshot();
      deviceSettings.controllerUuid = nodeUUID;
      isNew = true;
    }
    deviceSettings.timestamp = measurement.getTimestamp();
    deviceSettings.consumedEnergy = measurement.getConsumedEnergy();
    deviceSettings.generatedEnergy = measurement.getGeneratedEnergy();

    if(isNew) {
      deviceSettingDao.insertSnapshot(deviceSettings);
    } else {
      deviceSettingDao.updateSnapshot(deviceSettings);
    }
  }

  /**
   * Hourly counterpart of getAmperageStats: same group labelling, but with hourly rows from the
   * stats DAO.
   */
  @Override public List<GroupEnergyStats> getEnergyStats(
      final String groupId, final List controllerIdList, final long interval) {
    var stats = telemetryDao.getHourlyStatsForControllers(controllerIdList, interval);
    return toBatteryRecords(groupId, stats);
  }

  @Override public void addControllerListener(final StatsCallback listener) {
    listeners.add(listener);
  }

  /**
   * Reads hourly rows for a single controller, while getEnergySnapshots below reads the daily rows
   * instead.
   */
  @Override public List<app.energy.EnergyStats> getGroupEnergyStats(final String controllerId, final long interval) {
    var stats = telemetryDao.getHourlyStatsForController(controllerId, interval);
    return toVoltmeterRecords(controllerId, stats);
  }

  @Override public List<app.energy.EnergyStats> getEnergySnapshots(final String controllerId, final long interval) {
    var stats = telemetryDao.getDailyStatsForController(controllerId, interval);
    return toVoltmeterRecords(controllerId, stats);
  }
}
