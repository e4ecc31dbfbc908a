/*
 * Gathers application-wide dependencies, the MainApplication injector, several receiver injectors
 * and the entry point that builds activity-retained components into one abstract Hilt component
 * type.
 */
package app.ids;

import dagger.hilt.internal.GeneratedComponent;
import licensing.LicenseReceiverInjector;
import app.pir.PirReceiverCallback;

import com.gallarex.btbattery.AppComponents.AppDependencies;
import com.gallarex.btbattery.services.PollingReceiverComponent;


public abstract class BaseViewModelComponent implements AppDependencies, MainApplicationInjector, PollingReceiverComponent, LicenseReceiverInjector, PirReceiverCallback, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
