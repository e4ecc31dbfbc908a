/*
 * Shows the details of one PeldeVik controller and turns the presenter's navigation callbacks into
 * the directions built by PeldeVikActions. onCreate builds the presenter from the application's
 * services and the controller id in the fragment arguments. onViewCreated sets up the list and the
 * card, then attaches the fragment as both view and router, and onDestroyView undoes both before
 * the binding is dropped. The presenter pushes state through showState, which is stored for the
 * options menu and rendered into the title, the card and the adapter. The load-port card sends
 * clicks to the presenter to reload details, and two callbacks switch its progress and enabled
 * state.
 */
package com.gallarex.btbattery.ui.peldevik_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SimpleItemAnimator;

import base.BaseFragment;

import com.gallarex.btbattery.MainApplication;

import controllers.MoonRayAdapter;
import controllers.MoonRayArgs;
import controllers.MoonRayClickListener;

import app.databinding.DetailBinding;

import app.ui.SpacingItemDecoration;
import app.ui.TopSpacingDecoration;

import peldevik.details.ControllerPreferencesPresenter;
import peldevik.details.PeldeVikControllerView;
import peldevik.details.PeldeVikDetailsPresenter;
import peldevik.details.PeldeVikDetailsState;
import peldevik.details.PeldeVikDetailsView;

import app.braromex.ControllerStore;
import app.braromex.DeviceLookup;

import java.util.Optional;

import java.util.function.Function;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.DetailMapper;

import app.workspace.profile.ProfilePresenter;

import app.profile.WorkspaceProfileId;

import resources.DimenResourceIds;
import resources.IdResourceIds;
import resources.MenuResourceIds;
import app.ids.StringResourceIds;

import app.reflect.MathUtils;

public final class PeldeVikDetailsFragment extends BaseFragment implements PeldeVikControllerView {
	/**
	 * Set in onCreateView and cleared in onDestroyView; valid only between them.
	 */
	private DetailBinding binding;
	private MoonRayAdapter adapter;
	private PeldeVikDetailsView presenter;
	/**
	 * Last state from showState; onCreateOptionsMenu reads it to decide whether the stats item is
	 * shown.
	 */
	private PeldeVikDetailsState state;
	/**
	 * Built in onCreate, before any view exists, and handed to the adapter in onViewCreated.
	 */
	private Function listener;

	/**
	 * Static entry to the private createController; it builds a new ControllerPreferencesPresenter
	 * for the id str on each call.
	 */
	public static ProfilePresenter createControllerFor(PeldeVikDetailsFragment fragment, MainApplication application, String str) {
		return fragment.createController(application, str);
	}


	/**
	 * The selected state sets the look of the card, label and icon together, and the label text is
	 * picked from the enabled or disabled string resource.
	 */
	private void updateToggleState(boolean z) {
		this.binding.cardView.setSelected(z);
		this.binding.textView.setSelected(z);
		this.binding.textView.setText(z ? StringResourceIds.loadPortEnabled : StringResourceIds.loadPortDisabled);
		this.binding.imageView.setSelected(z);
	}

	private ProfilePresenter createController(MainApplication application, String str) {
		return new ControllerPreferencesPresenter(getResources(), application.getSyncManager(), application.getNotificationRegistry(), str);
	}

	/**
	 * Bound to card clicks in onViewCreated.
	 */
	private void onRefreshClicked(View view) {
		this.presenter.loadDetails();
	}

	private void setGroupVisible(boolean isGroupVisible) {
		// Hiding the card also removes its space from the
		// layout.
		int toggleVisibility = isGroupVisible ? View.VISIBLE : View.GONE;
		binding.cardView.setVisibility(toggleVisibility);
	}

	@Override
	public void showSaveSuccess() {
		// Swaps the icon for the progress bar and disables the card, blocking further taps until
		// showLoadPortError restores it.
		this.binding.imageView.setVisibility(View.GONE);
		this.binding.progressBar.setVisibility(View.VISIBLE);
		this.binding.cardView.setEnabled(false);
	}

