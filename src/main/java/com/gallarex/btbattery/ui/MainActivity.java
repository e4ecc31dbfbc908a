/*
 * Hosts the app's navigation drawer and its Navigation component graph. onCreate inflates the
 * layout, ties the action bar and drawer to the NavController, adds one drawer item per stored
 * profile and starts the graph at the Devices page for the current profile. onInitialize fetches
 * shared services from MainApplication, registers a listener that keeps the profile items in step
 * with the store, and schedules background jobs on a fresh start. The drawer is locked closed
 * while any busy reason is active, namely a nested destination or an open action mode. Tapping the
 * drawer header turns on debug mode, which shows a debug menu that exports log files off the main
 * thread.
 */
package com.gallarex.btbattery.ui;

import device.store.DeviceStore;
import app.device.attributes.Session;
import app.databinding.DrawerNavBinding;
import app.databinding.SwitchBinding;
import app.battery.TapCounter;
import app.navigation.args.DevicesFragmentArgs;
import app.ui.base.MainThreadExecutor;
import app.logexport.FileEncryptor;
import app.logexport.FileLogAppender;
import app.logexport.LogExporter;
import logging.Logger2;
import navigation.ParcelableProfileMapper;
import app.profile.ProfileRepository;
import app.profile.ProfileRepository.ProfileListener;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.ids.ActionFactory;
import res.NavGraphIds;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import res.ViewIds;
import component.FeatureFlags;
import app.settings.ui.AlarmSettingsFragment;
import app.reflect.MutableDeviceState;
import app.switcher.commands.SwitcherCommands;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;
import com.gallarex.btbattery.ui.devices.DevicesFragment;

import java.util.Objects;
import java.util.Optional;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.customview.widget.Openable;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceFragmentCompat;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This the main entry point to the application.
 */
