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
 * part in which DAO comes back, so getter names such as getDataExportDao or getSyncDao need not
 * match the DAO they return.
 */
public abstract class AppDatabase extends RoomDatabase {
  public abstract RemoteDeviceDao getDataExportDao();

  public abstract BatteryDao getBatteryStatusDao();

  public abstract FenviVioDao getBatteryDao();

  public abstract HubDeviceDao getPeldevikGroupDao();

  /**
   * Package-private, so only classes in this package can reach the database probe through the
   * database.
   */
  abstract DbProbe getInternalDao();

  public abstract TagGroup getVoltmeterDao();

  public abstract ControllerProfileDao getPeldevikControllerDao();

  public abstract PeldevikGroupDao getWorkspaceProfileDao();

  public abstract WorkspaceDao getGroupEntityDao();

  public abstract ControllerSettingsDao getPhysicalDeviceDao();

  public abstract EnergySnapshotDao getDeviceSettingDao();

  public abstract EnergyStatsDao getTelemetryDao();

  public abstract PhysicalDeviceDao getGroupDao2();

  public abstract MultiplexedDeviceDao getMultiplexedDeviceDao();

  public abstract DeviceDataDao getSyncDao();

  public abstract app.workspace.ProfileDao getDeviceStatusDao();

  public abstract ProfileDao getNotificationDao();

  public abstract PirDao getSmartSwitcherDao();

  public abstract VoltmeterDao getWorkspaceSwitchDao();

  public abstract SettingsDao getBatteryEntityDao();

  public abstract AvailableDeviceDao getGroupDao();
}
