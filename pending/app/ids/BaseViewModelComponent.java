package app.ids;

import app.components.ComponentMarker;
import licensing.LicenseReceiverInjector;
import app.pir.PirReceiverCallback;

import com.gallarex.btbattery.AppComponents.AppDependencies;
import com.gallarex.btbattery.services.PollingReceiverComponent;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

/**
 * This gathers application-level dependencies and several receiver injectors into one type, so a
 * single instance can be passed wherever any of these interfaces is expected.
 */
public abstract class BaseViewModelComponent implements AppDependencies, MainApplicationInjector, PollingReceiverComponent, LicenseReceiverInjector, PirReceiverCallback, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, ComponentMarker {
}
