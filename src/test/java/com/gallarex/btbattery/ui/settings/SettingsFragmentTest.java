/*
 * Tests the settings screen of the running app: each test starts the main screen through
 * MainScreen, opens the settings destination with a page argument and reaches one tab through its
 * ViewPager. The private helpers build on one another. open starts the app and returns the pager,
 * page selects a tab and returns that tab's fragment, pick answers a list dialog, latest fetches
 * the newest dialog, and stored reads the default shared preferences as text. After each action
 * that posts work, the main looper is idled so that clicks, dialogs and fragment transactions have
 * run before anything is asserted.
 */
package com.gallarex.btbattery.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.view.Menu;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Collection;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.bluetooth.hubs.HubScanLifecycle;
import app.databinding.TwoButtonBarBinding;
import app.braromex.PeldevikControllerProfile;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The settings tabs of the running app, opened through its NavController: the general page (theme,
 * syncing with its data-loss warning), the alarms page, the charge profiles page and the PIR page,
 * each edited as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Assigned by open, or directly by a test that starts the screen itself. Every test reads it
     * afterwards for the app, its activity and its navigation.
     */
    private MainScreen screen;

    /**
     * Starts a fresh main screen on each call, so each test gets its own app instance. The page
     * argument under "settings_page" only decides which tab is selected first, as the Pir test
     * shows with item 3.
     */
    private ViewPager open(SettingsFragment.SettingsPage settingsPage) {
        screen = MainScreen.start();
        Bundle args = new Bundle();
        args.putSerializable("settings_page", settingsPage);
        // open returns the fragment now shown; requireView throws if that fragment has no view
        // yet.
        return screen.open(R.id.settingsFragment, args).requireView().findViewById(R.id.pager);
    }

    /**
     * The cast is unchecked, so a caller that expects the wrong fragment type fails with
     * ClassCastException at its own assignment rather than here.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(ViewPager pager, int index) {
        // Selecting the tab and idling first lets the adapter create and attach that page, so
        // instantiateItem hands back the fragment already attached rather than building another.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the pager's adapter is a FragmentStatePagerAdapter; any other adapter type fails
        // this cast.
        return (T) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, index);
    }

    /** Picks an entry of a list preference in its dialog, as a user does. */
    private static void pick(PreferenceFragmentCompat page, String key, int entry) {
        // The idle lets the preference's list dialog show, so that latest() returns it and not an
        // older dialog.
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = latest().getListView();
        // The entry index doubles as the child position, so the entry must be among the rows the
        // list has laid out.
        list.performItemClick(list.getChildAt(entry), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Cast to the AndroidX AlertDialog. It is null when no dialog has been shown yet.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String stored(String key) {
        // Concatenating with an empty string turns the raw value into text: a boolean becomes
        // "true" or "false" and a missing key becomes "null". The sync test compares against
        // "false" for this reason.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().get(key) + "";
    }

    @Test
    public void generalPageSetsTheTheme() {
        // Tab 0 is the general page.
        PreferenceFragmentCompat general = page(open(SettingsFragment.SettingsPage.General), 0);
        // A new night mode recreates every running activity; those that earlier tests in this JVM
        // left behind are not this app's and are let go.
        AppCompatDelegate own = screen.activity.get().getDelegate();
        ((Collection<WeakReference<AppCompatDelegate>>) ReflectionHelpers.getStaticField(AppCompatDelegate.class,
                "sActivityDelegates")).removeIf(delegate -> delegate.get() != own);

        // Entry 1 of the theme list must store the dark value and set the process-wide default
        // night mode to MODE_NIGHT_YES.
        pick(general, "pref_app_theme", 1);

        assertEquals(screen.app.getString(R.string.appThemeDarkValue), stored("pref_app_theme"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void turningSyncOffWarnsOfDataLossAndStopsTheSyncServices() {
        // Stores a sign-in token and sync as off, and commits synchronously, so the page reads
        // these values when it is built. The first click then turns sync on, and both sync
        // services must be registered.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_auth_token", "token").putBoolean("pref_sync_devices_to_server", false).commit();
        PreferenceFragmentCompat general = page(open(SettingsFragment.SettingsPage.General), 0);
        TwoStatePreference sync = general.findPreference("pref_sync_devices_to_server");
        sync.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.app.getAlertConfig().find(DeviceSyncService.class).isPresent());
        assertTrue(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());

        // Kept on when the warning is cancelled.
        sync.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the warning leaves the switch checked and the server sync service registered.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sync.isChecked());
        assertTrue(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());

        sync.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is still checked while the warning is showing, so turning sync off waits for
        // the confirmation.
        assertTrue(sync.isChecked());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, the switch is off, false is stored, and both services are gone from
        // the alert config.
        assertFalse(sync.isChecked());
        assertEquals("false", stored("pref_sync_devices_to_server"));
        assertFalse(screen.app.getAlertConfig().find(DeviceSyncService.class).isPresent());
        assertFalse(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());
    }

    @Test
    public void pirPageIsSelectedByItsKeyAndStoresTheLostTime() {
        ViewPager pager = open(SettingsFragment.SettingsPage.Pir);
        // The Pir argument alone selects tab index 3, before page() touches the pager.
        assertEquals(3, pager.getCurrentItem());
        PreferenceFragmentCompat pir = page(pager, 3);

        // Entry 0 must store the first value of pirConnectionLostValues.
        pick(pir, "pref_pir_connection_lost_time", 0);

        assertEquals(screen.app.getResources().getStringArray(R.array.pirConnectionLostValues)[0],
                stored("pref_pir_connection_lost_time"));
    }

    @Test
    public void anAlarmSwitchIsSetAndOpensTheAlarmLevelsPage() {
        // Tab 1 is the alarms page.
        PreferenceFragmentCompat alarms = page(open(SettingsFragment.SettingsPage.General), 1);
        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Alarm 1 starts on, so this click turns it off; it also moves the app to the alarm levels
        // page.
        alarms.findPreference("pref_alarm1_enabled").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Alarm 1 is on by default.
        assertFalse(screen.app.getConnectionManager().isSupported(1));
        // shown() is the fragment now displayed after the navigation.
        PreferenceFragmentCompat levels = (PreferenceFragmentCompat) screen.shown();
        assertTrue(levels instanceof AlarmSettingsFragment);
        // Row 1 of the levels list holds the level editor. Each text change is written straight to
        // the preference, so no save step is needed.
        EditText level = levels.getListView().getChildAt(1).findViewById(android.R.id.text1);
        level.setText("15");
        assertEquals("15", stored("pref_alarm1_level"));
        // 150 is not accepted. The stored value stays 15, and the connection manager still reports
        // level 15 for alarm 1.
        level.setText("150");
        assertEquals("15", stored("pref_alarm1_level"));
        assertEquals(15, screen.app.getConnectionManager().getLevel(1));
    }

    @Test
    public void theDrawersAlarmsAndGeneralItemsShowTheirTabFromAnOpenSettingsPage() {
        // Starts without opening settings; the first drawer tap opens it.
        screen = MainScreen.start();
        Menu drawer = ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu();
        // Settings, then alarms, then settings again. The expected tabs 0, 1, 0 show that each
        // item switches the already open settings page to its own tab.
        int[] items = {R.id.settingsFragment, R.id.alarmsItem, R.id.settingsFragment};
        int[] tabs = {0, 1, 0};
        for (int i = 0; i < items.length; i++) {
            // As the drawer hands a tap on; a handled item closes the drawer.
            assertTrue(screen.activity.get().onNavigationItemSelected(drawer.findItem(items[i])));
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the pager of whichever fragment is shown after each tap.
            assertEquals(tabs[i], ((ViewPager) screen.shown().requireView().findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void theMultiplexerWaitsForBluetoothThenStartsUnderTheHubNameAndStops() {
        PreferenceFragmentCompat general = page(open(SettingsFragment.SettingsPage.General), 0);
        TwoStatePreference multiplexer = general.findPreference("pref_multiplexer_feature_enabled");

        multiplexer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the shadow Bluetooth adapter is enabled, turning the multiplexer on is refused:
        // the switch stays off and the dialog shows bluetoothStateMessage.
        assertFalse(multiplexer.isChecked());
        assertEquals(screen.app.getString(R.string.bluetoothStateMessage),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        latest().dismiss();

        // Enabling the adapter and reporting multiple advertisement support lets the next click
        // succeed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        multiplexer.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once on, the connection manager is visible, a HubScanLifecycle is registered, and the
        // dialog shows restartMessage formatted with the current hub label.
        assertTrue(multiplexer.isChecked());
        assertTrue(screen.app.getConnectionManager().isVisible());
        assertTrue(screen.app.getAlertConfig().find(HubScanLifecycle.class).isPresent());
        assertEquals(screen.app.getString(R.string.restartMessage, screen.app.getConnectionManager().getLabel()),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        latest().dismiss();

        // Turning it off needs nothing.
        multiplexer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning it off hides the connection manager and removes the HubScanLifecycle.
        assertFalse(screen.app.getConnectionManager().isVisible());
        assertFalse(screen.app.getAlertConfig().find(HubScanLifecycle.class).isPresent());
    }

    @Test
    public void aBlankHubNameCannotBeSaved() {
        PreferenceFragmentCompat general = page(open(SettingsFragment.SettingsPage.General), 0);

        // Opens the hub name's edit dialog; the idle lets it show before the edit field is looked
        // up.
        general.findPreference("pref_hub_name").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = latest().findViewById(android.R.id.edit);
        // Whitespace alone disables the positive button, so a blank name can't be confirmed.
        name.setText("   ");
        assertFalse(latest().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Van");
        assertTrue(latest().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Confirming "Van" makes it the connection manager's label.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Van", screen.app.getConnectionManager().getLabel());
    }

    @Test
    public void theVesselsLinkOpensTheHelpPageWhileNobodyIsSignedIn() {
        PreferenceFragmentCompat general = page(open(SettingsFragment.SettingsPage.General), 0);
        RecyclerView list = general.getListView();
        // Finds the row by preference key, then scrolls to it so that its view holder is bound and
        // can be read.
        int row = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition("pref_link_to_vessels");
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The title text is a Spanned that carries the link as a ClickableSpan.
        Spanned title = (Spanned) ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                .findViewById(android.R.id.title)).getText();
        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Calls the first span's onClick as a tap on the link would. With no token stored by this
        // test, the app moves to the about page.
        title.getSpans(0, title.length(), ClickableSpan.class)[0].onClick(general.getListView());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.aboutFragment, screen.nav().getCurrentDestination().getId());
    }

    @Test
    public void profilesPageCopiesAProfileAndDeletesTheCopy() {
        // Tab 2 is the profiles page, whose root view is the RecyclerView itself.
        Fragment profiles = page(open(SettingsFragment.SettingsPage.General), 2);
        RecyclerView list = (RecyclerView) profiles.requireView();
        // Profiles load asynchronously, so the test waits until a profile row past the header at
        // position 0 is bound.
        Looping.until(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        TwoButtonBarBinding source = TwoButtonBarBinding.bind(list.findViewHolderForAdapterPosition(1).itemView);
        // The copy's expected name is "Copy 1 of " followed by the source profile's label.
        String copyName = "Copy 1 of " + source.labelText.getText();
        int before = list.getAdapter().getItemCount();

        // firstButton copies the profile. The wait below needs both one more row and a bound row
        // carrying the copy's name.
        source.firstButton.performClick();
        Looping.until(() -> list.getAdapter().getItemCount() == before + 1 && row(list, copyName) != null);
        TwoButtonBarBinding copy = TwoButtonBarBinding.bind(row(list, copyName).itemView);
        // The copy's secondButton is visible and deletes it once the following dialog is
        // confirmed.
        assertEquals(View.VISIBLE, copy.secondButton.getVisibility());

        copy.secondButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count falls back to its earlier value, and no stored profile keeps the copy's
        // name.
        Looping.until(() -> list.getAdapter().getItemCount() == before);
        assertTrue(((Collection<PeldevikControllerProfile>) screen.app.getNotificationRegistry().listProfiles()).stream()
                .noneMatch(profile -> profile.getName().equals(copyName)));
    }

    /** The row of the profile with this name; the header stands at 0. */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        // Starts at 1 to skip the header. Each position is scrolled into view and idled so that
        // its holder is bound before it is read.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(TwoButtonBarBinding.bind(holder.itemView).labelText.getText().toString())) {
                return holder;
            }
        }
        // null when no row carries the name, which keeps Looping.until polling.
        return null;
    }
}
