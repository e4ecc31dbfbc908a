/*
 * Shows details for one battery, whose id comes from the navigation arguments, and lets the user
 * refresh it or act on it. onCreate builds a BatteryDetailsPresenter from application-wide
 * services. onViewCreated sets up the list and then attaches this fragment as both view and
 * router. The presenter drives the screen through the BatteryDetailsView callbacks and asks for
 * navigation through the GroupNavigator methods. onDestroyView detaches both roles. A banner card
 * above the list either warns about a low or blocked battery or offers a recharge/reboot action.
 * The options menu exposes refresh and send actions, whose enabled and visible states follow the
 * presenter's callbacks.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.gallarex.btbattery.MainApplication;

import base.BaseFragment;
import app.battery.BatteryDetailsConfiguration;
import collect.CollectionUtils;
import app.battery4.ControlState;
import app.databinding.RecyclerLayoutBinding;
import app.battery.details.BatteryDataLoader;
import app.battery.details.BatteryDetailsActions;
import app.battery.details.BatteryDetailsPresenter;
import app.battery.details.BatteryDetailsView;
import app.battery.details.BatteryViewState;
import app.battery.details.GroupNavigator;
import app.fenvivio.BatteryEntity;
import ids.DimenIds;
import ids.DrawableIds;
import ids.MenuIds;
import app.ids.StringIds;
import app.ids.StringResourceIds;
import ids.ViewIds;
import app.device.mapping.BatteryFormatter;
import app.device.mapping.BatteryMapper;
import app.workspace.profile.ProfilePresenter;
import app.reflect.DeviceState;
import app.reflect.MathUtils;
import app.device4.ServiceLevel;
import app.thermal.TemperatureLevels;
import app.ui.SpacingItemDecoration;
import app.ui.ThrottleUtils;
import app.ui.TopSpacingDecoration;

import java.util.function.Function;

public final class BatteryDetailsFragment extends BaseFragment implements BatteryDetailsView, GroupNavigator {

    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private BatteryDetailsAdapter adapter;

    /**
     * Lives from onCreate onward. It is attached in onViewCreated and detached in onDestroyView.
     */
    private BatteryDetailsActions presenter;

    private ProgressDialog progressDialog;

    /**
     * The refresh item. It stays null until the options menu is inflated, so every use checks for
     * null.
     */
    private MenuItem secondaryMenuItem;

    /**
     * The send item. It is visible only when the current state allows debug sends.
     */
    private MenuItem primaryMenuItem;

    private RecyclerLayoutBinding binding;

    /**
     * Maps a string id to a new BatteryDataLoader. It is handed to the adapter in onViewCreated.
     */
    private Function itemClickHandler;

    /**
     * A throttled wrapper around handleMenuItem, used only for the refresh item.
     */
    private Function menuItemHandler;

    /**
     * The connection manager; its getCount value is passed when formatting temperatures in
     * showSuccess.
     */
    private DeviceState settings;

    /**
     * The last state received. It is cleared in onDestroyView so menu updates skip until new state
     * arrives.
     */
    private BatteryViewState state;

    private int normalColor;

    private int alertColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = RecyclerLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would never run and both menu item fields would
        // stay null.
        setHasOptionsMenu(true);
        // requireArguments throws if the fragment was opened without arguments. The battery id
        // therefore must be supplied by navigation.
        BatteryDetailsArgs args = BatteryDetailsArgs.fromBundle(requireArguments());
        final MainApplication app = MainApplication.from(requireContext());
        settings = app.getConnectionManager();
        presenter = new BatteryDetailsPresenter(
                app.getStateMachine(), app.getCacheManager(),
                app.getCredentialStore(),
                app.getSensorRegistry(),
                app.getRetryPolicy(),
                app.getCrashReporter(),
                new BatteryMapper(app.getBatteryMonitor(),
                        app.getSensorRegistry(),
                        app.getStateMachine(),
                        app.getRetryPolicy(),
                        app.getWorkScheduler(),
                        app.getConnectionManager(),
                        app.getEventBus(),
                        app.getRealtimeSource(),
                        new BatteryFormatter(requireContext()),
                        app.getCrashReporter()),
                settings,
                args.getBatteryId(),
                getResources());
        this.itemClickHandler = id -> createProfilePresenter(app, (String) id);
        // Rapid repeated refresh taps go through the throttle instead of calling the presenter
        // each time.
        this.menuItemHandler = ThrottleUtils.throttleFunction(item -> handleMenuItem((MenuItem) item), Boolean.TRUE);
    }

    private ProfilePresenter createProfilePresenter(MainApplication application, String id) {
        return new BatteryDataLoader(getResources(), application.getSyncManager(), application.getStateMachine(), id);
    }

    static ProfilePresenter createPresenter(BatteryDetailsFragment fragment, MainApplication application, String id) {
        return fragment.createProfilePresenter(application, id);
    }

    static Boolean onMenuItemSelected(BatteryDetailsFragment fragment, MenuItem menuItem) {
        return fragment.handleMenuItem(menuItem);
    }

    private Boolean handleMenuItem(MenuItem menuItem) {
        // Only refresh is handled here. Any other item returns false.
        if (menuItem.getItemId() == ViewIds.action_refresh) {
            presenter.refreshBatteryInfo();
            return true;
        }
        return false;
    }

    private void onLowBatteryClick(View view) {
        presenter.sendCommand();
    }

    private void onEnableClick(View view) {
        presenter.openGroup();
    }

    /**
     * true gives the alert colour, a warning icon and the low-battery text. false gives the normal
     * colour, forces the icon visible, and shows the recharge/reboot text.
     */
    private void updateBanner(boolean atRisk) {
        if (atRisk) {
            binding.cardView.setCardBackgroundColor(alertColor);
            binding.titleText.setTextColor(alertColor);
            binding.iconImage.setImageResource(DrawableIds.ic_warning);
            binding.titleText.setText(getResources().getString(StringResourceIds.low_battery_banner));
        } else {
            binding.cardView.setCardBackgroundColor(normalColor);
            binding.titleText.setTextColor(normalColor);
            binding.iconImage.setVisibility(View.VISIBLE);
            binding.iconImage.setImageResource(DrawableIds.ic_recharge_reboot);
            binding.titleText.setText(getResources().getString(StringResourceIds.recharge_reboot_banner));
        }
    }

    private void updateMenuVisibility() {
        // The menu and the first state can arrive in either order. This method is called from both
        // places, so whichever comes second applies the visibility.
        if (state == null) return;
        if (primaryMenuItem == null) return;
        primaryMenuItem.setVisible(state.isDebugSendAllowed());
    }

    private void setRefreshEnabled(boolean progress) {
        if (secondaryMenuItem == null) return;
        secondaryMenuItem.setEnabled(progress);
    }

    @Override
    public void showLoading() {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.iconImage.setVisibility(View.GONE);
        // Refresh stays disabled while loading; showFinished turns it back on.
        setRefreshEnabled(false);
    }

    @Override
    public void navigateToGroup(String groupId) {
        BatteryDetailsDirections.StartBeldaDorAction action = BatteryDetailsDirections.startBeldaDor(groupId);
        getNavController().navigate(action);
    }

    @Override
    public void showProgress() {
        // Dismisses any progress dialog and re-enables the send item that hideProgress disabled.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (primaryMenuItem != null) {
            primaryMenuItem.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first so it makes no further callbacks into the dying view.
        // The dialog is then dismissed so it does not outlive the view.
        presenter.detachView(this);
        presenter.removeRouter(this);
        state = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.battery_details, menu);
        primaryMenuItem = menu.findItem(ViewIds.action_send);
        secondaryMenuItem = menu.findItem(ViewIds.action_refresh);
        // Applies send-item visibility at once if showBatteryDetails already ran before the menu
        // was inflated.
        updateMenuVisibility();
    }

    @Override
    public void showBatteryDetails(BatteryViewState viewState) {
        state = viewState;
        BatteryEntity battery = viewState.getBattery();
        BatteryDetailsConfiguration configuration = viewState.getConfiguration();
        requireActivity().setTitle(battery.getDisplayName());

        adapter.setWorkspace(configuration);
        // The adapter always receives a one-element list holding this battery.
        adapter.submitGroups(CollectionUtils.listOf(battery));

        // A low or blocked battery without winter mode always shows the warning banner
        if (!battery.isMultiplexerDevice()) {
            if (battery.getTemperatureState() == ServiceLevel.Low && battery.getWinterMode() != ControlState.Enabled ||
                    battery.getTemperatureState() == ServiceLevel.Blocked && battery.getWinterMode() != ControlState.Enabled) {
                binding.cardView.setVisibility(View.VISIBLE);
                updateBanner(true);
                binding.cardView.setOnClickListener(this::onLowBatteryClick);
            } else {
                // Not at risk: the recharge/reboot banner appears only when the BeldaDor option is
                // required, and tapping it opens the group. Otherwise the card is hidden.
                if (battery.isBeldaDorOptionRequired()) {
                    binding.cardView.setVisibility(View.VISIBLE);
                    updateBanner(false);
                    binding.cardView.setOnClickListener(this::onEnableClick);
                } else {
                    binding.cardView.setVisibility(View.GONE);
                }
            }
        } else {
            binding.cardView.setVisibility(View.GONE);
        }
        updateMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_refresh) {
            // Refresh goes through the throttled handler, whose Boolean result is unboxed here.
            // Send subscribes on the presenter directly.
            return (boolean) this.menuItemHandler.apply(item);
        } else if (item.getItemId() == ViewIds.action_send) {
            presenter.subscribe();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showFailure() {
        // Shows the card and icon again and stops the spinner before raising the error dialog.
        binding.cardView.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
        binding.iconImage.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getString(StringResourceIds.error_title))
                .setMessage(getResources().getString(StringResourceIds.error_message))
                .setPositiveButton(getResources().getString(StringResourceIds.ok), null)
                .show();
    }

    @Override
    public void showSuccess() {
        BatteryFormatter batteryFormatter = new BatteryFormatter(requireContext());

        // Two fixed temperature levels are formatted with the connection manager's count. The
        // results fill the two placeholders in the temperature message.
        String tempC = batteryFormatter.formatMetric(TemperatureLevels.tempMinus30CAlt, settings.getCount());

        String EStemp1C = batteryFormatter.formatMetric(TemperatureLevels.tempMinus35C, settings.getCount());

        new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getString(StringResourceIds.temperature_title))
                .setMessage(Html.fromHtml(getResources().getString(StringResourceIds.temperature_message, tempC, EStemp1C)))
                .setPositiveButton(getResources().getString(StringResourceIds.ok), null)
                .show();
    }

    @Override
    public void showFinished() {
        binding.progressBar.setVisibility(View.GONE);
        binding.iconImage.setVisibility(View.VISIBLE);
        // Ends the loading state that showLoading started, including re-enabling refresh.
        setRefreshEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        // The banner colours are resolved here because updateBanner needs them and a context is
        // available.
        normalColor = ContextCompat.getColor(context, StringIds.banner_normal);
        alertColor = ContextCompat.getColor(context, StringIds.banner_alert);

        BatteryDetailsConfiguration configuration = BatteryDetailsConfiguration.builder().build();
        // Starts with a default configuration. Every showBatteryDetails call replaces it via
        // setWorkspace.
        adapter = new BatteryDetailsAdapter(requireContext(), configuration, true, itemClickHandler);
        binding.recyclerView.setAdapter(adapter);

        int spacing = getResources().getDimensionPixelSize(DimenIds.card_spacing);
        binding.recyclerView.addItemDecoration(new TopSpacingDecoration(spacing));
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, spacing));

        // Disable change animations.
        SimpleItemAnimator animator = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        // Attaching happens last, after the adapter and colours are ready, because presenter
        // callbacks such as showBatteryDetails use them.
        presenter.setRouter(this);
        presenter.attachView(this);
    }

    @Override
    public void hideProgress() {
        if (progressDialog == null) {
            // At most one dialog exists at a time. It cannot be cancelled by the user, so only
            // showProgress or onDestroyView removes it.
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getString(StringResourceIds.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // The send item stays disabled while the dialog is up; showProgress re-enables it.
        if (primaryMenuItem != null) {
            primaryMenuItem.setEnabled(false);
        }
    }

    @Override
    public void showBatteryInfo(String defaultWorkspaceId, String batteryId) {
        BatteryDetailsDirections.UpdateBatteryAction action;
        // Navigation uses only the workspace id.
        action = BatteryDetailsDirections.updateBattery(defaultWorkspaceId);
        getNavController().navigate(action);
    }
}
