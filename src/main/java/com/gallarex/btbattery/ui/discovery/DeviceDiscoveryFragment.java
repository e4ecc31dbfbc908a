/*
 * Shows the devices found by Bluetooth discovery in a list and turns presenter commands into
 * dialogs, permission requests and settings screens. The DevicePresenter built in onCreate pushes
 * list state through bindRouter and calls the command methods. User choices flow back through the
 * dialog buttons, the adapter listener and the activity-result launchers registered in the
 * constructor. The bluetoothOff and locationOff flags are shared by the command methods and read
 * by updateUiState, which picks the info text and locks or unlocks the screen orientation. Every
 * dialog is kept in openDialogs until it is dismissed, and onDestroyView dismisses any that are
 * still open.
 */
package com.gallarex.btbattery.ui.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.activity.result.contract.ActivityResultContracts;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.core.ui.RequestBluetoothPermissionActivity;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.ui.rationale.RationaleActivity;

import app.databinding.RecyclerProgressBinding;

import device.PhysicalDeviceType;

import app.devices3.DevicePresenter;
import app.devices3.DiscoveredDeviceEntity;
import app.devices3.DiscoveryPresenter;
import app.devices3.DiscoveryView;
import app.devices3.ViewState;

import discovery.Counter;
import discovery.DeviceDiscoveryDirections;
import discovery.DeviceDiscoveryFragmentArgs;

import app.bluetooth.hubs.HubScanner;

import app.ids.ResourceIdsA;
import app.ids.StringIds;
import app.ids.StringResourceIds;

import java.util.Objects;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import app.observers.StateMachine;

import io.reactivex.Scheduler;

import androidx.navigation.NavDirections;

import javax.inject.Provider;

import app.reflect.MathUtils;

import app.ui.OrientationUtils;
import app.ui.SpacingItemDecoration;
import app.ui.TopSpacingDecoration;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import timber.log.Timber;

/**
 * Displays a Bluetooth enumeration view and allows the user to choose between discovered devices.
 */
public class DeviceDiscoveryFragment extends DeviceDiscoveryFragmentBase implements DiscoveryPresenter {
  // Keys stored in the set of requested permissions so that each request is only made once.
  private static final int REQUEST_ENABLE_BT = 1002;
  /**
   * Used only as an entry in requestedPermissions, so that resumeScanning offers the location
   * settings dialog at most once, even across a saved and restored state.
   */
  private static final int REQUEST_LOCATION_PERMISSIONS = 1003;
  /**
   * Set entry that stops showBluetoothPermissionsRationale from launching the rationale screen a
   * second time.
   */
  private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1004;


  //region Injected
  protected Counter refCounter;
  /**
   * Handed unchanged to the DevicePresenter in onCreate, so DeviceDiscoveryFragmentInjector must
   * set it before onCreate runs.
   */
  protected Provider deviceSource;
  protected Provider bondManager;
  protected Provider viewHolder;
  /**
   * Passed to the DevicePresenter constructor in onCreate.
   */
  protected DeviceSyncService realtimeDataService;
  /**
   * Receives the found hub address from the navigation arguments in onCreate.
   */
  protected HubScanner preferences;
  /**
   * Passed to the presenter as its Scheduler argument.
   */
  protected Scheduler dataStore;
  //endregion

  //region Internals
  /**
   * The adapter with the list of available devices.
   */
  private DeviceListAdapter deviceAdapter;
  /**
   * Bluetooth scanner object.
   */
  private StateMachine bluetoothAdapter;
  /**
   * The implementation of device presenter.
   */
  private DiscoveryView presenter;
  /**
   * Bundle key for the presenter's saved state. It is written only when saveState returns
   * non-null, so the restore path checks for the key before reading it.
   */
  private final String presenterStateKey = "presenter_state";
  /**
   * Keeps track of all opened dialogs for a nice clean up later.
   */
  private final Collection openDialogs = new HashSet<>();
  /**
   * True if the progress overlay is currently shown.
   */
  private boolean progressShown;
  /**
   * Set of requested permissions to prevent the alerts from popping up twice.
   */
  private final Set requestedPermissions = new HashSet<>();
  /**
   * Bluetooth permissions rationale launcher.
   */
  private final ActivityResultLauncher rationaleLauncher;
  /**
   * Re-usable location permission launcher.
   */
  private final ActivityResultLauncher locationPermissionLauncher;
  /**
   * App details settings launcher.
   */
  private final ActivityResultLauncher appSettingsLauncher;
  /**
   * Location settings launcher.
   */
  private final ActivityResultLauncher locationSettingsLauncher;
  /**
   * Re-usable Bluetooth enable launcher.
   */
  private final ActivityResultLauncher bluetoothEnableLauncher;
  /**
   * State of the location permissions.
   */
  private boolean locationOff;
  /**
   * State of the bluetooth permissions.
   */
  private boolean bluetoothOff;
  /**
   * Receives the result of the pending Bluetooth state change request.
   */
  private DeviceDiscoveryFragment.ResultCallback resultCallback;
  //endregion

