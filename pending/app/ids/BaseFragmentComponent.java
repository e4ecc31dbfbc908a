package app.ids;

import app.components.ComponentMarker;
import discovery.DeviceDiscoveryInjector;
import app.entrypoints.FragmentEntryPoint;
import app.fragments.FragmentDialogInjector;
import app.fragments.FragmentInjector;
import app.fragments.FragmentViewInjector;
import app.hubs.HubsFragmentComponent;
import app.hubs.RemoveHubDialogComponent;
import app.screens.ScreenInjector;
import app.settings.ui.SettingsItemListener;

import app.navigation.args.DevicesFragmentInjector;
import app.navigation.args.NoNetworkDialogListener;

import com.gallarex.btbattery.ui.peldevik_group_details.PeldevikGroupDetailsInjector;

/**
 * One type satisfies every fragment, dialog and screen injector interface listed here. Adding a
 * new injector interface here means a concrete subclass must implement its methods too, or it will
 * not compile.
 */
public abstract class BaseFragmentComponent implements FragmentInjector, FragmentViewInjector, FragmentDialogInjector, DevicesFragmentInjector, NoNetworkDialogListener, DeviceDiscoveryInjector, HubsFragmentComponent, RemoveHubDialogComponent, PeldevikGroupDetailsInjector, SettingsItemListener, ScreenInjector, FragmentEntryPoint, ComponentMarker {
}
