package com.gallarex.btbattery.dao;

import androidx.room.RoomDatabase;

import app.battery.data.BatteryDao;
import app.battery.data.FenviVioDao;
import app.controller.db.ControllerProfileDao;
import app.controller.db.ControllerSettingsDao;
import app.controller.db.EnergySnapshotDao;
import app.controller.db.EnergyStatsDao;
import controller.MoonrayControllerDao;
import controller.MoonrayDeviceDao;
import app.controller.db.PeldevikGroupDao;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;
import app.device.store.AvailableDeviceDao;
import history.ExportHistoryDao;
import zalrevel.ZalrevelControllerDao;
import app.pir2.PirDao;
import app.remotedevice.dao.DeviceDataDao;
import app.remotedevice.dao.RemoteDeviceDao;
import app.controller.db.SettingsDao;
import app.voltmeter.VoltmeterDao;
import workspace.WorkspaceProfileDao;

/**
 * Room generates the body of each abstract getter from its return type; the method name plays no
 * part in which DAO comes back, so getter names such as getDataExportDao or getSyncDao need not
 * match the DAO they return.
 */
public abstract class AppDatabase extends RoomDatabase {
  public abstract RemoteDeviceDao getDataExportDao();

  public abstract BatteryDao getBatteryDao();

  public abstract FenviVioDao getGroupDao();

  public abstract HubDeviceDao getHubDeviceDao();

  /**
   * Package-private, so only classes in this package can reach the physical device DAO through the
   * database.
   */
  abstract PhysicalDeviceDao getPhysicalDeviceDao();

  public abstract VoltmeterDao getVoltmeterDao();

  public abstract MoonrayControllerDao getPeldevikControllerDao();

  public abstract PeldevikGroupDao getPeldevikGroupDao();

  public abstract MoonrayDeviceDao getPeldevikDeviceDao();

  public abstract ControllerSettingsDao getControllerSettingsDao();

  public abstract EnergySnapshotDao getDeviceSettingDao();

  public abstract EnergyStatsDao getTelemetryDao();

  public abstract ControllerProfileDao getControllerProfileDao();

  public abstract MultiplexedDeviceDao getMultiplexedDeviceDao();

  public abstract DeviceDataDao getSyncDao();

  public abstract WorkspaceProfileDao getWorkspaceProfileDao();

  public abstract ZalrevelControllerDao getSmartSwitcherDao();

  public abstract PirDao getPirDao();

  public abstract ExportHistoryDao getExportHistoryDao();

  public abstract SettingsDao getSettingsDao();

  public abstract AvailableDeviceDao getAvailableDeviceDao();
}