public class MainActivity extends BaseMainActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reasons currently keeping the drawer locked closed. Being a set, it ignores duplicates, and
     * add or remove only report a change when membership actually changes, which is what triggers
     * a lock update.
     */
    private final Set<BusyReason>       activeBusyReasons = new HashSet<>(2);
    private final CompositeDisposable                disposables        = new CompositeDisposable();
    /**
     * Mirrors profile changes in the drawer menu. Each profile's menu item id is its IId narrowed
     * to int, so all three callbacks find their item by that id.
     */
    private final ProfileListener       profileListener   = new ProfileListener() {

        private boolean handleSelection(@NonNull WorkspaceProfileId profileId, @NonNull MenuItem item) {
            switchProfile(profileId);
            return true;
        }

        @Override
        public void onProfileRenamed(WorkspaceProfileId profileId, String newName) {
            int resId = (int) profileId.getIId();
            binding.navigationView.getMenu().findItem(resId).setTitle(newName);
        }

        @Override
        public void onProfileRemoved(WorkspaceProfileId profileId) {
            int resId = (int) profileId.getIId();
            binding.navigationView.getMenu().removeItem(resId);
        }

        @Override
        public void onProfileAdded(WorkspaceProfileId profileId) {
            // A newly added profile must already be findable in the store; otherwise this throws.
            Optional<ProfileSummary> or = profileStore.findProfile(profileId);
            if (!or.isPresent()) {
                throw new IllegalArgumentException("Unknown profile " + profileId.getIId());
            }
            int resId = (int) profileId.getIId();
            MenuItem newItem = binding.navigationView.getMenu().add(ViewIds.profilesGroup, resId, Menu.NONE, or.get().getName());
            newItem.setCheckable(true);
            // A click goes through switchProfile, the same path as the items created by
            // populateProfileMenu.
            newItem.setOnMenuItemClickListener((item) -> handleSelection(profileId, item));
        }

    };

    /**
     * Its isOpen() decides which of the two connection menu items is visible on each destination
     * change.
     */
    protected Session connectionState;
    private AppBarConfiguration                  appBarConfiguration;
    private DrawerNavBinding        binding;
    /**
     * Obtained in onInitialize; supplies the current profile id and the debug flag, and receives
     * the selected profile through setCallback.
     */
    private MutableDeviceState         workspace;
    /**
     * Created on the first header tap and kept afterwards, so taps accumulate across clicks.
     */
    private TapCounter              debugTapper;
    private ProfileRepository    profileStore;
    /**
     * Its device list decides whether the Alarms drawer item is visible.
     */
    private app.battery2.ProfileBatteryStore batteries;

    /**
     * Perform a switch to the requested Profile. This triggers both a navigation to the Devices view and a profile
     * switch.
     */
    private void switchProfile(WorkspaceProfileId profileId) {
        // Nav to the Devices page for this profile.
        ActionFactory.ActionViewDevicesInProfile action = ActionFactory.createViewDevicesInProfile(
                Optional.ofNullable(profileId).map(new ParcelableProfileMapper()).orElse(null));
        // The profile id is mapped to its parcelable form, or to null when none is given, before
        // the navigation command is sent.
        SwitcherCommands.sendCommand(getNavigator(), action);

        // Close the drawer.
        binding.drawerLayout.closeDrawer(Gravity.START);
        // A null profile id selects no profile, as the Devices item does in onNavigationItemSelected().
        workspace.setCallback(profileId);
    }

    /**
     * The lock is only updated when the reason was actually present.
     */
    private void clearBusyReason(BusyReason reason) {
        if (activeBusyReasons.remove(reason)) {
            updateDrawerLock();
        }
    }

    private void onHeaderTapped(View view) {
        if (debugTapper == null) {
            debugTapper = new TapCounter(10);
        }
        // Taps are keyed by the header view's hash code; once registerTap returns true, debug mode
        // is switched on.
        if (debugTapper.registerTap(String.valueOf(view.hashCode()))) {
            Logger2.info("Debug mode request: enabling debug mode");
            setDebugMode(true);
        }
    }

    /**
     * Add the known profiles to the profile menu in the navigation drawer and check the current one.
     */
    private void populateProfileMenu() {
        Menu navigationMenu = binding.navigationView.getMenu();
        Collection<ProfileSummary> summaries = profileStore.getAllProfiles();
        // Null when no profile is current, in which case no profile item gets checked.
        WorkspaceProfileId currProfileId = workspace.getCurrentProfileId().orElse(null);
        for (ProfileSummary summary : summaries) {
            WorkspaceProfileId profileId = summary.getProfileId();
            // The id narrowed to int is the same one the profile listener and onDestinationChanged
            // use to find this item.
            int resId = (int) profileId.getIId();
            MenuItem newItem = navigationMenu.add(ViewIds.profilesGroup, resId, Menu.NONE, summary.getName());
            newItem.setCheckable(true);
            newItem.setOnMenuItemClickListener(item -> onProfileMenuClicked(profileId, item));
            if (Objects.equals(currProfileId, profileId)) {
                newItem.setChecked(true);
            }
        }
    }

    /**
     * Replaces the graph with a freshly inflated main graph whose start arguments carry the
     * current profile, or null when there is none.
     */
    private void navigateToHome() {
        NavGraph destination = getNavController().getNavInflater()
                .inflate(NavGraphIds.mainGraph);
        DevicesFragmentArgs args = new DevicesFragmentArgs.Builder()
                .setWorkspaceProfileId(workspace.getCurrentProfileId()
                        .map(new ParcelableProfileMapper()).orElse(null))
                .build();
        getNavController().setGraph(destination, args.toBundle());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private void setDebugMode(boolean enable) {
        // Returns early when the flag already has the requested value. Otherwise enabling starts
        // polling if needed, and disabling exports the log files.
        if (workspace.isDebugEnabled() == enable) {
            return;
        }
        workspace.setDebugEnabled(enable);
        refreshDebugState();

        MainApplication app = MainApplication.from(this);
        if (enable) {
            app.startPollingIfNeeded();
        } else {
            app.exportLogFiles();
        }
    }

    private void setDebugMenuVisible(boolean show) {
        // Show or hide the debug menu.
        binding.navigationView.getMenu().setGroupVisible(ViewIds.debugGroup, show);

        // The debug item must have a switch as its action view; requireNonNull fails at once
        // otherwise.
        View actionView = binding.navigationView.getMenu().findItem(ViewIds.debugItem).getActionView();
        Objects.requireNonNull(actionView);
        SwitchBinding sb = SwitchBinding.bind(actionView);

        // The checked state changes while no listener is attached, so that the listener doesn't fire.
        if (show) {
            sb.toggle.setChecked(true);
            sb.toggle.setOnCheckedChangeListener(MainActivity.this::onDebugToggled);
        } else {
            sb.toggle.setOnCheckedChangeListener(null);
            sb.toggle.setChecked(false);
        }
    }

    private void setHeaderTapEnabled(boolean enable) {
        // With no header view there is nothing to attach to. When disabled, the null listener
        // removes the tap handler.
        if (binding.navigationView.getHeaderCount() > 0) {
            View headerView = binding.navigationView.getHeaderView(0);
            View.OnClickListener onClickListener = null;
            if (enable) {
                onClickListener = (view) -> onHeaderTapped(view);
            }

            headerView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Refresh the menu items and, on the Devices page, check the menu item of the shown profile.
     */
    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Menu items are refreshed on every destination change, but profile items are only checked
        // on the Devices page.
        updateConnectionMenuItems();
        updateAlarmMenuItem();
        if (destination.getId() != ViewIds.devicesFragment) {
            return;
        }
        // The page arguments, or null when there are none, are resolved together with the
        // workspace. A null result matches the Devices item; otherwise it matches the item whose
        // id equals the profile's IId.
        WorkspaceProfileId profileId = DevicesFragment.resolveProfileId(
                arguments != null ? DevicesFragmentArgs.fromBundle(arguments) : null, workspace);
        Menu navigationMenu = binding.navigationView.getMenu();
        // Stops at the first matching item.
        for (int i = 0; i < navigationMenu.size(); i++) {
            MenuItem item = navigationMenu.getItem(i);
            if (profileId == null && item.getItemId() == ViewIds.devicesFragment
                    || profileId != null && item.getItemId() == profileId.getIId()) {
                item.setChecked(true);
                break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // NavigationUI handles up first; on the top-level page this opens the drawer through the
        // Openable given in onCreate. Otherwise it falls back to the default behaviour.
        return NavigationUI.navigateUp(this.getNavController(), appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    protected NavController getNavController() {
        return findNavController(ViewIds.navHostFragment);
    }

    @Override
    protected void onInitialize(@Nullable Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // An intent relaunched from history is cleared here before the rest of setup runs.
        if (getIntent() != null) {
            handleDeepLink(getIntent());
        }

        MainApplication mainApplication = MainApplication.from(this);

        // These services are read by the menu code, the listeners and onDestroy without null
        // checks, so they must be set before any of those run.
        workspace = mainApplication.getAlarmScheduler();
        batteries = mainApplication.getStateMachine();
        profileStore = mainApplication.getSyncManager();
        // Removed again in onDestroy.
        profileStore.addListener(profileListener);

        // Only on the first creation, not when the state is restored.
        FeatureFlags featureFlags = mainApplication.getScheduler();
        // savedInstanceState is null only on a fresh start, so a recreated activity doesn't
        // schedule the jobs again.
        if (savedInstanceState == null) {
            featureFlags.scheduleStatusPolling();
            featureFlags.scheduleStatisticCleanup();
            featureFlags.scheduleVoltmeterCleanup();
            featureFlags.scheduleAlarmChecks();
            featureFlags.scheduleMaintenance();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        if (id == ViewIds.debugItem) {
            // The debug item runs a log export instead of navigating.
            exportLogsWithProgress();
        } else if (id == ViewIds.devicesFragment) {
            // Switch to no profile; show everything.
            ActionFactory.ActionViewDevicesInProfile action = ActionFactory.createViewDevicesInProfile(null);
            SwitcherCommands.sendCommand(getNavigator(), action);
            // Selects no profile, matching what switchProfile does with a null id.
            workspace.setCallback(null);
        } else if (id == ViewIds.alarmsItem || id == ViewIds.settingsFragment) {
            // Settings opens anew on the item's tab (a saved Settings page would come back on its old
            // tab). The drawer closes after Alarms too, though its action id names no destination.
            NavigationUI.onNavDestinationSelected(item, getNavController(), false);
        } else {
            // Other items navigate to the destination with the same id. If none matches, the item
            // isn't consumed and the drawer stays open.
            handled = NavigationUI.onNavDestinationSelected(item, getNavController());
        }

        if (handled) {
            binding.drawerLayout.closeDrawer(Gravity.START);
        }
        return handled;
    }

    /**
     * Called when one of the alarm preferences of the alarm settings is started; navigates on from there.
     */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, Preference pref) {

        boolean handled;
        // Only the two alarm toggles, and only when started from AlarmSettingsFragment, are
        // handled, by navigating with a no-op action. Any other case returns false, so the
        // preference library applies its default handling.
        switch (pref.getKey()) {
            case "pref_alarm1_enabled":
            case "pref_alarm2_enabled": {
                handled = caller instanceof AlarmSettingsFragment;
                if (handled) {
                    getNavigator().navigate(ActionFactory.createNoOpAction());
                }
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        clearBusyReason(BusyReason.ActionMode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // An open action mode locks the drawer until onActionModeFinished clears the reason.
        addBusyReason(BusyReason.ActionMode);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press reaches the default handling.
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DrawerNavBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.navHeader.toolbar);
        setupEdgeToEdge(binding.navHeader.getRoot(), StringIds.statusBarBackground);

        // Devices is the only top-level destination, so every other page shows an up arrow and,
        // through onNestedDestinationChanged, locks the drawer.
        appBarConfiguration = new AppBarConfiguration.Builder(ViewIds.devicesFragment)
                .setOpenableLayout(new DrawerBackCallback(binding.drawerLayout))
                .build();

        NavController navController = getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        binding.navigationView.setNavigationItemSelectedListener(this);

        // Both listeners run on each destination change: the first keeps the drawer lock current,
        // the second the menu items.
        navController.addOnDestinationChangedListener(this::onNestedDestinationChanged);
        navController.addOnDestinationChangedListener(this::onDestinationChanged);

        // Set the default state for the drawer toggle.
        refreshDebugState();
        populateProfileMenu();

        // Go to the home page.
        navigateToHome();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes a running log export, so its callbacks don't run after the activity is
        // gone.
        disposables.clear();
        profileStore.removeListener(profileListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // The home button goes through the back dispatcher only when some callback is enabled;
            // otherwise it falls through to the default handling.
            if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
                getOnBackPressedDispatcher().onBackPressed();
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the lock state once creation has completed, even if no busy reason has changed
        // yet.
        updateDrawerLock();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity starts, not only on first creation.
        MainApplication.from(this).startPollingIfNeeded();
    }

    /**
     * Clear the current Intent.
     * @param intent Incoming {@link Intent}.
     */
    private void clearDeepLinkIntent(Intent intent) {
        // Keep only the filter parts of the Intent, so that the deep link isn't handled again.
        Intent newIntent = intent.cloneFilter();
        newIntent.setAction(null);
        newIntent.setData(null);
        setIntent(newIntent);
    }

    /**
     * Handle a deep-link Intent.
     *
     * @param incomingIntent The incoming {@link Intent}.
     */
    private void handleDeepLink(@Nullable Intent incomingIntent) {
        if (incomingIntent == null) {
            return;
        }
        // Intents not launched from history are left unchanged.
        if ((incomingIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // Only an Intent relaunched from the recent apps screen gets cleared.
            return;
        }

        Bundle incomingExtras = incomingIntent.getExtras();
        if (incomingExtras == null) {
            return;
        }

        String action = incomingIntent.getAction();
        // A MAIN intent is cleared only when the navigation library's saved deep-link extra is
        // present. An intent with any other action and some extras is always cleared.
        if (Intent.ACTION_MAIN.equals(action) ) {
            // If there's no deep link Intent saved in the extras, there's nothing to do.
            if (!incomingExtras.containsKey("android-support-nav:controller:deepLinkIntent")) {
                return;
            }
        }

        clearDeepLinkIntent(incomingIntent);
    }

    /**
     * Run the log export code.
     */
    private void exportLogs(FileLogAppender fileLogAppender) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, NoSuchPaddingException {
        Logger2.info("Exporting logs...");

        // Logs are flushed first, so the export includes the latest entries.
        MainApplication.flushLogs();

        // A new encryptor is created from two fixed hex strings on every export.
        FileEncryptor fileEncryptor = FileEncryptor.fromHex("D063C68A8B7EDA6B58DC47117052CC8DAB191654DEE0E8ADB7B5D3A710BF9B731D2C7F1562E86A6D7A17CC420C49CFC32AE263DFB01B4F73ECACEE8CA42F1C26E47668F83CF34E39D49CC91267F4A5CAC2ECE7C16BAFD9A563F2E76B737D3A0E9398F89CAE0160C78AD042E4A868B3031C6A837B697D36B66BF95ACDF7F851F097E95B1D07B4419E4E2936BE21698B053BE55911EC89E9DA649E2F75EB6A67D63E185D459C95434DD29CDBE447A74554B6183E4B066C65424B6046A9B8D8500CCC07F5A36E330F5D00768760A9C10C4F194EE598DA2B3AF4E44295C382A5AA872E10D8AE1DB1A10D19BEED6FE6E535D98A70D93EC03F1902A915173172C706A7",
                "010001");
        LogExporter exporter = new LogExporter(this, fileLogAppender, fileEncryptor);

        exporter.export();
    }

    /**
     * Export log files. This may take a long time, so it is done off the Main Thread.
     */
    private void exportLogsWithProgress() {
        FileLogAppender fileLogAppender = FileLogAppender.find();
        // A null appender means file logging is off; this is reported with a toast and no export
        // runs.
        if (fileLogAppender == null) {
            Toast.makeText(this, "File logging is disabled", Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringResourceIds.exportingLogs));
        // The dialog can't be dismissed by the user, so it stays up until the export ends.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The export runs on the io scheduler and delivers its callbacks on the main thread. The
        // dialog shows on subscribe and is dismissed on success or failure. Errors show a toast
        // and are then swallowed, so the stream completes. The subscription is kept in
        // disposables, so onDestroy can cancel it.
        disposables.add(
            Completable.fromAction(() -> {
                runLogExport(fileLogAppender);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.from(MainThreadExecutor.mainThread()))
            .doOnSubscribe(ent -> showProgress(progressDialog, ent))
            .doFinally(progressDialog::dismiss)
            .doOnError(this::showExportError)
            .onErrorComplete()
            .subscribe()
        );
    }

    private void updateConnectionMenuItems() {
        MenuItem disconnectItem = binding.navigationView.getMenu().findItem(ViewIds.disconnectedItem);
        MenuItem discoverBatteryDeviceItem = binding.navigationView.getMenu().findItem(ViewIds.connectedItem);
        // Exactly one of the two items is visible at a time, chosen by connectionState.isOpen().
        boolean connected = connectionState.isOpen();
        disconnectItem.setVisible(!connected);
        discoverBatteryDeviceItem.setVisible(connected);
    }

    /**
     * Update internal state to reflect the workspace.
     */
    private void refreshDebugState() {
        // Header taps are active only while debug mode is off, and the debug menu only shows while
        // it is on.
        setHeaderTapEnabled(!workspace.isDebugEnabled());
        setDebugMenuVisible(workspace.isDebugEnabled());
    }

    /**
     * Add a reason why the Drawer should be locked closed.
     *
     * @param reason Reason for locking drawer.
     */
    private void addBusyReason(BusyReason reason) {
        if (activeBusyReasons.add(reason)) {
            updateDrawerLock();
        }
    }

    /**
     * Update the "lock" status of the Navigation Drawer to accurately reflect whether the user will, in fact, be able
     * to open it right now.
     */
    private void updateDrawerLock() {
        DrawerLayout dl = binding.drawerLayout;
        // Unlocked only when no busy reason remains; a single reason is enough to lock the drawer
        // closed.
        if (activeBusyReasons.isEmpty()) {
            dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        } else {
            dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }
    }

    /**
     * Update the visibility of the "Set Alarms" menu item.
     */
    private void updateAlarmMenuItem() {
        // The Alarm item is only shown when there are batteries.
        boolean hasBatteries = !batteries.listDevices().isEmpty();
        MenuItem alarmItem = binding.navigationView.getMenu().findItem(ViewIds.alarmsItem);
        // Visibility is only set when it actually differs.
        if (alarmItem.isVisible() != hasBatteries) {
            alarmItem.setVisible(hasBatteries);
        }
    }

    private void runLogExport(FileLogAppender fileLogAppender) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, NoSuchPaddingException {
        exportLogs(fileLogAppender);
    }

    /**
     * Has the consumer shape that doOnSubscribe expects, taking the subscription's Disposable.
     */
    private static void showProgress(ProgressDialog progressDialog, Disposable disposable) {
        progressDialog.show();
    }

    private void showExportError(Throwable e) {
        // A null exception message is printed as the text null.
        Toast.makeText(MainActivity.this, "Failed to export logs: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    private boolean onProfileMenuClicked(WorkspaceProfileId profileId, MenuItem menuItem) {
        switchProfile(profileId);
        return true;
    }

    /**
     * Lock the drawer unless we're on a top level page.
     */
    private void onNestedDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Top-level pages clear the reason and all other pages add it; because the set ignores
        // duplicates, repeated changes between nested pages cause no extra lock updates.
        if (appBarConfiguration.getTopLevelDestinations().contains(destination.getId())) {
            clearBusyReason(BusyReason.NestedDestination);
        } else {
            addBusyReason(BusyReason.NestedDestination);
        }
    }

    private void onDebugToggled(CompoundButton compoundButton, boolean b) {
        setDebugMode(b);
    }

    /**
     * Each value is an independent reason; the drawer is locked while any of them is in
     * activeBusyReasons.
     */
    private enum BusyReason {
        NestedDestination,
        ActionMode,
    }

    /**
     * Opens the side drawer unless it is locked closed.
     */
    private static final class DrawerBackCallback implements Openable {
        private final DrawerLayout drawerLayout;

        private DrawerBackCallback(DrawerLayout drawerLayout) {
            this.drawerLayout = drawerLayout;
        }

        @Override
        public void open() {
            // Won't open while the drawer is locked closed, so the up button can't open it past a
            // busy lock.
            if (drawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawerLayout.openDrawer(Gravity.START);
            }
        }

        @Override
        public void close() {
            drawerLayout.closeDrawer(Gravity.START);
        }

        @Override
        public boolean isOpen() {
            return drawerLayout.isDrawerOpen(Gravity.START);
        }
    }
}
