/*
 * Merges the fragment-level injector and entry-point interfaces used by the app's screens and
 * dialogs into one abstract Hilt fragment component type, so one implementation can inject any of
 * them.
 */
package app.ids;

import dagger.hilt.internal.GeneratedComponent;
import discovery.DeviceDiscoveryInjector;
import di.FragmentComponent;
import generated.LoginFragmentComponent;
import generated.AccountFragmentComponent;
import injection.HubsFragmentComponent;
import injection.RemoveHubDialogComponent;
import generated.StatisticFragmentEntryPoint;
import app.settings.ui.SettingsItemListener;

import app.navigation.args.DevicesFragmentInjector;
import app.navigation.args.NoNetworkDialogListener;

import com.gallarex.btbattery.ui.peldevik_group_details.PeldevikGroupDetailsInjector;

/**
 * Implements both di.FragmentComponent and Hilt's own FragmentComponent; the Hilt one is written
 * fully qualified because the two share a simple name.
 */
public abstract class BaseFragmentComponent implements LoginFragmentComponent, AccountFragmentComponent, FragmentComponent, DevicesFragmentInjector, NoNetworkDialogListener, DeviceDiscoveryInjector, HubsFragmentComponent, RemoveHubDialogComponent, PeldevikGroupDetailsInjector, SettingsItemListener, StatisticFragmentEntryPoint, dagger.hilt.android.components.FragmentComponent, GeneratedComponent {
}