	@Override
	public void showLoadPortError() {
		// Reverses showSaveSuccess: the icon returns, progress is hidden and the card is enabled
		// again.
		this.binding.imageView.setVisibility(View.VISIBLE);
		this.binding.progressBar.setVisibility(View.GONE);
		this.binding.cardView.setEnabled(true);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
		// requireArguments throws if the fragment was created without arguments; the controller id
		// read here fixes which controller the presenter serves.
		MoonRayArgs fromBundle = MoonRayArgs.fromBundle(requireArguments());
		MainApplication from = MainApplication.from(requireContext());
		ControllerStore notificationRegistry = from.getNotificationRegistry();
		Optional findActiveDeviceId = from.getConnectionManager().findActiveDeviceId();
		if (findActiveDeviceId.isPresent()) {
			// The instance is not kept.
			new DeviceLookup((WorkspaceProfileId) findActiveDeviceId.get(), notificationRegistry);
		}
		DetailMapper detailsStateMapper = new DetailMapper(from.getNotificationRegistry(), from.getBatteryMonitor(), from.getSensorRegistry(), from.getAnalyticsTracker(), from.getWorkScheduler(), from.getConnectionManager(), from.getEventBus(), from.getRealtimeSource(), from.getCrashReporter(), new BatteryFormatter(requireContext()), getResources());
		this.presenter = new PeldeVikDetailsPresenter(from.getNotificationRegistry(), from.getCacheManager(), from.getCredentialStore(), from.getSensorRegistry(), from.getAnalyticsTracker(), from.getCrashReporter(), detailsStateMapper, fromBundle.getControllerId());
		this.listener = new MoonRayClickListener(this, from);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(MenuResourceIds.peldevikDetails, menu);
		// The same id names both this menu item and the stats navigation action; the item is
		// hidden in multiplexer device state. this.state must already have been set by showState
		// when the menu is built.
		menu.findItem(IdResourceIds.actionOpenStats).setVisible(!this.state.isMultiplexerDeviceState());
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		DetailBinding inflate = DetailBinding.inflate(layoutInflater, viewGroup, false);
		this.binding = inflate;
		return inflate.getRoot();
	}

	@Override
	public void onDestroyView() {
		// Router and view are detached before the binding is cleared, so no presenter callback
		// reaches a null binding.
		this.presenter.removeRouter(this);
		this.presenter.detachView(this);
		super.onDestroyView();
		this.binding = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Handled items return true to consume the event; other ids go to the superclass.
		if (itemId == IdResourceIds.openFirstControllerItem) {
			this.presenter.openFirstController();
			return true;
		} else if (itemId == IdResourceIds.actionOpenStats) {
			// The stats menu item asks the presenter to act rather than navigating directly.
			this.presenter.openSecondController();
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void showFirstControllerName(String str) {
		// openBoostStats throws IllegalArgumentException when str is null.
		PeldeVikActions.OpenBoostStatsAction openBoostStatsAction = PeldeVikActions.openBoostStats(str);
		getRouter().navigate(openBoostStatsAction);
	}

	@Override
	public void showState(PeldeVikDetailsState state) {
		// Stored before rendering so onCreateOptionsMenu sees the latest state.
		this.state = state;
		requireActivity().setTitle(state.getDeviceName());
		// Card visibility follows whether manual load-port control is allowed, and its selected
		// look follows whether the port is enabled.
		setGroupVisible(state.isManualControlOfLoadPortAllowedState());
		updateToggleState(state.isLoadPortEnabledState());
		this.adapter.setControllers(state.getControllers());
	}

	@Override
	public void showControllerName(String str) {
		PeldeVikActions.OpenBoostSettingsAction openBoostSettingsAction = PeldeVikActions.openBoostSettings(str);
		getRouter().navigate(openBoostSettingsAction);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// One spacing value feeds both decorations.
		int dimensionPixelSize = getResources().getDimensionPixelSize(DimenResourceIds.itemSpacing);
		this.adapter = new MoonRayAdapter(true, this.listener);
		binding.recyclerView.setAdapter(this.adapter);
		binding.recyclerView.addItemDecoration(new TopSpacingDecoration(dimensionPixelSize));
		binding.recyclerView.addItemDecoration(new SpacingItemDecoration(dimensionPixelSize, 0, dimensionPixelSize, dimensionPixelSize));
		// castIfInstance yields null when the animator is missing or is not a SimpleItemAnimator,
		// hence the check. Turning off change animations stops rows from cross-fading when they
		// change in place.
		SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) MathUtils.castIfInstance(this.binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
		if (simpleItemAnimator != null) {
			simpleItemAnimator.setSupportsChangeAnimations(false);
		}
		// Clicks reload details through the presenter.
		binding.cardView.setOnClickListener(view1 -> PeldeVikDetailsFragment.this.onRefreshClicked(view1));
		// Attached last, after the adapter and click listener exist, because showState writes to
		// both the binding and the adapter.
		this.presenter.attachView(this);
		this.presenter.setRouter(this);
	}

	@Override
	public void showControllerError(String str) {
		// openSettings rejects a null id with IllegalArgumentException.
		PeldeVikActions.OpenSettingsAction openSettingsAction = PeldeVikActions.openSettings(str);
		getRouter().navigate(openSettingsAction);
	}

	@Override
	public void showControllerWarning(String str) {
		// The resulting Bundle carries peldevik_group_id as a null string.
		PeldeVikActions.OpenStatsAction openStatsAction = PeldeVikActions.openStats(str, null);
		getRouter().navigate(openStatsAction);
	}
}