  //region Fragment
  private RecyclerProgressBinding binding;
  //endregion

  public DeviceDiscoveryFragment() {
    // The Activity Result API needs every launcher to be registered before the fragment is
    // created, which is why all of them are set up here. The rationale screen's result goes to
    // onBluetoothPermissionResult.
    rationaleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onBluetoothPermissionResult);
    // The grant map for fine and coarse location goes to onLocationPermissionsResult.
    locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onLocationPermissionsResult);
    // On return from the app details settings screen, both location permissions are checked again.
    appSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLocationPermissionsStillDenied);
    // Any return from the location settings screen, whatever its result code, tells the presenter
    // to carry on.
    locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRequestGranted);
    // The result of the enable or disable Bluetooth request is passed to whichever resultCallback
    // runBluetoothStateChange stored last.
    bluetoothEnableLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::forwardActivityResult);
  }

  //region ViewState
  @Override
  public void bindRouter(final ViewState state) {
    // Update the device list
    deviceAdapter.submitList(state.getDevices());
    // The title line is visible only while the list is empty. updateUiState can set this
    // visibility again later.
    binding.titleText.setVisibility(
        state.getDevices().isEmpty() ? View.VISIBLE : View.GONE);

    // Show the appropriate message
    if (state.isAnyDeviceConnected()) {
      // Any connected device swaps the plain discovery text for a version with a clickable help
      // link.
      showHelpLinkText();
    } else {
      showEmptyMessage();
    }
  }

  /**
   * While scanning, the progress bar has no click listener. Once scanning stops, tapping it
   * restarts the scan through presenter.onScanStarted.
   */
  @Override
  public void setScanning(boolean scanning) {
    int colorId = scanning ? StringIds.f : StringIds.g;
    tintProgress(colorId);
    // Change on click behaviour
    binding.progressBar.setOnClickListener(scanning ? null : this::onRetryScanClicked);
  }
  //endregion

  //region Commands
  @Override
  public void startDiscovery() {
    // Both permissions are requested together, and onLocationPermissionsResult treats the request
    // as granted only if both are granted.
    locationPermissionLauncher.launch(new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
  }

  /**
   * Clears the Bluetooth flag. updateUiState then unlocks the orientation and falls back to the
   * location message or hides the info view.
   */
  @Override
  public void stopDiscovery() {
    bluetoothOff = false;
    updateUiState();
  }

  /**
   * The Bluetooth message takes priority over the location message in updateUiState, and the
   * orientation stays locked while this flag is set.
   */
  @Override
  public void showBluetoothOff() {
    bluetoothOff = true;
    updateUiState();
  }

  /**
   * Clears locationOff, so the location message is hidden unless the Bluetooth flag is set.
   */
  @Override
  public void showProgress() {
    locationOff = false;
    updateUiState();
  }

  /**
   * Sets locationOff, so the location message is shown unless the Bluetooth flag is also set.
   */
  @Override
  public void hideProgress() {
    locationOff = true;
    updateUiState();
  }

  /**
   * Shows an informational dialog with the device name and a single button that has no action.
   */
  @Override
  public void refreshDevice(final DiscoveredDeviceEntity deviceEntity) {
    showDialog(() -> createDeviceInfoDialog(deviceEntity));
  }

  @Override
  public void connectDevice(final DiscoveredDeviceEntity deviceEntity) {
    // Picks a title string per device type. Types that share a string, such as ValbeVex and
    // SmartLiBms, get the same title. A type not listed throws IllegalStateException before any
    // dialog opens.
    final int stringId;
    switch (deviceEntity.getDeviceType()) {
      case Peldevik:
      case BlackPeldevik:
      case PeldevikBoost:
        stringId = StringResourceIds.D0;
        break;
      case ValbeVex:
      case SmartLiBms:
        stringId = StringResourceIds.Z0;
        break;
      case Voltmeter:
        stringId = StringResourceIds.c1;
        break;
      case SmartSwitcher:
        stringId = StringResourceIds.S0;
        break;
      case ZalrevelPir:
        stringId = StringResourceIds.B0;
        break;
      case Multiplexer:
        stringId = StringResourceIds.L0;
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + deviceEntity.getDeviceType());
    }
    showDialog(() -> createDeviceTitleDialog(stringId, deviceEntity));
  }

  /**
   * Confirming the dialog passes the entity to presenter.onDeviceUpdated. Cancelling does nothing.
   */
  @Override
  public void pairDevice(final DiscoveredDeviceEntity deviceEntity) {
    showDialog(() -> createRemoveDeviceDialog(deviceEntity));
  }

  /**
   * The Multiplexer type gets its own reset dialog text. Every other type shares the generic reset
   * dialog.
   */
  @Override
  public void requestPairing(final DiscoveredDeviceEntity deviceEntity) {
    final Supplier task;
    if (deviceEntity.getDeviceType() == PhysicalDeviceType.Multiplexer) {
      task = () -> createMultiplexerResetDialog(deviceEntity);
    } else {
      task = () -> createDeviceResetDialog(deviceEntity);
    }
    showDialog(task);
  }

  /**
   * A ValbeVex gets a dialog with a contact link, a Multiplexer gets a connect confirmation that
   * calls presenter.onDeviceAdded, and any other type gets a plain error message.
   */
  @Override
  public void disconnectDevice(final DiscoveredDeviceEntity deviceEntity) {
    final Supplier task;
    switch (deviceEntity.getDeviceType()) {
      case ValbeVex:
        task = () -> createBatteryInfoDialog(deviceEntity);
        break;
      case Multiplexer:
        task = () -> createConnectDialog(deviceEntity);
        break;
      default:
        task = () -> createDeviceErrorDialog(deviceEntity);
    }
    showDialog(task);
  }

  /**
   * Uses the same type grouping as connectDevice, but the chosen string becomes the dialog message
   * instead of its title. An unlisted type also throws.
   */
  @Override
  public void forgetDevice(final DiscoveredDeviceEntity deviceEntity) {
    final int stringId;
    switch (deviceEntity.getDeviceType()) {
      case Peldevik:
      case BlackPeldevik:
      case PeldevikBoost:
        stringId = StringResourceIds.C0;
        break;
      case ValbeVex:
      case SmartLiBms:
        stringId = StringResourceIds.Y0;
        break;
      case Voltmeter:
        stringId = StringResourceIds.b1;
        break;
      case SmartSwitcher:
        stringId = StringResourceIds.R0;
        break;
      case ZalrevelPir:
        stringId = StringResourceIds.A0;
        break;
      case Multiplexer:
        stringId = StringResourceIds.K0;
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + deviceEntity.getDeviceType());
    }
    showDialog(() -> createDeviceMessageDialog(stringId, deviceEntity));
  }

  /**
   * Shows a notice dialog with the device name and no follow-up action.
   */
  @Override
  public void unpairDevice(final DiscoveredDeviceEntity deviceEntity) {
    showDialog(() -> createDeviceNoticeDialog(deviceEntity));
  }

  @Override
  public void resumeScanning() {
    // Set.add returns false when the key is already present, so a second call returns before any
    // dialog is shown.
    if (!requestedPermissions.add(REQUEST_LOCATION_PERMISSIONS)) return;
    showDialog(this::createLocationSettingsDialog);
  }

  @Override
  public void showBluetoothPermissionsRationale() {
    // Ask for Bluetooth permissions only once
    if (!requestedPermissions.add(REQUEST_BLUETOOTH_PERMISSIONS)) return;

    // The rationale screen's result comes back through rationaleLauncher, and only RESULT_OK
    // resumes the scan.
    final Intent intent = RationaleActivity.createIntent(
        requireContext(), RationaleActivity.RationaleIntention.BluetoothPermissions);

    rationaleLauncher.launch(intent);
  }

  @Override
  public void requestBluetoothPermission() {
    // Ask only once
    if (!requestedPermissions.add(REQUEST_ENABLE_BT)) return;

    // Started with startActivity rather than a launcher, so no result comes back to this fragment.
    final Intent intent = RequestBluetoothPermissionActivity.createIntent(requireContext());
    startActivity(intent);
  }

  @Override
  public void onDestroyView() {
    // Detaches the presenter first so it stops pushing state into a view that is going away. Then
    // the open dialogs are closed and the orientation lock is released while the activity can
    // still be reached.
    presenter.detachView(this);
    // Close all dialogs to prevent memory leaks from android fragments
    dismissDialogs();
    hideProgress2();
    super.onDestroyView();
  }

  @Override
  public Completable createBluetoothPickerRequest(final int requestedState) {
    // From API 26 on, the change goes through a system request intent wrapped in a Completable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return this.createBluetoothStateTask(requestedState);
    // Older devices change the state directly
    return bluetoothAdapter.openSession(requestedState);
  }
  //endregion

  //region Lifecycle
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned root view itself.
    binding = RecyclerProgressBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Show the empty message until devices are found
    showEmptyMessage();

    // The dimension is read in pixels and truncated to an int, and the same value is used by both
    // item decorations.
    final int edgeSpacing = (int) getResources().getDimension(ResourceIdsA.b);

    // The adapter's click listener is attached only between onResume and onPause, so clicks
    // outside that window reach no presenter.
    deviceAdapter = new DeviceListAdapter();
    // Hook onto the adapter
    binding.recyclerView.setAdapter(deviceAdapter);
    binding.recyclerView.addItemDecoration(new TopSpacingDecoration(edgeSpacing));
    binding.recyclerView.addItemDecoration(
        new SpacingItemDecoration(edgeSpacing, 0, edgeSpacing, edgeSpacing));
    // Adjust the default item animator, if present
    final SimpleItemAnimator animator =
        (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
    // Applied only when the animator is a SimpleItemAnimator; any other animator is left as is.
    if (animator != null) animator.setSupportsChangeAnimations(false);

    // Set the title for this particular fragment
    requireActivity().setTitle(StringResourceIds.a1);

    // Restore the requested permissions if needed
    if (savedInstanceState != null) restoreRequestedPermissions(savedInstanceState);

    // Restore presenter state if present
    final Parcelable presenterState;
    // The presenter gets null either on a fresh start or when saveState returned null before the
    // last save.
    if (savedInstanceState == null || !savedInstanceState.containsKey(presenterStateKey)) {
      presenterState = null;
    } else {
      presenterState = savedInstanceState.getParcelable(presenterStateKey);
    }
    // Re-attaches this fragment as the presenter's view on every view creation, which pairs with
    // detachView in onDestroyView.
    presenter.restoreState(this, presenterState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Isolate a bundle of purely Serializable objects
    outState.putSerializable("requested_permissions", new HashSet(requestedPermissions));

    // And save the presenter state separately
    final Parcelable presenterState = presenter.saveState();
    // When saveState returns null, no entry is written, which is why onViewCreated checks
    // containsKey.
    if (presenterState != null) outState.putParcelable(presenterStateKey, presenterState);
  }

  @Override
  public void onResume() {
    // Removal requests from list items reach presenter.onDeviceRemoved only while the fragment is
    // resumed.
    super.onResume();
    // Hook to the current view
    deviceAdapter.setListener(presenter::onDeviceRemoved);
  }

  @Override
  public void onPause() {
    // Clearing the listener stops item clicks from reaching the presenter while the fragment is
    // paused.
    super.onPause();
    // Unhook from the current view
    deviceAdapter.setListener(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // requireArguments throws if the fragment was created without arguments. The injected fields
    // must already be set, because the presenter and view model below read them.
    super.onCreate(savedInstanceState);
    // Unpack routing extras
    final DeviceDiscoveryFragmentArgs routeArgs = DeviceDiscoveryFragmentArgs.fromBundle(requireArguments());
    final MainApplication context = MainApplication.from(requireContext());

    // Address of a found hub, if one was passed in the arguments
    final String serverHost = routeArgs.getFoundHubAddress();
    // A missing address is skipped here but still passed to the presenter as null.
    if (serverHost != null) preferences.addPendingAddress(serverHost);

    // Create the presenter
    presenter = new DevicePresenter(
        context.getSessionStore(), deviceSource, bondManager,
        context.getCrashReporter(), context.getNetworkClient(),
        realtimeDataService, context.getCredentialStore(), context.getWorkScheduler(),
        context.getAlarmScheduler(), context.getEventBus(), context.getBatteryService(),
        context.getFileStore(), context.getSyncManager(), context.getSensorRegistry(),
        context.getScheduler(), dataStore, getResources(), serverHost);
    // Bluetooth connectivity manager
    bluetoothAdapter = context.getCrashReporter();


    // Create the view model that provides the virtual view of running Bluetooth discovery
    new ViewModelProvider(
        this,
        new DeviceDiscoveryViewModel.DeviceDiscoveryViewModelFactory(
            context.getSessionStore(), context.getNetworkClient(), refCounter))
        .get(DeviceDiscoveryViewModel.class);
  }
  //endregion

  //region Helpers
  /**
   * Allows the screen to rotate.
   */
  private void hideProgress2() {
    // The progressShown flag makes this safe to call repeatedly: only the first call after
    // showProgress2 unlocks the orientation.
    if (!progressShown) return;
    OrientationUtils.unlockOrientation(requireActivity());
    progressShown = false;
  }

  /**
   * Only the text is replaced. A link movement method left by showHelpLinkText stays on the view.
   */
  private void showEmptyMessage() {
    // Make sure the device discovery text is in place
    binding.titleText.setText(StringResourceIds.u0);
  }
  //endregion

  //region Dispatchers
  private void onRequestGranted(final ActivityResult result) {
    // Runs on any return from the location settings screen, without checking the result code.
    presenter.onScanStopped();
  }

  /**
   * Positive button handler of the remove dialog. The dialog and button arguments are ignored.
   */
  private void onRemoveConfirmed(
      final DiscoveredDeviceEntity deviceEntity, final DialogInterface dialog, final int which) {
    presenter.onDeviceUpdated(deviceEntity);
  }

  /**
   * Positive button of the location settings dialog.
   */
  private void onEnableLocationClicked(final DialogInterface dialog, final int which) {
    openLocationSettings();
  }

  /**
   * Positive button of the app settings dialog.
   */
  private void onOpenAppSettingsClicked(final DialogInterface dialog, final int which) {
    openAppSettings();
  }

  /**
   * A permission missing from the map counts as denied. For example, fine granted and coarse
   * denied gives granted = false, which opens the app settings dialog.
   */
  private void onLocationPermissionsResult(final Map permissionMap) {
    final Boolean fineLocation = (Boolean)
        permissionMap.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
    final Boolean coarseLocation = (Boolean)
        permissionMap.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
    // The null checks guard the unboxing in case the map holds null values for these keys.
    final boolean granted = fineLocation != null && fineLocation && coarseLocation != null && coarseLocation;
    if (granted) presenter.onScanStopped();
    else {
      // One or both permissions are denied, offer to open the app settings
      showDialog(this::createAppSettingsDialog);
      Timber.w("Location permissions are denied");
    }
  }

  /**
   * If the permissions are still denied, this only logs a warning and does not offer the settings
   * dialog again.
   */
  private void onLocationPermissionsStillDenied(final ActivityResult result) {
    // Check the state of the permissions after returning from the app settings
    final boolean fineLocationGranted = ContextCompat.checkSelfPermission(requireContext(),
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    final boolean coarseLocationGranted = ContextCompat.checkSelfPermission(requireContext(),
        Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
    if (fineLocationGranted && coarseLocationGranted) presenter.onScanStopped();
    else Timber.w("Location permissions are still denied");
  }

  /**
   * Any result code other than RESULT_OK, including a back press, leaves scanning stopped and only
   * logs.
   */
  private void onBluetoothPermissionResult(final ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) presenter.onScanStopped();
    else Timber.w("Bluetooth permissions (SDK 31) are denied");
  }

  /**
   * Positive button of the Multiplexer connect dialog.
   */
  private void onConnectConfirmed(
      final DiscoveredDeviceEntity deviceEntity, final DialogInterface dialog, final int which) {
    presenter.onDeviceAdded(deviceEntity);
  }

  /**
   * Set as the progress bar's click listener only while not scanning.
   */
  private void onRetryScanClicked(final View view) {
    presenter.onScanStarted();
  }
  //endregion

  //region Dialogs
  private AlertDialog createLocationSettingsDialog() {
    // Each create method calls show(), so showDialog receives a dialog that is already visible. A
    // negative button with a null listener just closes the dialog.
    return new AlertDialog.Builder(requireContext())
        .setTitle(StringResourceIds.C5)
        .setMessage(StringResourceIds.B5)
        .setPositiveButton(StringResourceIds.D5, this::onEnableLocationClicked)
        .setNegativeButton(StringResourceIds.h, null)
        .show();
  }

  /**
   * Offered after a location permission denial. Its positive button opens the app details settings
   * screen.
   */
  private AlertDialog createAppSettingsDialog() {
    return new AlertDialog.Builder(requireContext())
        .setTitle(getString(StringResourceIds.A5))
        .setMessage(getString(StringResourceIds.y5))
        .setPositiveButton(StringResourceIds.z5, this::onOpenAppSettingsClicked)
        .setNegativeButton(StringResourceIds.h, null)
        .show();
  }

  /**
   * Confirmation for removal. The entity is captured by the lambda so that onRemoveConfirmed knows
   * which device to act on.
   */
  private AlertDialog createRemoveDeviceDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(StringResourceIds.J0, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.I0, (a, b) -> onRemoveConfirmed(deviceEntity, a, b))
        .setNegativeButton(StringResourceIds.H0, null)
        .show();
  }

  /**
   * Confirmation whose positive button forwards the entity to onConnectConfirmed.
   */
  private AlertDialog createConnectDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(StringResourceIds.G0, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.F0, (a, b) -> onConnectConfirmed(deviceEntity, a, b))
        .setNegativeButton(StringResourceIds.E0, null)
        .show();
  }

  /**
   * Informational only, with a single button that has no action.
   */
  private AlertDialog createDeviceInfoDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(StringResourceIds.x0, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  /**
   * Device name in the title and a fixed message below it.
   */
  private AlertDialog createDeviceResetDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setTitle(getString(StringResourceIds.z0, deviceEntity.getName()))
        .setMessage(StringResourceIds.y0)
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  // This is used for Mux
  private AlertDialog createMultiplexerResetDialog(final DiscoveredDeviceEntity deviceEntity) {
    // Same layout as createDeviceResetDialog but with the Multiplexer strings.
    return new AlertDialog.Builder(requireContext())
        .setTitle(getString(StringResourceIds.O0, deviceEntity.getName()))
        .setMessage(StringResourceIds.N0)
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  // This is used for Battery; the message contains a clickable link
  private AlertDialog createBatteryInfoDialog(final DiscoveredDeviceEntity deviceEntity) {
    // Build the link
    final String subject = getString(StringResourceIds.V0, deviceEntity.getName());
    // Subject and action text are URI-encoded before they are placed into the link, so spaces and
    // reserved characters do not break the URL.
    final String siteName = getString(StringResourceIds.p);
    final String contactAction = getString(StringResourceIds.U0, siteName);
    final String urlBase = getString(StringResourceIds.T0);
    final String url = getString(StringResourceIds.X0, deviceEntity.getName(), urlBase,
        Uri.encode(subject), Uri.encode(contactAction));
    // The finished URL is inserted into HTML markup together with the device name.
    final String htmlContent = getString(StringResourceIds.W0, deviceEntity.getName(), url);

    // Render the HTML markup and make the link clickable
    final AlertDialog dialog =
        new AlertDialog.Builder(requireContext())
            .setMessage(HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_COMPACT))
            .setPositiveButton(StringResourceIds.i, null)
            .show();
    ((TextView) dialog.findViewById(android.R.id.message))
        .setMovementMethod(LinkMovementMethod.getInstance());
    // The movement method is set after show(), because the message TextView can only be found once
    // the dialog has been shown. Without it the link would not respond to taps.
    return dialog;
  }

  /**
   * Fallback dialog for device types not handled specially in disconnectDevice.
   */
  private AlertDialog createDeviceErrorDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(StringResourceIds.t0, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  /**
   * Message dialog with the device name and one button that has no action.
   */
  private AlertDialog createDeviceNoticeDialog(final DiscoveredDeviceEntity deviceEntity) {
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(StringResourceIds.s0, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  /**
   * The stringId format must take the device name as its argument.
   */
  private AlertDialog createDeviceMessageDialog(
      final int stringId, final DiscoveredDeviceEntity deviceEntity) {
    // Shows information about a particular device
    return new AlertDialog.Builder(requireContext())
        .setMessage(getString(stringId, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }

  /**
   * Title-only dialog. The stringId comes from connectDevice's type mapping.
   */
  private AlertDialog createDeviceTitleDialog(
      final int stringId, final DiscoveredDeviceEntity deviceEntity) {
    // Shows information about a particular device
    return new AlertDialog.Builder(requireContext())
        .setTitle(getString(stringId, deviceEntity.getName()))
        .setPositiveButton(StringResourceIds.i, null)
        .show();
  }
  //endregion

  //region Bluetooth picker
  private Completable createBluetoothStateTask(final int requestedState) {
    // Completable.create defers the work until subscription, so each subscriber triggers its own
    // check and, if needed, its own system request.
    return Completable.create(emitter -> runBluetoothStateChange(requestedState, emitter));
  }

  private void runBluetoothStateChange(final int requestedState, final CompletableEmitter emitter) {
    // The adapter state is compared with requestedState as a plain int.
    final int currentAdapterState = bluetoothAdapter.getState();
    if (currentAdapterState == -1) {
      // Bluetooth hardware is unsupported on the device.
      emitter.onError(new UnsupportedOperationException("BLE hardware is unsupported"));
    } else if (requestedState != currentAdapterState) {
      // Ask the user to change the Bluetooth state
      resultCallback = result -> handleBluetoothStateResult(requestedState, emitter, result);
      // Each request overwrites resultCallback, so only the most recent request receives the
      // launcher result. requestedState 1 sends the enable intent, and any other differing value
      // sends the disable intent. For example, requested 0 with current 1 sends the disable
      // intent.
      if (requestedState == 1) {
        final Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        bluetoothEnableLauncher.launch(enableBtIntent);
      } else {
        final Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
        bluetoothEnableLauncher.launch(enableBtIntent);
      }
    } else {
      // Both current and requested states are the same
      emitter.onComplete();
    }
  }

  private void handleBluetoothStateResult(
      final int requestedState, final CompletableEmitter emitter, final ActivityResult result) {
    // Both conditions must hold. RESULT_OK while the adapter has not yet reached the requested
    // state still ends in an error.
    if (result.getResultCode() == Activity.RESULT_OK && bluetoothAdapter.getState() == requestedState) {
      // Success, the Bluetooth adapter is successfully set to the requested state
      emitter.onComplete();
    } else {
      // Adapter state has not been changed or the user denied the request
      emitter.onError(new RuntimeException("Failed to change bluetooth state"));
    }
  }

  private void forwardActivityResult(final ActivityResult result) {
    // Relies on runBluetoothStateChange having stored resultCallback before
    // bluetoothEnableLauncher was launched.
    resultCallback.onResult(result);
  }

  private void restoreRequestedPermissions(final Bundle savedInstanceState) {
    // If the key is absent, the current set is left as it is.
    if (savedInstanceState.containsKey("requested_permissions")) {
      // Restore cached requested permissions
      final Set permissions = (Set) savedInstanceState.getSerializable("requested_permissions");
      // Replacing rather than merging makes the restored set match exactly what was saved.
      requestedPermissions.clear();
      requestedPermissions.addAll(permissions);
    }
  }

  private void dismissDialogs() {
    // Each open dialog is dismissed in turn, and the set is emptied afterwards.
    for (DialogInterface dialog : (Collection<DialogInterface>) openDialogs) {
      dialog.dismiss();
    }
    openDialogs.clear();
  }

  private void showDialog(final Supplier task) {
    // Creating and showing happen inside the supplier, and the cast requires every supplier to
    // return an AlertDialog.
    final Dialog dialog = (AlertDialog) task.get();
    openDialogs.add(dialog);
    // Dispose of the reference when dismissed
    final Collection collection = openDialogs;
    Objects.requireNonNull(collection);
    // Removing the dialog on dismiss keeps openDialogs limited to dialogs that are still showing.
    dialog.setOnDismissListener(dialog1 -> {
      collection.remove(dialog1);
    });
  }

  /**
   * Locks the screen to its current orientation.
   */
  private void showProgress2() {
    // Guarded by progressShown so that repeated calls lock the orientation only once, matching a
    // single unlock in hideProgress2.
    if (progressShown) return;
    OrientationUtils.lockToCurrentOrientation(requireActivity());
    progressShown = true;
  }
  //endregion

  //region Settings
  private void openHelpPage() {
    // Reached from the clickable span that showHelpLinkText adds to the title.
    final NavDirections action = DeviceDiscoveryDirections.getDeviceDiscoveryAction();
    getNavController().navigate(action);
  }

  private void openLocationSettings() {
    // The return from this screen is handled by onRequestGranted.
    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    locationSettingsLauncher.launch(intent);
  }

  private void openAppSettings() {
    // The return from this screen is handled by onLocationPermissionsStillDenied, which checks
    // both permissions again.
    final Intent intent = new Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.gallarex.multidevices"));
    appSettingsLauncher.launch(intent);
  }
  //endregion

  //region UI
  private void updateUiState() {
    // The orientation stays locked exactly while the Bluetooth message is shown.
    if (bluetoothOff) showProgress2();
    else hideProgress2();

    // Priority order is Bluetooth, then location, then nothing. With both flags true, the
    // Bluetooth text is shown and the title is hidden.
    if (bluetoothOff) {
      // Show the info view for the Bluetooth state
      binding.contentLayout.setVisibility(View.VISIBLE);
      binding.footerText.setText(StringResourceIds.P0);
      binding.titleText.setVisibility(View.GONE);
    } else if (locationOff) {
      // Do the same but for the location
      binding.contentLayout.setVisibility(View.VISIBLE);
      binding.footerText.setText(StringResourceIds.Q0);
      binding.titleText.setVisibility(View.VISIBLE);
    } else {
      // Hide info view
      binding.contentLayout.setVisibility(View.GONE);
      binding.footerText.setText(null);
      binding.titleText.setVisibility(View.VISIBLE);
    }
  }

  private void tintProgress(final int colorId) {
    // The color id comes from setScanning and depends on the scanning state.
    final ColorStateList list = ContextCompat.getColorStateList(requireContext(), colorId);
    // From API 21 on, the tint list is applied to the progress bar directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      binding.progressBar.setIndeterminateTintList(list);
    else {
      // Older APIs tint the drawable through DrawableCompat and set it back on the progress bar.
      Drawable progressDrawable = binding.progressBar.getIndeterminateDrawable();
      DrawableCompat.setTintList(progressDrawable, list);
      binding.progressBar.setIndeterminateDrawable(progressDrawable);
    }
  }

  /**
   * Adds a clickable span linking to the help page.
   */
  private void showHelpLinkText() {
    // Parse the entire text and extract the clickable segment
    final String longMessage = getString(StringResourceIds.v0);
    // The short text must occur inside the long text. Otherwise indexOf returns -1 and setSpan is
    // given an invalid start.
    final String shortMessage = getString(StringResourceIds.w0);
    final int seriesStartIndex = longMessage.indexOf(shortMessage);
    // The span end is exclusive. For example, a match at index 10 with length 4 covers characters
    // 10 to 13.
    final int seriesEndIndex = seriesStartIndex + shortMessage.length();
    final SpannableString spannable = new SpannableString(longMessage);
    spannable.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View v) {
        // Tapping the linked part navigates to the help page.
        openHelpPage();
      }
    }, seriesStartIndex, seriesEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Make the link clickable
    binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
    // And display the text we prepared above
    binding.titleText.setText(spannable, TextView.BufferType.SPANNABLE);
  }
  //endregion

  private interface ResultCallback {
    /**
     * Single-method hook that carries one activity result back to the pending Completable emitter.
     */
    void onResult(ActivityResult result);
  }
}
