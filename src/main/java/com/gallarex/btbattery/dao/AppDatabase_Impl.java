/*
 * Implements AppDatabase on Room: it builds one DAO object per interface on demand, defines a
 * SQLite schema of 25 tables, and supplies the create, open, migrate and validate callbacks.
 * createOpenHelper() installs a RoomOpenHelper delegate as the callback of the helper that the
 * configured factory builds. On open, that delegate turns on foreign keys and starts the
 * invalidation tracker, which watches the same 25 tables that clearAllTables() empties. Each DAO
 * getter caches its instance in a volatile field and takes a lock on this object only on first
 * use. The last three methods report the migration steps and converter needs that Room reads while
 * setting up the database.
 */
package com.gallarex.btbattery.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryDaoImpl;
import app.battery.data.FenviVioDao;
import app.battery.data.GroupDao;

import app.history.RealtimeDao;
import app.history.TagGroup;

import app.controller.db.ControllerDao;
import app.controller.db.ControllerProfileDao;
import app.controller.db.ControllerProfileDaoImpl;
import app.controller.db.ControllerSettingsDao;
import app.controller.db.ControllerSettingsDaoImpl;
import app.controller.db.EnergySnapshotDao;
import app.controller.db.EnergySnapshotDaoImpl;
import app.controller.db.EnergyStatsDao;
import app.controller.db.EnergyStatsDaoImpl;
import app.controller.db.PeldevikDao;
import app.controller.db.PeldevikGroupDao;
import app.controller.db.SettingsDao;
import app.controller.db.SettingsDaoImpl;
import app.controller.db.WorkspaceDao;

import app.devices.DeviceDao;
import app.devices.HubDeviceDao;
import app.devices.HubDeviceDaoImpl;
import app.devices.MultiplexedDeviceDao;

import app.device.store.AvailableDeviceDao;
import app.device.store.AvailableDeviceDaoImpl;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceDao2;

import app.pir2.PirDao;
import app.pir2.PirDaoImpl;

import app.remotedevice.dao.DeviceDataDao;
import app.remotedevice.dao.DeviceDataDaoImpl;
import app.remotedevice.dao.RemoteDeviceDao;
import app.remotedevice.dao.RemoteDeviceDaoImpl;

import app.data.ProfileDao;
import app.data.SwitcherDaoImpl;

import app.voltmeter.VoltmeterDao;
import app.voltmeter.VoltmeterDao2;

import app.workspace.ProfileDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

