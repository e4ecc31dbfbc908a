/*
 * Declares the Room database as a set of abstract DAO getters that Room implements, so callers get
 * every table's DAO from one database object. Most getters are public, and the probe getter is
 * package-private. Adding a DAO means adding a getter here whose return type is the DAO type.
 */
package com.gallarex.btbattery.dao;

import androidx.room.RoomDatabase;

import app.battery.data.BatteryDao;
import app.battery.data.FenviVioDao;
import app.controller.db.ControllerProfileDao;
import app.controller.db.ControllerSettingsDao;
import app.controller.db.EnergySnapshotDao;
import app.controller.db.EnergyStatsDao;
import app.controller.db.WorkspaceDao;
import app.controller.db.PeldevikGroupDao;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;
import app.device.store.AvailableDeviceDao;
import app.device.store.PhysicalDeviceDao;
import app.history.TagGroup;
import app.data.ProfileDao;
import app.pir2.PirDao;
import app.remotedevice.dao.DeviceDataDao;
import app.remotedevice.dao.RemoteDeviceDao;
import app.controller.db.SettingsDao;
import app.voltmeter.VoltmeterDao;

/**
 * Room generates the body of each abstract getter from its return type; the method name plays no
 * part in which DAO comes back.
 */
public abstract class AppDatabase extends RoomDatabase {
  public abstract RemoteDeviceDao getRemoteDeviceDao();

  public abstract BatteryDao getBatteryDao();

  public abstract FenviVioDao getFenviVioDao();

  public abstract HubDeviceDao getHubDeviceDao();

  /**
   * Package-private, so only classes in this package can reach the database probe through the
   * database.
   */
  abstract DbProbe getDbProbe();

  /**
   * Like the other getters, this one is implemented by Room from its return type, so TagGroup must
   * be a type Room accepts as a DAO.
   */
  public abstract TagGroup getTagGroup();

  public abstract ControllerProfileDao getControllerProfileDao();

  public abstract PeldevikGroupDao getPeldevikGroupDao();

  public abstract WorkspaceDao getWorkspaceDao();

  public abstract ControllerSettingsDao getControllerSettingsDao();

  public abstract EnergySnapshotDao getEnergySnapshotDao();

  public abstract EnergyStatsDao getEnergyStatsDao();

  public abstract PhysicalDeviceDao getPhysicalDeviceDao();

  public abstract MultiplexedDeviceDao getMultiplexedDeviceDao();

  public abstract DeviceDataDao getDeviceDataDao();

  /**
   * Written with its full package name because ProfileDao is already imported from app.data for
   * getProfileDao below. Despite the shared simple name, the two getters return different DAO
   * types.
   */
  public abstract app.workspace.ProfileDao getWorkspaceProfileDao();

  public abstract ProfileDao getProfileDao();

  public abstract PirDao getPirDao();

  public abstract VoltmeterDao getVoltmeterDao();

  public abstract SettingsDao getSettingsDao();

  public abstract AvailableDeviceDao getAvailableDeviceDao();
}
