/*
 * Writes each dependency of a GeneralSettingsFragment into its matching field by plain assignment,
 * with one static method per field and no null checks. The fragment reads serverSyncSettings and
 * serviceManager in onCreatePreferences, so those two must be set before then; the rest are used
 * by change handlers.
 */
package com.gallarex.btbattery.ui.settings;

import app.device.attributes.Session;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import component.ComponentRegistry;
import component.FeatureFlags;
import javax.inject.Provider;

public abstract class GeneralSettingsFragmentInjector {
    public static void injectServerSyncSettings(GeneralSettingsFragment aInstance, Session aServerSession) {
        aInstance.serverSyncSettings = aServerSession;
    }

    public static void injectBluetoothAdapter(GeneralSettingsFragment aInstance, StateMachine aAdapter) {
        aInstance.bluetoothAdapter = aAdapter;
    }

    public static void injectServiceManager(GeneralSettingsFragment aInstance, ComponentRegistry aServices) {
        aInstance.serviceManager = aServices;
    }

    /**
     * The provider is unparameterized, and finishMultiplexerEnable casts what it returns to
     * ScopeResetTask.
     */
    public static void injectMultiplexerProvider(GeneralSettingsFragment aInstance, Provider aReserve) {
        aInstance.multiplexerProvider = aReserve;
    }

    public static void injectAppSettings(GeneralSettingsFragment aInstance, DeviceState aSettings) {
        aInstance.appSettings = aSettings;
    }

    public static void injectPermissionChecker(GeneralSettingsFragment aInstance, FeatureFlags aChecker) {
        aInstance.permissionChecker = aChecker;
    }
}