/**
 * Final subclass of AppDatabase. Each DAO getter below overrides a getter declared in AppDatabase
 * and returns the interface type, while the field behind it holds a concrete class chosen in this
 * file, so callers never see which implementation they got.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // All 21 DAO fields below start null and are written at most once, inside the synchronized block
  // of their own getter; no code here resets them. volatile makes a reference written under the
  // lock visible to a thread that reads it on the unlocked fast path, together with the fully
  // built object it points to.
  private volatile EnergyStatsDao energyStatsDao;

  // Typed as the app.data ProfileDao and filled by getProfileDao() with a SwitcherDaoImpl; it is a
  // different type from the app.workspace ProfileDao held in workspaceProfileDao.
  private volatile ProfileDao profileDao;

  private volatile VoltmeterDao voltmeterDao;

  private volatile MultiplexedDeviceDao multiplexedDeviceDao;

  private volatile HubDeviceDao hubDeviceDao;

  // Written with its full package name because the simple name ProfileDao in this file already
  // refers to app.data.ProfileDao through the import list.
  private volatile app.workspace.ProfileDao workspaceProfileDao;

  private volatile PirDao pirDao;

  // Typed as TagGroup; getTagGroup() fills it with a RealtimeDao instance.
  private volatile TagGroup tagGroup;

  private volatile RemoteDeviceDao remoteDeviceDao;

  private volatile DeviceDataDao deviceDataDao;

  // Backs getDbProbe(), the one getter here without public access, so only code in the same
  // package can call it on this class.
  private volatile DbProbe dbProbe;

  private volatile PhysicalDeviceDao physicalDeviceDao;

  private volatile AvailableDeviceDao availableDeviceDao;

  private volatile BatteryDao batteryDao;

  private volatile FenviVioDao fenviVioDao;

  // Typed as WorkspaceDao but filled by getWorkspaceDao() with a ControllerDao from the controller
  // database package.
  private volatile WorkspaceDao workspaceDao;

  // Holds the PeldevikDao built by getPeldevikGroupDao(); the field type is the PeldevikGroupDao
  // interface.
  private volatile PeldevikGroupDao peldevikGroupDao;

  private volatile ControllerSettingsDao controllerSettingsDao;

  private volatile SettingsDao settingsDao;

  private volatile ControllerProfileDao controllerProfileDao;

  private volatile EnergySnapshotDao energySnapshotDao;

  // Returns the one AvailableDeviceDaoImpl for this database, building it on first use with
  // double-checked locking. Every getter below repeats this shape: an unlocked read for the common
  // case, then a locked re-check, so that threads racing on the first call still end up sharing a
  // single instance.
  @Override
  public AvailableDeviceDao getAvailableDeviceDao() {
    // Fast path. Once set, the field never changes back to null, so the check and the return here
    // read the same non-null object and no lock is taken.
    if (availableDeviceDao != null) {
      return availableDeviceDao;
    } else {
      // Every getter in this class locks this same object. Two threads asking for different DAOs
      // for the first time therefore wait on each other briefly; once a field is set, its getter
      // no longer reaches the lock.
      synchronized(this) {
        // Re-check under the lock: another thread may have built the DAO while this one waited.
        // Without this check two instances could be created, and callers served before the second
        // write would hold a different object than later callers.
        if(availableDeviceDao == null) {
          // The DAO gets this database and runs its statements through it, so the instance is tied
          // to this database object and its open helper.
          availableDeviceDao = new AvailableDeviceDaoImpl(this);
        }
        // Returned while still holding the lock, so the value is either the one just written or
        // the one another thread wrote before it released the lock.
        return availableDeviceDao;
      }
    }
  }

  // Builds one BatteryDaoImpl on first call. getRequiredTypeConverters() registers the BatteryDao
  // key with the list from BatteryDaoImpl.emptyList().
  @Override
  public BatteryDao getBatteryDao() {
    if (batteryDao != null) {
      return batteryDao;
    } else {
      synchronized(this) {
        if(batteryDao == null) {
          batteryDao = new BatteryDaoImpl(this);
        }
        return batteryDao;
      }
    }
  }

  // Hands out the single GroupDao held in fenviVioDao and creates it on the first call.
  @Override
  public FenviVioDao getFenviVioDao() {
    // getRequiredTypeConverters() registers this DAO under the FenviVioDao interface with the list
    // from GroupDao.emptyList(), so Room knows it by the interface and not by GroupDao.
    if (fenviVioDao != null) {
      return fenviVioDao;
    } else {
      synchronized(this) {
        if(fenviVioDao == null) {
          fenviVioDao = new GroupDao(this);
        }
        return fenviVioDao;
      }
    }
  }

  // Builds one HubDeviceDaoImpl on first call; its converter list comes from
  // HubDeviceDaoImpl.emptyList() under the HubDeviceDao key.
  @Override
  public HubDeviceDao getHubDeviceDao() {
    if (hubDeviceDao != null) {
      return hubDeviceDao;
    } else {
      synchronized(this) {
        if(hubDeviceDao == null) {
          hubDeviceDao = new HubDeviceDaoImpl(this);
        }
        return hubDeviceDao;
      }
    }
  }

  // Package-private getter with the same lazy, locked creation. It builds a RoomDbProbe, and
  // getRequiredTypeConverters() registers DbProbe with RoomDbProbe.getRequiredConverters().
  @Override
  DbProbe getDbProbe() {
    if (dbProbe != null) {
      return dbProbe;
    } else {
      synchronized(this) {
        if(dbProbe == null) {
          dbProbe = new RoomDbProbe(this);
        }
        return dbProbe;
      }
    }
  }

  // Builds one PirDaoImpl on first call; the PirDao key in getRequiredTypeConverters() takes
  // PirDaoImpl.getRequiredConverters().
  @Override
  public PirDao getPirDao() {
    if (pirDao != null) {
      return pirDao;
    } else {
      synchronized(this) {
        if(pirDao == null) {
          pirDao = new PirDaoImpl(this);
        }
        return pirDao;
      }
    }
  }

  // Builds one SettingsDaoImpl on first call; its converter list comes from
  // SettingsDaoImpl.getConverters(), which differs in name from the getRequiredConverters() used
  // by most other implementations.
  @Override
  public SettingsDao getSettingsDao() {
    if (settingsDao != null) {
      return settingsDao;
    } else {
      synchronized(this) {
        if(settingsDao == null) {
          settingsDao = new SettingsDaoImpl(this);
        }
        return settingsDao;
      }
    }
  }

  // The interface is WorkspaceDao while the object is a ControllerDao; getRequiredTypeConverters()
  // pairs the WorkspaceDao key with ControllerDao.requiredConverters().
  @Override
  public WorkspaceDao getWorkspaceDao() {
    if (workspaceDao != null) {
      return workspaceDao;
    } else {
      synchronized(this) {
        if(workspaceDao == null) {
          workspaceDao = new ControllerDao(this);
        }
        return workspaceDao;
      }
    }
  }

  // Builds one ControllerProfileDaoImpl on first call; its converter entry comes from
  // ControllerProfileDaoImpl.getEmptyList().
  @Override
  public ControllerProfileDao getControllerProfileDao() {
    if (controllerProfileDao != null) {
      return controllerProfileDao;
    } else {
      synchronized(this) {
        if(controllerProfileDao == null) {
          controllerProfileDao = new ControllerProfileDaoImpl(this);
        }
        return controllerProfileDao;
      }
    }
  }

  // Builds one ControllerSettingsDaoImpl on first call, registered under ControllerSettingsDao
  // with ControllerSettingsDaoImpl.getRequiredConverters().
  @Override
  public ControllerSettingsDao getControllerSettingsDao() {
    if (controllerSettingsDao != null) {
      return controllerSettingsDao;
    } else {
      synchronized(this) {
        if(controllerSettingsDao == null) {
          controllerSettingsDao = new ControllerSettingsDaoImpl(this);
        }
        return controllerSettingsDao;
      }
    }
  }

  // Builds one EnergySnapshotDaoImpl on first call, registered under EnergySnapshotDao with
  // EnergySnapshotDaoImpl.getRequiredConverters().
  @Override
  public EnergySnapshotDao getEnergySnapshotDao() {
    if (energySnapshotDao != null) {
      return energySnapshotDao;
    } else {
      synchronized(this) {
        if(energySnapshotDao == null) {
          energySnapshotDao = new EnergySnapshotDaoImpl(this);
        }
        return energySnapshotDao;
      }
    }
  }

  // Builds one EnergyStatsDaoImpl on first call, registered under EnergyStatsDao with
  // EnergyStatsDaoImpl.getRequiredConverters().
  @Override
  public EnergyStatsDao getEnergyStatsDao() {
    if (energyStatsDao != null) {
      return energyStatsDao;
    } else {
      synchronized(this) {
        if(energyStatsDao == null) {
          energyStatsDao = new EnergyStatsDaoImpl(this);
        }
        return energyStatsDao;
      }
    }
  }

  // Hands out the single PeldevikDao, kept as a PeldevikGroupDao in peldevikGroupDao.
  @Override
  public PeldevikGroupDao getPeldevikGroupDao() {
    // getRequiredTypeConverters() uses PeldevikGroupDao as the key and
    // PeldevikDao.getRequiredConverters() as the value, matching the interface and class used
    // here.
    if (peldevikGroupDao != null) {
      return peldevikGroupDao;
    } else {
      synchronized(this) {
        if(peldevikGroupDao == null) {
          peldevikGroupDao = new PeldevikDao(this);
        }
        return peldevikGroupDao;
      }
    }
  }

  // The interface is MultiplexedDeviceDao and the object is a DeviceDao from the devices package;
  // the converter entry comes from DeviceDao.getRequiredConverters().
  @Override
  public MultiplexedDeviceDao getMultiplexedDeviceDao() {
    if (multiplexedDeviceDao != null) {
      return multiplexedDeviceDao;
    } else {
      synchronized(this) {
        if(multiplexedDeviceDao == null) {
          multiplexedDeviceDao = new DeviceDao(this);
        }
        return multiplexedDeviceDao;
      }
    }
  }

  // Builds one PhysicalDeviceDao2 behind the PhysicalDeviceDao interface; its converter list comes
  // from PhysicalDeviceDao2.getRequiredConverters().
  @Override
  public PhysicalDeviceDao getPhysicalDeviceDao() {
    if (physicalDeviceDao != null) {
      return physicalDeviceDao;
    } else {
      synchronized(this) {
        if(physicalDeviceDao == null) {
          physicalDeviceDao = new PhysicalDeviceDao2(this);
        }
        return physicalDeviceDao;
      }
    }
  }

  // Builds one RealtimeDao behind the TagGroup interface; getRequiredTypeConverters() registers
  // TagGroup with RealtimeDao.getRequiredConverters().
  @Override
  public TagGroup getTagGroup() {
    if (tagGroup != null) {
      return tagGroup;
    } else {
      synchronized(this) {
        if(tagGroup == null) {
          tagGroup = new RealtimeDao(this);
        }
        return tagGroup;
      }
    }
  }

  // Builds one RemoteDeviceDaoImpl on first call, registered under RemoteDeviceDao with
  // RemoteDeviceDaoImpl.getRequiredConverters().
  @Override
  public RemoteDeviceDao getRemoteDeviceDao() {
    if (remoteDeviceDao != null) {
      return remoteDeviceDao;
    } else {
      synchronized(this) {
        if(remoteDeviceDao == null) {
          remoteDeviceDao = new RemoteDeviceDaoImpl(this);
        }
        return remoteDeviceDao;
      }
    }
  }

  // Builds one DeviceDataDaoImpl on first call, registered under DeviceDataDao with
  // DeviceDataDaoImpl.getRequiredConverters().
  @Override
  public DeviceDataDao getDeviceDataDao() {
    if (deviceDataDao != null) {
      return deviceDataDao;
    } else {
      synchronized(this) {
        if(deviceDataDao == null) {
          deviceDataDao = new DeviceDataDaoImpl(this);
        }
        return deviceDataDao;
      }
    }
  }

  // Builds one SwitcherDaoImpl behind the app.data ProfileDao interface; its converter list comes
  // from SwitcherDaoImpl.requiredConverters().
  @Override
  public ProfileDao getProfileDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new SwitcherDaoImpl(this);
        }
        return profileDao;
      }
    }
  }

  // Builds one VoltmeterDao2 behind the VoltmeterDao interface; its converter list comes from
  // VoltmeterDao2.emptyList().
  @Override
  public VoltmeterDao getVoltmeterDao() {
    if (voltmeterDao != null) {
      return voltmeterDao;
    } else {
      synchronized(this) {
        if(voltmeterDao == null) {
          voltmeterDao = new VoltmeterDao2(this);
        }
        return voltmeterDao;
      }
    }
  }

  // Hands out the single ProfileDaoImpl, kept as an app.workspace.ProfileDao. This type differs
  // from the ProfileDao imported from app.data.
  @Override
  public app.workspace.ProfileDao getWorkspaceProfileDao() {
    // getRequiredTypeConverters() registers this DAO under the fully qualified
    // app.workspace.ProfileDao key with ProfileDaoImpl.emptyList(), separate from the entry for
    // the app.data ProfileDao.
    if (workspaceProfileDao != null) {
      return workspaceProfileDao;
    } else {
      synchronized(this) {
        if(workspaceProfileDao == null) {
          workspaceProfileDao = new ProfileDaoImpl(this);
        }
        return workspaceProfileDao;
      }
    }
  }

  // Empties every table in one transaction. Foreign keys are checked only at commit, so the order
  // of the deletes does not matter. room_master_table keeps its row.
  @Override
  public void clearAllTables() {
    // Checks the calling thread before any work. Room's assertNotMainThread throws when called on
    // the main thread, unless main-thread queries were allowed when the database was built.
    super.assertNotMainThread();
    // Asking for the writable database opens the file first if it is not open yet, so creation or
    // migration and then onOpen() may run before any DELETE is issued.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If any DELETE throws, setTransactionSuccessful() is never reached and endTransaction() in
      // the finally block rolls back, leaving every table as it was before the call.
      super.beginTransaction();
      // Set after beginTransaction() because SQLite switches defer_foreign_keys off again at every
      // COMMIT or ROLLBACK. The setting therefore lasts only for this transaction, and later
      // writes are checked at once again.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Same 25 names in the same order as the list in createInvalidationTracker().
      // physical_devices is emptied first; with foreign keys on, its ON DELETE CASCADE actions
      // still run at once and remove many child rows, so later DELETE statements may find fewer
      // rows to remove.
      for (String _table : new String[] {"physical_devices", "batteries", "groups", "peldevik_controllers", "peldevik_groups", "peldevik_controller_settings", "peldevik_boost_settings", "peldevik_controller_profiles", "peldevik_energy_snapshots", "peldevik_energy_stats", "smart_switcher_controllers", "smart_switchers", "voltmeters", "voltmeter_energy_stats", "multiplexed_devices", "hub_devices", "workspace_profiles", "zalrevel_pirs", "realtime_data", "realtime_parameters", "remote_devices", "remote_device_data", "remote_device_data_parameters", "available_physical_devices", "peldevik_amperage_stats"}) {
        // Backquotes make each name an identifier. A DELETE without WHERE removes every row but
        // keeps the table and its indexes, and AUTOINCREMENT counters are not reset, so a table
        // whose last id was 40 hands out 41 next.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Reached only after the loop has finished for all 25 names, so a partial clear is never
      // committed.
      super.setTransactionSuccessful();
    } finally {
      // Runs on every path out of the try block: it commits when the transaction was marked
      // successful and rolls back otherwise.
      super.endTransaction();
    }
  }

  // Lists all 25 tables the schema creates, in the same order as the CREATE statements in
  // createAllTables() and the DROP statements in dropAllTables(). A table left out of this list
  // never reports changes, so nothing observing it is notified. room_master_table is not listed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow-table mapping is declared, so each listed name is tracked as itself and no name is
    // redirected to another table.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    // No views are declared, so no observed name needs expanding into a set of underlying tables.
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Adding a table means adding its name here, plus a CREATE in createAllTables(), a DROP in
    // dropAllTables(), a check in onValidateSchema() and, if it has a DAO, a getter and an entry in
    // getRequiredTypeConverters().
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "physical_devices","batteries","groups","peldevik_controllers","peldevik_groups","peldevik_controller_settings","peldevik_boost_settings","peldevik_controller_profiles","peldevik_energy_snapshots","peldevik_energy_stats","smart_switcher_controllers","smart_switchers","voltmeters","voltmeter_energy_stats","multiplexed_devices","hub_devices","workspace_profiles","zalrevel_pirs","realtime_data","realtime_parameters","remote_devices","remote_device_data","remote_device_data_parameters","available_physical_devices","peldevik_amperage_stats");
  }

  // Builds the SQLite open helper from the configuration Room passes in. The factory inside that
  // configuration chooses the concrete helper, and the RoomOpenHelper built below becomes its
  // callback, so creation, upgrade and open events on the file reach the delegate methods.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 29, and after its body it takes two hash strings. The
    // first of those is the same text that createAllTables() writes into room_master_table. The
    // delegate holds the whole schema three times over: CREATE statements in createAllTables(), DROP
    // statements in dropAllTables() and expected shapes in onValidateSchema(). A change to one of
    // them has to be repeated in the other two.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(29) {
      // Creates every table and index from scratch and then records the schema hash. Every
      // statement uses IF NOT EXISTS, so an object that already exists in the file is skipped
      // instead of raising an error. An existing table with a different shape is left as it is;
      // only onValidateSchema() catches it.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // physical_devices is the root of the schema. Rows in eight tables cascade-delete with it:
        // batteries, peldevik_controllers, smart_switcher_controllers, voltmeters, hub_devices,
        // zalrevel_pirs, remote_devices and available_physical_devices. The deletes then go further.
        // Removing one device also removes its hub's multiplexed_devices, its remote devices'
        // realtime_data and remote_device_data with their parameter rows, its voltmeters' stats,
        // its switchers, and every settings, stats and snapshot row of its peldevik controllers.
        // AUTOINCREMENT means a deleted uuid is never handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `physical_devices` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT, `name` TEXT, `type` INTEGER, `flags` INTEGER NOT NULL DEFAULT 0)");
        // A plain index: several physical_devices rows may share an address, and address may be
        // NULL because the column lacks NOT NULL.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_physical_devices_address` ON `physical_devices` (`address`)");
        // A battery has three parents. Deleting its device removes it, while deleting its group or
        // workspace profile keeps it and clears that link. ON UPDATE CASCADE on all three copies a
        // changed parent key into the child: if a groups row changes uuid from A to B, every
        // battery with group_id A now holds B.
        db.execSQL("CREATE TABLE IF NOT EXISTS `batteries` (`uuid` TEXT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `enable_status_notification` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        // Each foreign-key column of batteries gets its own index, which lets SQLite find the
        // child rows quickly when a parent row is deleted or its key changes.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_group_id` ON `batteries` (`group_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_device_uuid` ON `batteries` (`device_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_batteries_workspace_profile_uuid` ON `batteries` (`workspace_profile_uuid`)");
        // groups points only at workspace_profiles. It is created after batteries, which already
        // references it; SQLite accepts a reference to a table that does not exist yet and checks
        // it only when rows are written. Both INTEGER flags default to 1 when an insert leaves
        // them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`uuid` TEXT NOT NULL, `name` TEXT, `enable_status_notification` INTEGER NOT NULL DEFAULT 1, `circuit_connection_type` INTEGER NOT NULL DEFAULT 1, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_workspace_profile_uuid` ON `groups` (`workspace_profile_uuid`)");
        // Of the two integer device columns, peldevik_device_uuid is the foreign key into
        // physical_devices, while device_id has no constraint and no index. Deleting a
        // peldevik_groups row keeps the controller and sets its group_id to NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_controllers` (`uuid` TEXT NOT NULL, `peldevik_device_uuid` INTEGER NOT NULL, `device_id` INTEGER NOT NULL, `friendly_name` TEXT, `group_id` TEXT DEFAULT NULL, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`peldevik_device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `peldevik_groups`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_group_id` ON `peldevik_controllers` (`group_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_peldevik_device_uuid` ON `peldevik_controllers` (`peldevik_device_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controllers_workspace_profile_uuid` ON `peldevik_controllers` (`workspace_profile_uuid`)");
        // peldevik_groups is separate from groups. peldevik_controllers.group_id points here, while
        // batteries.group_id points at groups, so a key from one table is not a valid parent in
        // the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_groups` (`uuid` TEXT NOT NULL, `name` TEXT, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_groups_workspace_profile_uuid` ON `peldevik_groups` (`workspace_profile_uuid`)");
        // controller_uuid has only a non-unique index, so the schema allows several settings rows
        // per controller. Deleting the controller removes them. Deleting the linked
        // peldevik_controller_profiles row only sets configuration_profile_uuid to NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_controller_settings` (`uuid` TEXT NOT NULL, `controller_uuid` TEXT NOT NULL, `cutoff_voltage` INTEGER NOT NULL, `restore_voltage` INTEGER NOT NULL, `load_port_control_type` INTEGER NOT NULL, `timer_on` INTEGER NOT NULL, `timer_off` INTEGER NOT NULL, `last_time_sync_timestamp` INTEGER NOT NULL, `configuration_profile_uuid` TEXT, `system_voltage_type` INTEGER NOT NULL, `system_voltage_multiplier` INTEGER NOT NULL DEFAULT 0, `battery_total_capacity` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`configuration_profile_uuid`) REFERENCES `peldevik_controller_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controller_settings_controller_uuid` ON `peldevik_controller_settings` (`controller_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_controller_settings_configuration_profile_uuid` ON `peldevik_controller_settings` (`configuration_profile_uuid`)");
        // This table has the same parent links as peldevik_controller_settings: it cascades from
        // peldevik_controllers and is set to NULL by peldevik_controller_profiles.
        // system_voltage_multiplier is its only column with a default, which is 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_boost_settings` (`uuid` TEXT NOT NULL, `controller_uuid` TEXT NOT NULL, `configuration_profile_uuid` TEXT, `system_voltage_type` INTEGER NOT NULL, `system_voltage_multiplier` INTEGER NOT NULL DEFAULT 0, `controller_type` INTEGER NOT NULL, `alarm_voltage` INTEGER NOT NULL, `light_control_delay` INTEGER NOT NULL, `light_control_voltage` INTEGER NOT NULL, `load_working_mode` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`configuration_profile_uuid`) REFERENCES `peldevik_controller_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_boost_settings_controller_uuid` ON `peldevik_boost_settings` (`controller_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_boost_settings_configuration_profile_uuid` ON `peldevik_boost_settings` (`configuration_profile_uuid`)");
        // peldevik_controller_profiles has no foreign keys of its own and is only ever a parent.
        // li_min_temp_charge_cutoff_voltage is the only REAL column in the whole schema. It,
        // equalize_desulphation_voltage and equalize_duration are nullable; every other value
        // column here is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_controller_profiles` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `charge_compensation_inclination_voltage` INTEGER NOT NULL, `max_limit_charge_compensation_voltage` INTEGER NOT NULL, `min_limit_charge_compensation_voltage` INTEGER NOT NULL, `li_min_temp_charge_cutoff_voltage` REAL DEFAULT NULL, `over_voltage_cutoff` INTEGER NOT NULL, `over_voltage_cutoff_charge_restart_voltage` INTEGER NOT NULL, `under_volt_warning_indicator_reset` INTEGER NOT NULL, `under_volt_warning_indicator_on` INTEGER NOT NULL, `low_voltage_reconnect` INTEGER NOT NULL, `low_voltage_disconnect` INTEGER NOT NULL, `equalize_desulphation_voltage` INTEGER DEFAULT NULL, `boost_charge_voltage` INTEGER NOT NULL, `float_charge_voltage` INTEGER NOT NULL, `boost_charge_restart_voltage` INTEGER NOT NULL, `equalize_duration` INTEGER DEFAULT NULL, `boost_duration_time` INTEGER NOT NULL, `slim_equalizing_charge_interval` INTEGER NOT NULL DEFAULT 0, `boost_equalizing_charge_interval` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uuid`))");
        // Each snapshot belongs to a peldevik controller and is removed with it. The id comes from
        // AUTOINCREMENT, but the unique index created next allows only one snapshot row per
        // controller.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_energy_snapshots` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `controller_uuid` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `consumed_energy` INTEGER NOT NULL, `generated_energy` INTEGER NOT NULL, FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Unique, unlike the plain controller_uuid index of peldevik_energy_stats. A second insert
        // for the same controller_uuid violates this index unless the inserting statement resolves
        // the conflict itself, for example by replacing the row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_peldevik_energy_snapshots_controller_uuid` ON `peldevik_energy_snapshots` (`controller_uuid`)");
        // Any number of rows per controller may exist here. begin_timestamp and end_timestamp are
        // separate NOT NULL columns, and the schema has no CHECK that one comes before the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_energy_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `controller_uuid` TEXT NOT NULL, `begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, `consumed_energy` INTEGER NOT NULL, `generated_energy` INTEGER NOT NULL, FOREIGN KEY(`controller_uuid`) REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_energy_stats_controller_uuid` ON `peldevik_energy_stats` (`controller_uuid`)");
        // Keyed by a TEXT uuid, while device_uuid is an INTEGER that must match
        // physical_devices.uuid. enable_notification defaults to 1 and confirm_triggering to 0
        // when an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_switcher_controllers` (`uuid` TEXT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `password` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `confirm_triggering` INTEGER NOT NULL DEFAULT 0, `workspace_profile_uuid` INTEGER DEFAULT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switcher_controllers_device_uuid` ON `smart_switcher_controllers` (`device_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switcher_controllers_workspace_profile_uuid` ON `smart_switcher_controllers` (`workspace_profile_uuid`)");
        // switcher_index is not part of any unique index with controller_uuid, so the schema
        // itself does not stop two switchers of one controller from sharing an index value.
        // Deleting the controller removes all of its switchers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_switchers` (`uuid` TEXT NOT NULL, `controller_uuid` TEXT NOT NULL, `switcher_index` INTEGER NOT NULL, `enable` INTEGER NOT NULL DEFAULT 0, `friendly_name` TEXT, `icon_type` INTEGER NOT NULL, `action_1_type` INTEGER NOT NULL, `action_1_time` INTEGER NOT NULL, `action_2_type` INTEGER NOT NULL, `action_2_time` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`controller_uuid`) REFERENCES `smart_switcher_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_smart_switchers_controller_uuid` ON `smart_switchers` (`controller_uuid`)");
        // Unlike batteries and the controller tables, voltmeters uses an INTEGER AUTOINCREMENT
        // key, which voltmeter_energy_stats.voltmeter_uuid references as an INTEGER.
        // enable_smart_soc defaults to 0, while battery_capacity and battery_type must always be
        // supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS `voltmeters` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `enable_notification` INTEGER NOT NULL DEFAULT 1, `battery_capacity` INTEGER NOT NULL, `battery_type` INTEGER NOT NULL, `enable_smart_soc` INTEGER NOT NULL DEFAULT 0, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeters_device_uuid` ON `voltmeters` (`device_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeters_workspace_profile_uuid` ON `voltmeters` (`workspace_profile_uuid`)");
        // These rows hang off voltmeters rather than physical_devices; deleting a device reaches
        // them through the voltmeter cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `voltmeter_energy_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voltmeter_uuid` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `voltage` INTEGER NOT NULL, FOREIGN KEY(`voltmeter_uuid`) REFERENCES `voltmeters`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_voltmeter_energy_stats_voltmeter_uuid` ON `voltmeter_energy_stats` (`voltmeter_uuid`)");
        // hub_id here is an INTEGER pointing at hub_devices.id. It is a different column from
        // hub_devices.hub_id, which is TEXT and has no constraint. Deleting a hub_devices row
        // removes its multiplexed devices.
        db.execSQL("CREATE TABLE IF NOT EXISTS `multiplexed_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `local_id` TEXT, `remote_id` TEXT, `name` TEXT, `is_silenced` INTEGER NOT NULL DEFAULT 0, `hub_id` INTEGER NOT NULL, FOREIGN KEY(`hub_id`) REFERENCES `hub_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Unique over (remote_id, local_id). Both columns are nullable, and SQLite treats NULLs in
        // a unique index as distinct: two rows with remote_id NULL and the same local_id do not
        // collide, while two rows with remote_id 'r' and local_id 'l' do.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_multiplexed_devices_remote_id_local_id` ON `multiplexed_devices` (`remote_id`, `local_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_multiplexed_devices_type_remote_id` ON `multiplexed_devices` (`type`, `remote_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_multiplexed_devices_type_local_id` ON `multiplexed_devices` (`type`, `local_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_multiplexed_devices_hub_id` ON `multiplexed_devices` (`hub_id`)");
        // Created after multiplexed_devices, whose foreign key already names it. Each hub_devices
        // row belongs to a physical device through device_id and is removed with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hub_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `hub_id` TEXT, FOREIGN KEY(`device_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_hub_devices_device_id` ON `hub_devices` (`device_id`)");
        // workspace_profiles is the parent of workspace_profile_uuid in seven tables: batteries,
        // groups, peldevik_controllers, peldevik_groups, smart_switcher_controllers, voltmeters and
        // zalrevel_pirs. Deleting a profile keeps those rows and sets the column to NULL. card_size
        // stores 3 when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `workspace_profiles` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `card_size` INTEGER NOT NULL DEFAULT 3)");
        // is_screen_on is NOT NULL with no default, so every insert has to supply it. The key is
        // an INTEGER AUTOINCREMENT uuid, as in voltmeters.
        db.execSQL("CREATE TABLE IF NOT EXISTS `zalrevel_pirs` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_uuid` INTEGER NOT NULL, `friendly_name` TEXT, `is_screen_on` INTEGER NOT NULL, `workspace_profile_uuid` INTEGER DEFAULT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`workspace_profile_uuid`) REFERENCES `workspace_profiles`(`uuid`) ON UPDATE CASCADE ON DELETE SET NULL )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_zalrevel_pirs_device_uuid` ON `zalrevel_pirs` (`device_uuid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_zalrevel_pirs_workspace_profile_uuid` ON `zalrevel_pirs` (`workspace_profile_uuid`)");
        // References remote_devices.id, not physical_devices. The device_id index is not unique,
        // so one remote device may own many realtime_data rows, unlike remote_device_data below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `realtime_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `sent_as_partial` INTEGER NOT NULL, FOREIGN KEY(`device_id`) REFERENCES `remote_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_realtime_data_device_id` ON `realtime_data` (`device_id`)");
        // Only data_id is indexed here. With no unique (data_id, parameter_id) index, the same
        // parameter_id may appear more than once under one realtime_data row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `realtime_parameters` (`unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parameter_id` INTEGER NOT NULL, `data_id` INTEGER NOT NULL, `value_type` INTEGER NOT NULL, `value` TEXT, FOREIGN KEY(`data_id`) REFERENCES `realtime_data`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_realtime_parameters_data_id` ON `realtime_parameters` (`data_id`)");
        // remote_id is nullable and indexed without uniqueness. Because of the three 0 defaults, a
        // row inserted with only physical_id starts with flags 0 and both polling timestamps 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER, `physical_id` INTEGER NOT NULL, `flags` INTEGER NOT NULL DEFAULT 0, `last_polling_attempt_timestamp` INTEGER NOT NULL DEFAULT 0, `last_polling_successful_timestamp` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`physical_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_remote_devices_remote_id` ON `remote_devices` (`remote_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_remote_devices_physical_id` ON `remote_devices` (`physical_id`)");
        // Same parent as realtime_data, but the unique index created next limits this table to one
        // row per remote device.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_device_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, FOREIGN KEY(`device_id`) REFERENCES `remote_devices`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_remote_device_data_device_id` ON `remote_device_data` (`device_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_device_data_parameters` (`unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parameter_id` INTEGER NOT NULL, `data_id` INTEGER NOT NULL, `value_type` INTEGER NOT NULL, `value` TEXT, FOREIGN KEY(`data_id`) REFERENCES `remote_device_data`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_remote_device_data_parameters_data_id` ON `remote_device_data_parameters` (`data_id`)");
        // Here each parameter_id can appear only once per data row. Both indexes on this table are
        // also listed in onValidateSchema(), so a change to either one here needs the same change
        // there.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_remote_device_data_parameters_data_id_parameter_id` ON `remote_device_data_parameters` (`data_id`, `parameter_id`)");
        // logical_id is NOT NULL while logical_type may be NULL; physical_id ties each row to a
        // physical device and cascades with it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `available_physical_devices` (`unique_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logical_type` INTEGER, `logical_id` TEXT NOT NULL, `physical_id` INTEGER NOT NULL, FOREIGN KEY(`physical_id`) REFERENCES `physical_devices`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Unique on (logical_type, physical_id, logical_id). A NULL logical_type never counts as a
        // duplicate, so two rows (NULL, 5, 'x') may coexist, while two rows (1, 5, 'x') may not.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_available_physical_devices_logical_type_physical_id_logical_id` ON `available_physical_devices` (`logical_type`, `physical_id`, `logical_id`)");
        // Puts logical_type directly before logical_id, the order a lookup by those two columns
        // can use, whereas the unique index above has physical_id between them.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_available_physical_devices_logical_type_logical_id` ON `available_physical_devices` (`logical_type`, `logical_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_available_physical_devices_physical_id` ON `available_physical_devices` (`physical_id`)");
        // peldevik_id is nullable. A row whose peldevik_id is NULL satisfies the foreign key without
        // any parent, and no controller delete ever cascades to it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peldevik_amperage_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `peldevik_id` TEXT, `timestamp` INTEGER NOT NULL, `amperage` INTEGER NOT NULL, FOREIGN KEY(`peldevik_id`) REFERENCES `peldevik_controllers`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_peldevik_amperage_stats_peldevik_id` ON `peldevik_amperage_stats` (`peldevik_id`)");
        // room_master_table is written without backquotes and appears in none of the other lists:
        // not in the invalidation list, not in the DROP statements of dropAllTables() and not among
        // the checks in onValidateSchema().
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table keeps exactly one row, id 42, and INSERT OR REPLACE overwrites that
        // row on every run of createAllTables(). This hash text must stay identical to the first hash string
        // passed with the delegate, or the stored value and the expected value diverge.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7b96ee6bde3ba62ab62039e833426d43')");
      }

      // Removes every table of the schema and then tells each callback that a destructive
      // migration took place. room_master_table is not dropped here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops follow the same order as createAllTables(); with IF EXISTS each statement does
        // nothing when its table is absent, so a file with only some of the tables can still be
        // cleared.
        db.execSQL("DROP TABLE IF EXISTS `physical_devices`");
        db.execSQL("DROP TABLE IF EXISTS `batteries`");
        db.execSQL("DROP TABLE IF EXISTS `groups`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_controllers`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_groups`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_controller_settings`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_boost_settings`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_controller_profiles`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_energy_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_energy_stats`");
        db.execSQL("DROP TABLE IF EXISTS `smart_switcher_controllers`");
        db.execSQL("DROP TABLE IF EXISTS `smart_switchers`");
        db.execSQL("DROP TABLE IF EXISTS `voltmeters`");
        db.execSQL("DROP TABLE IF EXISTS `voltmeter_energy_stats`");
        db.execSQL("DROP TABLE IF EXISTS `multiplexed_devices`");
        db.execSQL("DROP TABLE IF EXISTS `hub_devices`");
        db.execSQL("DROP TABLE IF EXISTS `workspace_profiles`");
        db.execSQL("DROP TABLE IF EXISTS `zalrevel_pirs`");
        db.execSQL("DROP TABLE IF EXISTS `realtime_data`");
        db.execSQL("DROP TABLE IF EXISTS `realtime_parameters`");
        db.execSQL("DROP TABLE IF EXISTS `remote_devices`");
        db.execSQL("DROP TABLE IF EXISTS `remote_device_data`");
        db.execSQL("DROP TABLE IF EXISTS `remote_device_data_parameters`");
        db.execSQL("DROP TABLE IF EXISTS `available_physical_devices`");
        db.execSQL("DROP TABLE IF EXISTS `peldevik_amperage_stats`");
        // mCallbacks is the list of callbacks registered on the database; it can be null when none
        // were added, and then nobody is notified.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          // _size is read once before the loop, so the number of callbacks notified is fixed when
          // the loop starts; each one is told only after all 25 DROP statements have run.
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Forwards the creation event to each registered callback; the tables themselves are made in
      // createAllTables().
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs each time the helper opens a connection, after any creation or upgrade of the file.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in the RoomDatabase field, so later work through this
        // database uses it.
        AppDatabase_Impl.this.mDatabase = db;
        // By default SQLite enforces foreign keys per connection and starts with them off. Without
        // this line none of the CASCADE or SET NULL rules in createAllTables() would act and
        // orphan rows could be written. It runs before the callbacks below, so their onOpen
        // already sees enforcement on.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection for the 25 tables named in
        // createInvalidationTracker().
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Nothing is prepared before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      // Runs after migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Drops Room's FTS content-sync triggers; none of the tables created in createAllTables()
        // is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks each table against its expected shape, in the same order as createAllTables(). The first mismatch
      // returns false, with a message naming the table, the entity class text, the expected shape
      // and the found shape. Tables after that one are not checked in that run. Only when all 25
      // tables match does it return true, with no message.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected shape of physical_devices. The map capacity, 5 here, equals the number of
        // columns put into it; capacities in this method only size the collections and take no
        // part in the comparison.
        final HashMap<String, TableInfo.Column> _columnsPhysicalDevices = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // for non-key columns), default text and a last argument that is 1 for every column here.
        // Example: uuid is INTEGER, NOT NULL, first primary-key column, no default.
        _columnsPhysicalDevices.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsPhysicalDevices.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsPhysicalDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPhysicalDevices.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        // flags is NOT NULL with default text "0", matching DEFAULT 0 in createAllTables(); it is
        // the only column of physical_devices with a default.
        _columnsPhysicalDevices.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, "0", 1));
        // physical_devices references no other table, so its expected foreign-key set is empty; a
        // table on disk with any foreign key would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhysicalDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhysicalDevices = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag, columns and sort orders. Every index in this
        // schema is ascending, and the unique flag is true only where createAllTables() says CREATE
        // UNIQUE INDEX.
        _indicesPhysicalDevices.add(new TableInfo.Index("index_physical_devices_address", false, Arrays.asList("address"), Arrays.asList("ASC")));
        // Bundles name, columns, foreign keys and indexes into the expected description of the
        // table.
        final TableInfo _infoPhysicalDevices = new TableInfo("physical_devices", _columnsPhysicalDevices, _foreignKeysPhysicalDevices, _indicesPhysicalDevices);
        final TableInfo _existingPhysicalDevices = TableInfo.read(db, "physical_devices");
        if (! _infoPhysicalDevices.equals(_existingPhysicalDevices)) {
          // The class name in parentheses only labels the message; it is not compared with
          // anything.
          return new RoomOpenHelper.ValidationResult(false, "physical_devices(com.gallarex.btbattery.dao.physical.PhysicalDeviceEntity).\n"
                  + " Expected:\n" + _infoPhysicalDevices + "\n"
                  + " Found:\n" + _existingPhysicalDevices);
        }
        // Six columns with three defaults: group_id and workspace_profile_uuid carry "NULL", and
        // enable_status_notification carries "1".
        final HashMap<String, TableInfo.Column> _columnsBatteries = new HashMap<String, TableInfo.Column>(6);
        _columnsBatteries.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsBatteries.put("device_uuid", new TableInfo.Column("device_uuid", "INTEGER", true, 0, null, 1));
        _columnsBatteries.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        // The string "NULL" stands for a column declared DEFAULT NULL. A plain null means the
        // column has no DEFAULT clause at all, as for friendly_name above. Switching between the
        // two forms in createAllTables() without matching it here puts the two out of step.
        _columnsBatteries.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, "NULL", 1));
        _columnsBatteries.put("enable_status_notification", new TableInfo.Column("enable_status_notification", "INTEGER", true, 0, "1", 1));
        _columnsBatteries.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteries = new HashSet<TableInfo.ForeignKey>(3);
        // ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child columns
        // and parent columns. Example: this entry reads as device_uuid to physical_devices.uuid,
        // CASCADE on delete and CASCADE on update.
        _foreignKeysBatteries.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        // Here the delete action is "SET NULL" and the update action "CASCADE", matching the
        // groups clause in createAllTables(); swapping the two strings would describe a different
        // key and fail against the file.
        _foreignKeysBatteries.add(new TableInfo.ForeignKey("groups", "SET NULL", "CASCADE", Arrays.asList("group_id"), Arrays.asList("uuid")));
        _foreignKeysBatteries.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesBatteries = new HashSet<TableInfo.Index>(3);
        _indicesBatteries.add(new TableInfo.Index("index_batteries_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        _indicesBatteries.add(new TableInfo.Index("index_batteries_device_uuid", false, Arrays.asList("device_uuid"), Arrays.asList("ASC")));
        _indicesBatteries.add(new TableInfo.Index("index_batteries_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoBatteries = new TableInfo("batteries", _columnsBatteries, _foreignKeysBatteries, _indicesBatteries);
        final TableInfo _existingBatteries = TableInfo.read(db, "batteries");
        if (! _infoBatteries.equals(_existingBatteries)) {
          return new RoomOpenHelper.ValidationResult(false, "batteries(com.gallarex.btbattery.dao.battery.BatteryEntity).\n"
                  + " Expected:\n" + _infoBatteries + "\n"
                  + " Found:\n" + _existingBatteries);
        }
        final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(5);
        _columnsGroups.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsGroups.put("enable_status_notification", new TableInfo.Column("enable_status_notification", "INTEGER", true, 0, "1", 1));
        // Default text "1" pairs with DEFAULT 1 in the CREATE statement for groups; a different
        // number in either place makes the groups check fail.
        _columnsGroups.put("circuit_connection_type", new TableInfo.Column("circuit_connection_type", "INTEGER", true, 0, "1", 1));
        _columnsGroups.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGroups.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(1);
        _indicesGroups.add(new TableInfo.Index("index_groups_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final TableInfo _existingGroups = TableInfo.read(db, "groups");
        if (! _infoGroups.equals(_existingGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "groups(com.gallarex.btbattery.dao.battery.FenviVioEntity).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        // Six columns, three foreign keys and three indexes. device_id appears as a plain NOT NULL
        // INTEGER that belongs to no key or index.
        final HashMap<String, TableInfo.Column> _columnsPeldevikControllers = new HashMap<String, TableInfo.Column>(6);
        _columnsPeldevikControllers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPeldevikControllers.put("peldevik_device_uuid", new TableInfo.Column("peldevik_device_uuid", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllers.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllers.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        _columnsPeldevikControllers.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, "NULL", 1));
        _columnsPeldevikControllers.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikControllers = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysPeldevikControllers.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("peldevik_device_uuid"), Arrays.asList("uuid")));
        _foreignKeysPeldevikControllers.add(new TableInfo.ForeignKey("peldevik_groups", "SET NULL", "CASCADE", Arrays.asList("group_id"), Arrays.asList("uuid")));
        _foreignKeysPeldevikControllers.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikControllers = new HashSet<TableInfo.Index>(3);
        _indicesPeldevikControllers.add(new TableInfo.Index("index_peldevik_controllers_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        _indicesPeldevikControllers.add(new TableInfo.Index("index_peldevik_controllers_peldevik_device_uuid", false, Arrays.asList("peldevik_device_uuid"), Arrays.asList("ASC")));
        _indicesPeldevikControllers.add(new TableInfo.Index("index_peldevik_controllers_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikControllers = new TableInfo("peldevik_controllers", _columnsPeldevikControllers, _foreignKeysPeldevikControllers, _indicesPeldevikControllers);
        final TableInfo _existingPeldevikControllers = TableInfo.read(db, "peldevik_controllers");
        if (! _infoPeldevikControllers.equals(_existingPeldevikControllers)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_controllers(com.gallarex.btbattery.dao.peldevik.PeldevikControllerEntity).\n"
                  + " Expected:\n" + _infoPeldevikControllers + "\n"
                  + " Found:\n" + _existingPeldevikControllers);
        }
        final HashMap<String, TableInfo.Column> _columnsPeldevikGroups = new HashMap<String, TableInfo.Column>(3);
        _columnsPeldevikGroups.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPeldevikGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPeldevikGroups.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikGroups = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPeldevikGroups.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikGroups = new HashSet<TableInfo.Index>(1);
        _indicesPeldevikGroups.add(new TableInfo.Index("index_peldevik_groups_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikGroups = new TableInfo("peldevik_groups", _columnsPeldevikGroups, _foreignKeysPeldevikGroups, _indicesPeldevikGroups);
        final TableInfo _existingPeldevikGroups = TableInfo.read(db, "peldevik_groups");
        if (! _infoPeldevikGroups.equals(_existingPeldevikGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_groups(com.gallarex.btbattery.dao.peldevik.PeldevikGroupEntity).\n"
                  + " Expected:\n" + _infoPeldevikGroups + "\n"
                  + " Found:\n" + _existingPeldevikGroups);
        }
        // Twelve columns, and system_voltage_multiplier is the only one with a default; every
        // other value column is expected NOT NULL without a default.
        final HashMap<String, TableInfo.Column> _columnsPeldevikControllerSettings = new HashMap<String, TableInfo.Column>(12);
        _columnsPeldevikControllerSettings.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPeldevikControllerSettings.put("controller_uuid", new TableInfo.Column("controller_uuid", "TEXT", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("cutoff_voltage", new TableInfo.Column("cutoff_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("restore_voltage", new TableInfo.Column("restore_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("load_port_control_type", new TableInfo.Column("load_port_control_type", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("timer_on", new TableInfo.Column("timer_on", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("timer_off", new TableInfo.Column("timer_off", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("last_time_sync_timestamp", new TableInfo.Column("last_time_sync_timestamp", "INTEGER", true, 0, null, 1));
        // Nullable with a plain null default, matching a CREATE clause that has no DEFAULT at all,
        // unlike the workspace_profile_uuid columns elsewhere that use "NULL".
        _columnsPeldevikControllerSettings.put("configuration_profile_uuid", new TableInfo.Column("configuration_profile_uuid", "TEXT", false, 0, null, 1));
        _columnsPeldevikControllerSettings.put("system_voltage_type", new TableInfo.Column("system_voltage_type", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerSettings.put("system_voltage_multiplier", new TableInfo.Column("system_voltage_multiplier", "INTEGER", true, 0, "0", 1));
        _columnsPeldevikControllerSettings.put("battery_total_capacity", new TableInfo.Column("battery_total_capacity", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikControllerSettings = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPeldevikControllerSettings.add(new TableInfo.ForeignKey("peldevik_controllers", "CASCADE", "CASCADE", Arrays.asList("controller_uuid"), Arrays.asList("uuid")));
        _foreignKeysPeldevikControllerSettings.add(new TableInfo.ForeignKey("peldevik_controller_profiles", "SET NULL", "CASCADE", Arrays.asList("configuration_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikControllerSettings = new HashSet<TableInfo.Index>(2);
        _indicesPeldevikControllerSettings.add(new TableInfo.Index("index_peldevik_controller_settings_controller_uuid", false, Arrays.asList("controller_uuid"), Arrays.asList("ASC")));
        _indicesPeldevikControllerSettings.add(new TableInfo.Index("index_peldevik_controller_settings_configuration_profile_uuid", false, Arrays.asList("configuration_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikControllerSettings = new TableInfo("peldevik_controller_settings", _columnsPeldevikControllerSettings, _foreignKeysPeldevikControllerSettings, _indicesPeldevikControllerSettings);
        final TableInfo _existingPeldevikControllerSettings = TableInfo.read(db, "peldevik_controller_settings");
        if (! _infoPeldevikControllerSettings.equals(_existingPeldevikControllerSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_controller_settings(com.gallarex.btbattery.dao.peldevik.PeldevikControllerSettingsEntity).\n"
                  + " Expected:\n" + _infoPeldevikControllerSettings + "\n"
                  + " Found:\n" + _existingPeldevikControllerSettings);
        }
        // Ten columns. The two foreign keys and two indexes repeat those of
        // peldevik_controller_settings under this table's own index names.
        final HashMap<String, TableInfo.Column> _columnsPeldevikBoostSettings = new HashMap<String, TableInfo.Column>(10);
        _columnsPeldevikBoostSettings.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPeldevikBoostSettings.put("controller_uuid", new TableInfo.Column("controller_uuid", "TEXT", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("configuration_profile_uuid", new TableInfo.Column("configuration_profile_uuid", "TEXT", false, 0, null, 1));
        _columnsPeldevikBoostSettings.put("system_voltage_type", new TableInfo.Column("system_voltage_type", "INTEGER", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("system_voltage_multiplier", new TableInfo.Column("system_voltage_multiplier", "INTEGER", true, 0, "0", 1));
        _columnsPeldevikBoostSettings.put("controller_type", new TableInfo.Column("controller_type", "INTEGER", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("alarm_voltage", new TableInfo.Column("alarm_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("light_control_delay", new TableInfo.Column("light_control_delay", "INTEGER", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("light_control_voltage", new TableInfo.Column("light_control_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikBoostSettings.put("load_working_mode", new TableInfo.Column("load_working_mode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikBoostSettings = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPeldevikBoostSettings.add(new TableInfo.ForeignKey("peldevik_controllers", "CASCADE", "CASCADE", Arrays.asList("controller_uuid"), Arrays.asList("uuid")));
        _foreignKeysPeldevikBoostSettings.add(new TableInfo.ForeignKey("peldevik_controller_profiles", "SET NULL", "CASCADE", Arrays.asList("configuration_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikBoostSettings = new HashSet<TableInfo.Index>(2);
        _indicesPeldevikBoostSettings.add(new TableInfo.Index("index_peldevik_boost_settings_controller_uuid", false, Arrays.asList("controller_uuid"), Arrays.asList("ASC")));
        _indicesPeldevikBoostSettings.add(new TableInfo.Index("index_peldevik_boost_settings_configuration_profile_uuid", false, Arrays.asList("configuration_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikBoostSettings = new TableInfo("peldevik_boost_settings", _columnsPeldevikBoostSettings, _foreignKeysPeldevikBoostSettings, _indicesPeldevikBoostSettings);
        final TableInfo _existingPeldevikBoostSettings = TableInfo.read(db, "peldevik_boost_settings");
        if (! _infoPeldevikBoostSettings.equals(_existingPeldevikBoostSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_boost_settings(com.gallarex.btbattery.dao.peldevik.PeldevikBoostSettingsEntity).\n"
                  + " Expected:\n" + _infoPeldevikBoostSettings + "\n"
                  + " Found:\n" + _existingPeldevikBoostSettings);
        }
        // Twenty columns. Three nullable columns, two INTEGER and one REAL, carry the default text
        // "NULL", and the two equalizing interval columns carry "0".
        final HashMap<String, TableInfo.Column> _columnsPeldevikControllerProfiles = new HashMap<String, TableInfo.Column>(20);
        _columnsPeldevikControllerProfiles.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPeldevikControllerProfiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("charge_compensation_inclination_voltage", new TableInfo.Column("charge_compensation_inclination_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("max_limit_charge_compensation_voltage", new TableInfo.Column("max_limit_charge_compensation_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("min_limit_charge_compensation_voltage", new TableInfo.Column("min_limit_charge_compensation_voltage", "INTEGER", true, 0, null, 1));
        // Declared REAL with the default text "NULL", which matches DEFAULT NULL in createAllTables().
        _columnsPeldevikControllerProfiles.put("li_min_temp_charge_cutoff_voltage", new TableInfo.Column("li_min_temp_charge_cutoff_voltage", "REAL", false, 0, "NULL", 1));
        _columnsPeldevikControllerProfiles.put("over_voltage_cutoff", new TableInfo.Column("over_voltage_cutoff", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("over_voltage_cutoff_charge_restart_voltage", new TableInfo.Column("over_voltage_cutoff_charge_restart_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("under_volt_warning_indicator_reset", new TableInfo.Column("under_volt_warning_indicator_reset", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("under_volt_warning_indicator_on", new TableInfo.Column("under_volt_warning_indicator_on", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("low_voltage_reconnect", new TableInfo.Column("low_voltage_reconnect", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("low_voltage_disconnect", new TableInfo.Column("low_voltage_disconnect", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("equalize_desulphation_voltage", new TableInfo.Column("equalize_desulphation_voltage", "INTEGER", false, 0, "NULL", 1));
        _columnsPeldevikControllerProfiles.put("boost_charge_voltage", new TableInfo.Column("boost_charge_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("float_charge_voltage", new TableInfo.Column("float_charge_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("boost_charge_restart_voltage", new TableInfo.Column("boost_charge_restart_voltage", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("equalize_duration", new TableInfo.Column("equalize_duration", "INTEGER", false, 0, "NULL", 1));
        _columnsPeldevikControllerProfiles.put("boost_duration_time", new TableInfo.Column("boost_duration_time", "INTEGER", true, 0, null, 1));
        _columnsPeldevikControllerProfiles.put("slim_equalizing_charge_interval", new TableInfo.Column("slim_equalizing_charge_interval", "INTEGER", true, 0, "0", 1));
        _columnsPeldevikControllerProfiles.put("boost_equalizing_charge_interval", new TableInfo.Column("boost_equalizing_charge_interval", "INTEGER", true, 0, "0", 1));
        // Both sets are empty, so a peldevik_controller_profiles table on disk with any foreign
        // key or index would not match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikControllerProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeldevikControllerProfiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeldevikControllerProfiles = new TableInfo("peldevik_controller_profiles", _columnsPeldevikControllerProfiles, _foreignKeysPeldevikControllerProfiles, _indicesPeldevikControllerProfiles);
        final TableInfo _existingPeldevikControllerProfiles = TableInfo.read(db, "peldevik_controller_profiles");
        if (! _infoPeldevikControllerProfiles.equals(_existingPeldevikControllerProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_controller_profiles(com.gallarex.btbattery.dao.peldevik.PeldevikControllerProfileEntity).\n"
                  + " Expected:\n" + _infoPeldevikControllerProfiles + "\n"
                  + " Found:\n" + _existingPeldevikControllerProfiles);
        }
        // Five columns, all NOT NULL and none with a default; id is the only primary-key column.
        final HashMap<String, TableInfo.Column> _columnsPeldevikEnergySnapshots = new HashMap<String, TableInfo.Column>(5);
        _columnsPeldevikEnergySnapshots.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPeldevikEnergySnapshots.put("controller_uuid", new TableInfo.Column("controller_uuid", "TEXT", true, 0, null, 1));
        _columnsPeldevikEnergySnapshots.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPeldevikEnergySnapshots.put("consumed_energy", new TableInfo.Column("consumed_energy", "INTEGER", true, 0, null, 1));
        _columnsPeldevikEnergySnapshots.put("generated_energy", new TableInfo.Column("generated_energy", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikEnergySnapshots = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPeldevikEnergySnapshots.add(new TableInfo.ForeignKey("peldevik_controllers", "CASCADE", "CASCADE", Arrays.asList("controller_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikEnergySnapshots = new HashSet<TableInfo.Index>(1);
        // true here mirrors CREATE UNIQUE INDEX on controller_uuid in createAllTables().
        _indicesPeldevikEnergySnapshots.add(new TableInfo.Index("index_peldevik_energy_snapshots_controller_uuid", true, Arrays.asList("controller_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikEnergySnapshots = new TableInfo("peldevik_energy_snapshots", _columnsPeldevikEnergySnapshots, _foreignKeysPeldevikEnergySnapshots, _indicesPeldevikEnergySnapshots);
        final TableInfo _existingPeldevikEnergySnapshots = TableInfo.read(db, "peldevik_energy_snapshots");
        if (! _infoPeldevikEnergySnapshots.equals(_existingPeldevikEnergySnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_energy_snapshots(com.gallarex.btbattery.dao.peldevik.PeldevikEnergySnapshotEntity).\n"
                  + " Expected:\n" + _infoPeldevikEnergySnapshots + "\n"
                  + " Found:\n" + _existingPeldevikEnergySnapshots);
        }
        // Same parent link as the snapshots table, but the controller_uuid index below has unique
        // set to false, so a file holding many rows per controller still matches.
        final HashMap<String, TableInfo.Column> _columnsPeldevikEnergyStats = new HashMap<String, TableInfo.Column>(6);
        _columnsPeldevikEnergyStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPeldevikEnergyStats.put("controller_uuid", new TableInfo.Column("controller_uuid", "TEXT", true, 0, null, 1));
        _columnsPeldevikEnergyStats.put("begin_timestamp", new TableInfo.Column("begin_timestamp", "INTEGER", true, 0, null, 1));
        _columnsPeldevikEnergyStats.put("end_timestamp", new TableInfo.Column("end_timestamp", "INTEGER", true, 0, null, 1));
        _columnsPeldevikEnergyStats.put("consumed_energy", new TableInfo.Column("consumed_energy", "INTEGER", true, 0, null, 1));
        _columnsPeldevikEnergyStats.put("generated_energy", new TableInfo.Column("generated_energy", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikEnergyStats = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPeldevikEnergyStats.add(new TableInfo.ForeignKey("peldevik_controllers", "CASCADE", "CASCADE", Arrays.asList("controller_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikEnergyStats = new HashSet<TableInfo.Index>(1);
        _indicesPeldevikEnergyStats.add(new TableInfo.Index("index_peldevik_energy_stats_controller_uuid", false, Arrays.asList("controller_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikEnergyStats = new TableInfo("peldevik_energy_stats", _columnsPeldevikEnergyStats, _foreignKeysPeldevikEnergyStats, _indicesPeldevikEnergyStats);
        final TableInfo _existingPeldevikEnergyStats = TableInfo.read(db, "peldevik_energy_stats");
        if (! _infoPeldevikEnergyStats.equals(_existingPeldevikEnergyStats)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_energy_stats(com.gallarex.btbattery.dao.peldevik.PeldevikEnergyStatisticEntity).\n"
                  + " Expected:\n" + _infoPeldevikEnergyStats + "\n"
                  + " Found:\n" + _existingPeldevikEnergyStats);
        }
        // Seven columns: enable_notification defaults to "1", confirm_triggering to "0", and
        // workspace_profile_uuid to "NULL".
        final HashMap<String, TableInfo.Column> _columnsSmartSwitcherControllers = new HashMap<String, TableInfo.Column>(7);
        _columnsSmartSwitcherControllers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsSmartSwitcherControllers.put("device_uuid", new TableInfo.Column("device_uuid", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitcherControllers.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        _columnsSmartSwitcherControllers.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        _columnsSmartSwitcherControllers.put("enable_notification", new TableInfo.Column("enable_notification", "INTEGER", true, 0, "1", 1));
        _columnsSmartSwitcherControllers.put("confirm_triggering", new TableInfo.Column("confirm_triggering", "INTEGER", true, 0, "0", 1));
        _columnsSmartSwitcherControllers.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartSwitcherControllers = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysSmartSwitcherControllers.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        _foreignKeysSmartSwitcherControllers.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesSmartSwitcherControllers = new HashSet<TableInfo.Index>(2);
        _indicesSmartSwitcherControllers.add(new TableInfo.Index("index_smart_switcher_controllers_device_uuid", false, Arrays.asList("device_uuid"), Arrays.asList("ASC")));
        _indicesSmartSwitcherControllers.add(new TableInfo.Index("index_smart_switcher_controllers_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoSmartSwitcherControllers = new TableInfo("smart_switcher_controllers", _columnsSmartSwitcherControllers, _foreignKeysSmartSwitcherControllers, _indicesSmartSwitcherControllers);
        final TableInfo _existingSmartSwitcherControllers = TableInfo.read(db, "smart_switcher_controllers");
        if (! _infoSmartSwitcherControllers.equals(_existingSmartSwitcherControllers)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_switcher_controllers(com.gallarex.btbattery.dao.switcher.SwitcherControllerEntity).\n"
                  + " Expected:\n" + _infoSmartSwitcherControllers + "\n"
                  + " Found:\n" + _existingSmartSwitcherControllers);
        }
        // enable carries default "0"; apart from friendly_name, the other value columns are NOT
        // NULL with no default.
        final HashMap<String, TableInfo.Column> _columnsSmartSwitchers = new HashMap<String, TableInfo.Column>(10);
        _columnsSmartSwitchers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsSmartSwitchers.put("controller_uuid", new TableInfo.Column("controller_uuid", "TEXT", true, 0, null, 1));
        _columnsSmartSwitchers.put("switcher_index", new TableInfo.Column("switcher_index", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitchers.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, "0", 1));
        _columnsSmartSwitchers.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        _columnsSmartSwitchers.put("icon_type", new TableInfo.Column("icon_type", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitchers.put("action_1_type", new TableInfo.Column("action_1_type", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitchers.put("action_1_time", new TableInfo.Column("action_1_time", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitchers.put("action_2_type", new TableInfo.Column("action_2_type", "INTEGER", true, 0, null, 1));
        _columnsSmartSwitchers.put("action_2_time", new TableInfo.Column("action_2_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartSwitchers = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSmartSwitchers.add(new TableInfo.ForeignKey("smart_switcher_controllers", "CASCADE", "CASCADE", Arrays.asList("controller_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesSmartSwitchers = new HashSet<TableInfo.Index>(1);
        _indicesSmartSwitchers.add(new TableInfo.Index("index_smart_switchers_controller_uuid", false, Arrays.asList("controller_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoSmartSwitchers = new TableInfo("smart_switchers", _columnsSmartSwitchers, _foreignKeysSmartSwitchers, _indicesSmartSwitchers);
        final TableInfo _existingSmartSwitchers = TableInfo.read(db, "smart_switchers");
        if (! _infoSmartSwitchers.equals(_existingSmartSwitchers)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_switchers(com.gallarex.btbattery.dao.switcher.SwitcherEntity).\n"
                  + " Expected:\n" + _infoSmartSwitchers + "\n"
                  + " Found:\n" + _existingSmartSwitchers);
        }
        // uuid here is an INTEGER key, not TEXT as in batteries and peldevik_controllers; a TEXT
        // key on disk would fail this check.
        final HashMap<String, TableInfo.Column> _columnsVoltmeters = new HashMap<String, TableInfo.Column>(8);
        _columnsVoltmeters.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsVoltmeters.put("device_uuid", new TableInfo.Column("device_uuid", "INTEGER", true, 0, null, 1));
        _columnsVoltmeters.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        _columnsVoltmeters.put("enable_notification", new TableInfo.Column("enable_notification", "INTEGER", true, 0, "1", 1));
        _columnsVoltmeters.put("battery_capacity", new TableInfo.Column("battery_capacity", "INTEGER", true, 0, null, 1));
        _columnsVoltmeters.put("battery_type", new TableInfo.Column("battery_type", "INTEGER", true, 0, null, 1));
        _columnsVoltmeters.put("enable_smart_soc", new TableInfo.Column("enable_smart_soc", "INTEGER", true, 0, "0", 1));
        _columnsVoltmeters.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltmeters = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysVoltmeters.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        _foreignKeysVoltmeters.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesVoltmeters = new HashSet<TableInfo.Index>(2);
        _indicesVoltmeters.add(new TableInfo.Index("index_voltmeters_device_uuid", false, Arrays.asList("device_uuid"), Arrays.asList("ASC")));
        _indicesVoltmeters.add(new TableInfo.Index("index_voltmeters_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoVoltmeters = new TableInfo("voltmeters", _columnsVoltmeters, _foreignKeysVoltmeters, _indicesVoltmeters);
        final TableInfo _existingVoltmeters = TableInfo.read(db, "voltmeters");
        if (! _infoVoltmeters.equals(_existingVoltmeters)) {
          return new RoomOpenHelper.ValidationResult(false, "voltmeters(com.gallarex.btbattery.dao.voltmeter.VoltmeterEntity).\n"
                  + " Expected:\n" + _infoVoltmeters + "\n"
                  + " Found:\n" + _existingVoltmeters);
        }
        // Four NOT NULL INTEGER columns, with one foreign key to voltmeters.uuid that cascades on
        // delete and update.
        final HashMap<String, TableInfo.Column> _columnsVoltmeterEnergyStats = new HashMap<String, TableInfo.Column>(4);
        _columnsVoltmeterEnergyStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVoltmeterEnergyStats.put("voltmeter_uuid", new TableInfo.Column("voltmeter_uuid", "INTEGER", true, 0, null, 1));
        _columnsVoltmeterEnergyStats.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsVoltmeterEnergyStats.put("voltage", new TableInfo.Column("voltage", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltmeterEnergyStats = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysVoltmeterEnergyStats.add(new TableInfo.ForeignKey("voltmeters", "CASCADE", "CASCADE", Arrays.asList("voltmeter_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesVoltmeterEnergyStats = new HashSet<TableInfo.Index>(1);
        _indicesVoltmeterEnergyStats.add(new TableInfo.Index("index_voltmeter_energy_stats_voltmeter_uuid", false, Arrays.asList("voltmeter_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoVoltmeterEnergyStats = new TableInfo("voltmeter_energy_stats", _columnsVoltmeterEnergyStats, _foreignKeysVoltmeterEnergyStats, _indicesVoltmeterEnergyStats);
        final TableInfo _existingVoltmeterEnergyStats = TableInfo.read(db, "voltmeter_energy_stats");
        if (! _infoVoltmeterEnergyStats.equals(_existingVoltmeterEnergyStats)) {
          return new RoomOpenHelper.ValidationResult(false, "voltmeter_energy_stats(com.gallarex.btbattery.dao.voltmeter.VoltmeterEnergyStatisticEntity).\n"
                  + " Expected:\n" + _infoVoltmeterEnergyStats + "\n"
                  + " Found:\n" + _existingVoltmeterEnergyStats);
        }
        // type, local_id, remote_id and name are nullable, is_silenced defaults to "0", and hub_id
        // is NOT NULL, so every row needs a hub.
        final HashMap<String, TableInfo.Column> _columnsMultiplexedDevices = new HashMap<String, TableInfo.Column>(7);
        _columnsMultiplexedDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMultiplexedDevices.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsMultiplexedDevices.put("local_id", new TableInfo.Column("local_id", "TEXT", false, 0, null, 1));
        _columnsMultiplexedDevices.put("remote_id", new TableInfo.Column("remote_id", "TEXT", false, 0, null, 1));
        _columnsMultiplexedDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsMultiplexedDevices.put("is_silenced", new TableInfo.Column("is_silenced", "INTEGER", true, 0, "0", 1));
        _columnsMultiplexedDevices.put("hub_id", new TableInfo.Column("hub_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMultiplexedDevices = new HashSet<TableInfo.ForeignKey>(1);
        // The parent column is id of hub_devices, not that table's hub_id column.
        _foreignKeysMultiplexedDevices.add(new TableInfo.ForeignKey("hub_devices", "CASCADE", "CASCADE", Arrays.asList("hub_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMultiplexedDevices = new HashSet<TableInfo.Index>(4);
        // Column order inside an index counts: remote_id comes first and local_id second, as in
        // createAllTables().
        _indicesMultiplexedDevices.add(new TableInfo.Index("index_multiplexed_devices_remote_id_local_id", true, Arrays.asList("remote_id", "local_id"), Arrays.asList("ASC", "ASC")));
        _indicesMultiplexedDevices.add(new TableInfo.Index("index_multiplexed_devices_type_remote_id", false, Arrays.asList("type", "remote_id"), Arrays.asList("ASC", "ASC")));
        _indicesMultiplexedDevices.add(new TableInfo.Index("index_multiplexed_devices_type_local_id", false, Arrays.asList("type", "local_id"), Arrays.asList("ASC", "ASC")));
        _indicesMultiplexedDevices.add(new TableInfo.Index("index_multiplexed_devices_hub_id", false, Arrays.asList("hub_id"), Arrays.asList("ASC")));
        final TableInfo _infoMultiplexedDevices = new TableInfo("multiplexed_devices", _columnsMultiplexedDevices, _foreignKeysMultiplexedDevices, _indicesMultiplexedDevices);
        final TableInfo _existingMultiplexedDevices = TableInfo.read(db, "multiplexed_devices");
        if (! _infoMultiplexedDevices.equals(_existingMultiplexedDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "multiplexed_devices(com.gallarex.btbattery.dao.multiplexer.MultiplexedDeviceEntity).\n"
                  + " Expected:\n" + _infoMultiplexedDevices + "\n"
                  + " Found:\n" + _existingMultiplexedDevices);
        }
        // Three columns, one foreign key from device_id to physical_devices.uuid, and one plain
        // index on device_id.
        final HashMap<String, TableInfo.Column> _columnsHubDevices = new HashMap<String, TableInfo.Column>(3);
        _columnsHubDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsHubDevices.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, 1));
        // hub_id here is TEXT and nullable, and is not part of any key or index.
        _columnsHubDevices.put("hub_id", new TableInfo.Column("hub_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHubDevices = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHubDevices.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("device_id"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesHubDevices = new HashSet<TableInfo.Index>(1);
        _indicesHubDevices.add(new TableInfo.Index("index_hub_devices_device_id", false, Arrays.asList("device_id"), Arrays.asList("ASC")));
        final TableInfo _infoHubDevices = new TableInfo("hub_devices", _columnsHubDevices, _foreignKeysHubDevices, _indicesHubDevices);
        final TableInfo _existingHubDevices = TableInfo.read(db, "hub_devices");
        if (! _infoHubDevices.equals(_existingHubDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "hub_devices(com.gallarex.btbattery.dao.multiplexer.HubEntity).\n"
                  + " Expected:\n" + _infoHubDevices + "\n"
                  + " Found:\n" + _existingHubDevices);
        }
        // name is NOT NULL, so an insert must supply it, and card_size carries default text "3";
        // neither foreign keys nor indexes are expected.
        final HashMap<String, TableInfo.Column> _columnsWorkspaceProfiles = new HashMap<String, TableInfo.Column>(3);
        _columnsWorkspaceProfiles.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsWorkspaceProfiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsWorkspaceProfiles.put("card_size", new TableInfo.Column("card_size", "INTEGER", true, 0, "3", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkspaceProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkspaceProfiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkspaceProfiles = new TableInfo("workspace_profiles", _columnsWorkspaceProfiles, _foreignKeysWorkspaceProfiles, _indicesWorkspaceProfiles);
        final TableInfo _existingWorkspaceProfiles = TableInfo.read(db, "workspace_profiles");
        if (! _infoWorkspaceProfiles.equals(_existingWorkspaceProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "workspace_profiles(com.gallarex.btbattery.dao.profile.WorkspaceProfileEntity).\n"
                  + " Expected:\n" + _infoWorkspaceProfiles + "\n"
                  + " Found:\n" + _existingWorkspaceProfiles);
        }
        // is_screen_on is expected NOT NULL with no default, and workspace_profile_uuid nullable
        // with "NULL".
        final HashMap<String, TableInfo.Column> _columnsZalrevelPirs = new HashMap<String, TableInfo.Column>(5);
        _columnsZalrevelPirs.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsZalrevelPirs.put("device_uuid", new TableInfo.Column("device_uuid", "INTEGER", true, 0, null, 1));
        _columnsZalrevelPirs.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0, null, 1));
        _columnsZalrevelPirs.put("is_screen_on", new TableInfo.Column("is_screen_on", "INTEGER", true, 0, null, 1));
        _columnsZalrevelPirs.put("workspace_profile_uuid", new TableInfo.Column("workspace_profile_uuid", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZalrevelPirs = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysZalrevelPirs.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        _foreignKeysZalrevelPirs.add(new TableInfo.ForeignKey("workspace_profiles", "SET NULL", "CASCADE", Arrays.asList("workspace_profile_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesZalrevelPirs = new HashSet<TableInfo.Index>(2);
        _indicesZalrevelPirs.add(new TableInfo.Index("index_zalrevel_pirs_device_uuid", false, Arrays.asList("device_uuid"), Arrays.asList("ASC")));
        _indicesZalrevelPirs.add(new TableInfo.Index("index_zalrevel_pirs_workspace_profile_uuid", false, Arrays.asList("workspace_profile_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoZalrevelPirs = new TableInfo("zalrevel_pirs", _columnsZalrevelPirs, _foreignKeysZalrevelPirs, _indicesZalrevelPirs);
        final TableInfo _existingZalrevelPirs = TableInfo.read(db, "zalrevel_pirs");
        if (! _infoZalrevelPirs.equals(_existingZalrevelPirs)) {
          return new RoomOpenHelper.ValidationResult(false, "zalrevel_pirs(com.gallarex.btbattery.dao.zalrevel_pir.ZalrevelPirEntity).\n"
                  + " Expected:\n" + _infoZalrevelPirs + "\n"
                  + " Found:\n" + _existingZalrevelPirs);
        }
        // sent_as_partial is a NOT NULL INTEGER with no default; the one index on device_id is not
        // unique.
        final HashMap<String, TableInfo.Column> _columnsRealtimeData = new HashMap<String, TableInfo.Column>(4);
        _columnsRealtimeData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRealtimeData.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, 1));
        _columnsRealtimeData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsRealtimeData.put("sent_as_partial", new TableInfo.Column("sent_as_partial", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealtimeData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRealtimeData.add(new TableInfo.ForeignKey("remote_devices", "CASCADE", "CASCADE", Arrays.asList("device_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRealtimeData = new HashSet<TableInfo.Index>(1);
        _indicesRealtimeData.add(new TableInfo.Index("index_realtime_data_device_id", false, Arrays.asList("device_id"), Arrays.asList("ASC")));
        final TableInfo _infoRealtimeData = new TableInfo("realtime_data", _columnsRealtimeData, _foreignKeysRealtimeData, _indicesRealtimeData);
        final TableInfo _existingRealtimeData = TableInfo.read(db, "realtime_data");
        if (! _infoRealtimeData.equals(_existingRealtimeData)) {
          return new RoomOpenHelper.ValidationResult(false, "realtime_data(com.gallarex.btbattery.dao.historical_data.HistoricalDataEntity).\n"
                  + " Expected:\n" + _infoRealtimeData + "\n"
                  + " Found:\n" + _existingRealtimeData);
        }
        // Only one index is expected, on data_id. Adding a unique (data_id, parameter_id) index
        // like the one on remote_device_data_parameters would make this check fail until the
        // expected set here changes too.
        final HashMap<String, TableInfo.Column> _columnsRealtimeParameters = new HashMap<String, TableInfo.Column>(5);
        _columnsRealtimeParameters.put("unique_id", new TableInfo.Column("unique_id", "INTEGER", true, 1, null, 1));
        _columnsRealtimeParameters.put("parameter_id", new TableInfo.Column("parameter_id", "INTEGER", true, 0, null, 1));
        _columnsRealtimeParameters.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 0, null, 1));
        _columnsRealtimeParameters.put("value_type", new TableInfo.Column("value_type", "INTEGER", true, 0, null, 1));
        _columnsRealtimeParameters.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealtimeParameters = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRealtimeParameters.add(new TableInfo.ForeignKey("realtime_data", "CASCADE", "CASCADE", Arrays.asList("data_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRealtimeParameters = new HashSet<TableInfo.Index>(1);
        _indicesRealtimeParameters.add(new TableInfo.Index("index_realtime_parameters_data_id", false, Arrays.asList("data_id"), Arrays.asList("ASC")));
        final TableInfo _infoRealtimeParameters = new TableInfo("realtime_parameters", _columnsRealtimeParameters, _foreignKeysRealtimeParameters, _indicesRealtimeParameters);
        final TableInfo _existingRealtimeParameters = TableInfo.read(db, "realtime_parameters");
        if (! _infoRealtimeParameters.equals(_existingRealtimeParameters)) {
          return new RoomOpenHelper.ValidationResult(false, "realtime_parameters(com.gallarex.btbattery.dao.historical_data.HistoricalDataParameterEntity).\n"
                  + " Expected:\n" + _infoRealtimeParameters + "\n"
                  + " Found:\n" + _existingRealtimeParameters);
        }
        // remote_id is the only nullable column; flags and both polling timestamps carry default
        // "0".
        final HashMap<String, TableInfo.Column> _columnsRemoteDevices = new HashMap<String, TableInfo.Column>(6);
        _columnsRemoteDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRemoteDevices.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", false, 0, null, 1));
        _columnsRemoteDevices.put("physical_id", new TableInfo.Column("physical_id", "INTEGER", true, 0, null, 1));
        _columnsRemoteDevices.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, "0", 1));
        _columnsRemoteDevices.put("last_polling_attempt_timestamp", new TableInfo.Column("last_polling_attempt_timestamp", "INTEGER", true, 0, "0", 1));
        _columnsRemoteDevices.put("last_polling_successful_timestamp", new TableInfo.Column("last_polling_successful_timestamp", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteDevices = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRemoteDevices.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("physical_id"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesRemoteDevices = new HashSet<TableInfo.Index>(2);
        _indicesRemoteDevices.add(new TableInfo.Index("index_remote_devices_remote_id", false, Arrays.asList("remote_id"), Arrays.asList("ASC")));
        _indicesRemoteDevices.add(new TableInfo.Index("index_remote_devices_physical_id", false, Arrays.asList("physical_id"), Arrays.asList("ASC")));
        final TableInfo _infoRemoteDevices = new TableInfo("remote_devices", _columnsRemoteDevices, _foreignKeysRemoteDevices, _indicesRemoteDevices);
        final TableInfo _existingRemoteDevices = TableInfo.read(db, "remote_devices");
        if (! _infoRemoteDevices.equals(_existingRemoteDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_devices(com.gallarex.btbattery.dao.remote_device.RemoteDeviceEntity).\n"
                  + " Expected:\n" + _infoRemoteDevices + "\n"
                  + " Found:\n" + _existingRemoteDevices);
        }
        // Three NOT NULL INTEGER columns; the single foreign key points at remote_devices.id.
        final HashMap<String, TableInfo.Column> _columnsRemoteDeviceData = new HashMap<String, TableInfo.Column>(3);
        _columnsRemoteDeviceData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRemoteDeviceData.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, 1));
        _columnsRemoteDeviceData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteDeviceData = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRemoteDeviceData.add(new TableInfo.ForeignKey("remote_devices", "CASCADE", "CASCADE", Arrays.asList("device_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRemoteDeviceData = new HashSet<TableInfo.Index>(1);
        // The unique flag mirrors the one-row-per-remote-device rule in createAllTables().
        _indicesRemoteDeviceData.add(new TableInfo.Index("index_remote_device_data_device_id", true, Arrays.asList("device_id"), Arrays.asList("ASC")));
        final TableInfo _infoRemoteDeviceData = new TableInfo("remote_device_data", _columnsRemoteDeviceData, _foreignKeysRemoteDeviceData, _indicesRemoteDeviceData);
        final TableInfo _existingRemoteDeviceData = TableInfo.read(db, "remote_device_data");
        if (! _infoRemoteDeviceData.equals(_existingRemoteDeviceData)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_device_data(com.gallarex.btbattery.dao.remote_device.RemoteDeviceDataEntity).\n"
                  + " Expected:\n" + _infoRemoteDeviceData + "\n"
                  + " Found:\n" + _existingRemoteDeviceData);
        }
        // Same five columns as realtime_parameters, but two indexes are expected instead of one.
        final HashMap<String, TableInfo.Column> _columnsRemoteDeviceDataParameters = new HashMap<String, TableInfo.Column>(5);
        _columnsRemoteDeviceDataParameters.put("unique_id", new TableInfo.Column("unique_id", "INTEGER", true, 1, null, 1));
        _columnsRemoteDeviceDataParameters.put("parameter_id", new TableInfo.Column("parameter_id", "INTEGER", true, 0, null, 1));
        _columnsRemoteDeviceDataParameters.put("data_id", new TableInfo.Column("data_id", "INTEGER", true, 0, null, 1));
        _columnsRemoteDeviceDataParameters.put("value_type", new TableInfo.Column("value_type", "INTEGER", true, 0, null, 1));
        _columnsRemoteDeviceDataParameters.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteDeviceDataParameters = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRemoteDeviceDataParameters.add(new TableInfo.ForeignKey("remote_device_data", "CASCADE", "CASCADE", Arrays.asList("data_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRemoteDeviceDataParameters = new HashSet<TableInfo.Index>(2);
        _indicesRemoteDeviceDataParameters.add(new TableInfo.Index("index_remote_device_data_parameters_data_id", false, Arrays.asList("data_id"), Arrays.asList("ASC")));
        _indicesRemoteDeviceDataParameters.add(new TableInfo.Index("index_remote_device_data_parameters_data_id_parameter_id", true, Arrays.asList("data_id", "parameter_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRemoteDeviceDataParameters = new TableInfo("remote_device_data_parameters", _columnsRemoteDeviceDataParameters, _foreignKeysRemoteDeviceDataParameters, _indicesRemoteDeviceDataParameters);
        final TableInfo _existingRemoteDeviceDataParameters = TableInfo.read(db, "remote_device_data_parameters");
        if (! _infoRemoteDeviceDataParameters.equals(_existingRemoteDeviceDataParameters)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_device_data_parameters(com.gallarex.btbattery.dao.remote_device.RemoteDeviceDataParameterEntity).\n"
                  + " Expected:\n" + _infoRemoteDeviceDataParameters + "\n"
                  + " Found:\n" + _existingRemoteDeviceDataParameters);
        }
        // logical_type is nullable, logical_id and physical_id are NOT NULL, and three indexes are
        // expected.
        final HashMap<String, TableInfo.Column> _columnsAvailablePhysicalDevices = new HashMap<String, TableInfo.Column>(4);
        _columnsAvailablePhysicalDevices.put("unique_id", new TableInfo.Column("unique_id", "INTEGER", true, 1, null, 1));
        _columnsAvailablePhysicalDevices.put("logical_type", new TableInfo.Column("logical_type", "INTEGER", false, 0, null, 1));
        _columnsAvailablePhysicalDevices.put("logical_id", new TableInfo.Column("logical_id", "TEXT", true, 0, null, 1));
        _columnsAvailablePhysicalDevices.put("physical_id", new TableInfo.Column("physical_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAvailablePhysicalDevices = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAvailablePhysicalDevices.add(new TableInfo.ForeignKey("physical_devices", "CASCADE", "CASCADE", Arrays.asList("physical_id"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesAvailablePhysicalDevices = new HashSet<TableInfo.Index>(3);
        // Column order logical_type, physical_id, logical_id matches the CREATE UNIQUE INDEX
        // statement; the same columns in another order would not match.
        _indicesAvailablePhysicalDevices.add(new TableInfo.Index("index_available_physical_devices_logical_type_physical_id_logical_id", true, Arrays.asList("logical_type", "physical_id", "logical_id"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesAvailablePhysicalDevices.add(new TableInfo.Index("index_available_physical_devices_logical_type_logical_id", false, Arrays.asList("logical_type", "logical_id"), Arrays.asList("ASC", "ASC")));
        _indicesAvailablePhysicalDevices.add(new TableInfo.Index("index_available_physical_devices_physical_id", false, Arrays.asList("physical_id"), Arrays.asList("ASC")));
        final TableInfo _infoAvailablePhysicalDevices = new TableInfo("available_physical_devices", _columnsAvailablePhysicalDevices, _foreignKeysAvailablePhysicalDevices, _indicesAvailablePhysicalDevices);
        final TableInfo _existingAvailablePhysicalDevices = TableInfo.read(db, "available_physical_devices");
        if (! _infoAvailablePhysicalDevices.equals(_existingAvailablePhysicalDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "available_physical_devices(com.gallarex.btbattery.dao.physical.LogicalToPhysicalDevicesEntity).\n"
                  + " Expected:\n" + _infoAvailablePhysicalDevices + "\n"
                  + " Found:\n" + _existingAvailablePhysicalDevices);
        }
        // Four columns, with one foreign key from peldevik_id to peldevik_controllers.uuid that
        // cascades on delete and update.
        final HashMap<String, TableInfo.Column> _columnsPeldevikAmperageStats = new HashMap<String, TableInfo.Column>(4);
        _columnsPeldevikAmperageStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // peldevik_id has neither a NOT NULL flag nor a default, in line with its CREATE text.
        _columnsPeldevikAmperageStats.put("peldevik_id", new TableInfo.Column("peldevik_id", "TEXT", false, 0, null, 1));
        _columnsPeldevikAmperageStats.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPeldevikAmperageStats.put("amperage", new TableInfo.Column("amperage", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeldevikAmperageStats = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPeldevikAmperageStats.add(new TableInfo.ForeignKey("peldevik_controllers", "CASCADE", "CASCADE", Arrays.asList("peldevik_id"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeldevikAmperageStats = new HashSet<TableInfo.Index>(1);
        _indicesPeldevikAmperageStats.add(new TableInfo.Index("index_peldevik_amperage_stats_peldevik_id", false, Arrays.asList("peldevik_id"), Arrays.asList("ASC")));
        final TableInfo _infoPeldevikAmperageStats = new TableInfo("peldevik_amperage_stats", _columnsPeldevikAmperageStats, _foreignKeysPeldevikAmperageStats, _indicesPeldevikAmperageStats);
        final TableInfo _existingPeldevikAmperageStats = TableInfo.read(db, "peldevik_amperage_stats");
        if (! _infoPeldevikAmperageStats.equals(_existingPeldevikAmperageStats)) {
          return new RoomOpenHelper.ValidationResult(false, "peldevik_amperage_stats(com.gallarex.btbattery.dao.peldevik.PeldevikAmperageStatisticEntity).\n"
                  + " Expected:\n" + _infoPeldevikAmperageStats + "\n"
                  + " Found:\n" + _existingPeldevikAmperageStats);
        }
        // Reached only when all 25 checks pass; true with no message lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7b96ee6bde3ba62ab62039e833426d43", "ce69742f164b49dd96b9b9cf93b02bf6");
    // Context and file name come from Room's configuration; for an SQLite open helper a null name
    // means an in-memory database. callback(_openCallback) routes the helper's lifecycle events to
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory supplied in the configuration builds the real helper, so a different factory
    // changes the helper without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    // The file is not opened here; that happens when a database is first requested from the
    // helper, as clearAllTables() does.
    return _helper;
  }

  // Returns the automatic migration steps 12→13, 13→14, 14→15, 15→16, 19→20, 21→22, 23→24 and
  // 25→26. Each step gets the spec instance stored in the map under its DatabaseHolder class.
  // Map.get returns null for an absent key, so every class used here needs an entry, and
  // getRequiredAutoMigrationSpecs() lists exactly these eight classes.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Arrays.asList returns a fixed-size list in the order given, which is ascending by start
    // version. Each step is built with whatever spec instance the map holds for its class.
    return Arrays.asList(new Migration12To13(autoMigrationSpecsMap.get(DatabaseHolder.Migration12To13.class)),
        new Migration13To14(autoMigrationSpecsMap.get(DatabaseHolder.Migration13To14.class)),
        new Migration14To15(autoMigrationSpecsMap.get(DatabaseHolder.Migration14To15.class)),
        new Migration15To16(autoMigrationSpecsMap.get(DatabaseHolder.Migration15To16.class)),
        new Migration19To20(autoMigrationSpecsMap.get(DatabaseHolder.Migration19To20.class)),
        new Migration21To22(autoMigrationSpecsMap.get(DatabaseHolder.Migration21To22.class)),
        new Migration23To24(autoMigrationSpecsMap.get(DatabaseHolder.Migration23To24.class)),
        new Migration25To26(autoMigrationSpecsMap.get(DatabaseHolder.Migration25To26.class)));
  }

  // Returns the set of spec classes that the steps in getAutoMigrations() look up. Adding a step to
  // getAutoMigrations() without adding its class here, or the other way round, puts the two lists
  // out of step. A new HashSet is built on every call.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // One class per step in getAutoMigrations(), so the eight names here match the eight map
    // lookups there.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration12To13.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration13To14.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration14To15.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration15To16.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration19To20.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration21To22.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration23To24.class);
    _autoMigrationSpecsSet.add(DatabaseHolder.Migration25To26.class);
    // A new mutable HashSet that this class keeps no reference to.
    return _autoMigrationSpecsSet;
  }

  // Maps each DAO interface this class hands out to the converter classes its implementation
  // reports through a static method. Keys are interface types, not concrete classes, and there are
  // 21 entries, one per DAO getter.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A fresh map per call; entries are keyed by Class objects, so each interface appears once.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The static method names differ between classes (getRequiredConverters, emptyList,
    // getEmptyList, requiredConverters, getConverters); this map only needs each to return a list
    // of classes.
    _typeConvertersMap.put(DbProbe.class, RoomDbProbe.getRequiredConverters());
    _typeConvertersMap.put(PhysicalDeviceDao.class, PhysicalDeviceDao2.getRequiredConverters());
    _typeConvertersMap.put(AvailableDeviceDao.class, AvailableDeviceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BatteryDao.class, BatteryDaoImpl.emptyList());
    _typeConvertersMap.put(FenviVioDao.class, GroupDao.emptyList());
    _typeConvertersMap.put(WorkspaceDao.class, ControllerDao.requiredConverters());
    _typeConvertersMap.put(PeldevikGroupDao.class, PeldevikDao.getRequiredConverters());
    _typeConvertersMap.put(ControllerSettingsDao.class, ControllerSettingsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SettingsDao.class, SettingsDaoImpl.getConverters());
    _typeConvertersMap.put(ControllerProfileDao.class, ControllerProfileDaoImpl.getEmptyList());
    _typeConvertersMap.put(EnergySnapshotDao.class, EnergySnapshotDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EnergyStatsDao.class, EnergyStatsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, SwitcherDaoImpl.requiredConverters());
    _typeConvertersMap.put(VoltmeterDao.class, VoltmeterDao2.emptyList());
    _typeConvertersMap.put(MultiplexedDeviceDao.class, DeviceDao.getRequiredConverters());
    _typeConvertersMap.put(HubDeviceDao.class, HubDeviceDaoImpl.emptyList());
    // Written with its full package name because ProfileDao alone already means
    // app.data.ProfileDao here; the two ProfileDao entries are separate keys.
    _typeConvertersMap.put(app.workspace.ProfileDao.class, ProfileDaoImpl.emptyList());
    _typeConvertersMap.put(PirDao.class, PirDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TagGroup.class, RealtimeDao.getRequiredConverters());
    _typeConvertersMap.put(RemoteDeviceDao.class, RemoteDeviceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DeviceDataDao.class, DeviceDataDaoImpl.getRequiredConverters());
    // The map holds the 21 entries added above and nothing else.
    return _typeConvertersMap;
  }
}
