/*
 * Shows one battery group as a list of member batteries and turns user actions into presenter
 * calls and navigation. onCreate reads the group ID from the fragment arguments and builds the
 * mapper, presenter and menu handlers. onViewCreated builds the adapter and registers a lifecycle
 * observer that puts an animated connection icon into the activity toolbar, then attaches this
 * fragment to the presenter as view and router. The presenter pushes GroupViewState through
 * showGroupState, which refreshes the title, menu, list, toolbar icon and group icon. A cell click
 * opens a selection mode whose bottom bar routes edit and remove for that battery back to the
 * presenter.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import base.BaseFragment;
import app.battery.BatteryDetailsConfiguration;
import app.battery.ConnectionState;
import app.battery.details.GroupDataLoader;
import app.battery.details.GroupDetailsPresenter;
import app.battery.details.GroupDetailsView;
import app.battery.details.GroupActions;
import app.battery.details.GroupListener;
import app.battery.details.GroupViewState;
import app.battery2.CircuitType;
import app.fenvivio.BatteryEntity;
import app.databinding.BottomNavBinding;
import app.databinding.LottieAnimationBinding;
import app.device.mapping.BatteryFormatter;
import app.device.mapping.BatteryMapper;
import app.device.mapping.GroupedDeviceMapper;
import app.ids.ResourceIdsA;
import app.ids.ResourceIdsB;
import app.ids.ResourceIdsC;
import app.ids.ResourceIdsF;
import app.ids.StringResourceIds;
import app.image.ConnectivityAnimations;
import app.reflect.MathUtils;
import app.ui.SpacingItemDecoration;
import app.ui.ThrottleUtils;
import app.ui.TopSpacingDecoration;
import app.workspace.profile.ProfilePresenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.gallarex.btbattery.MainApplication;

import java.util.Objects;

import java.util.function.Function;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Battery group details showing group members.
 */
public final class GroupDetailsFragment extends BaseFragment
		implements GroupDetailsView, GroupActions {

	/**
	 * Null until the first showGroupState call and again after onDestroyView; every reader either checks for
	 * null or calls requireNonNull.
	 */
	private GroupViewState state;
	private BottomNavBinding binding;
	/**
	 * Holds the GroupDetailsPresenter built in onCreate; it lives as long as the fragment, while
	 * the view is attached in onViewCreated and detached in onDestroyView.
	 */
	private GroupListener presenter;
	/**
	 * Rebuilt in every onViewCreated and never cleared, unlike binding.
	 */
	private BatteryDetailsAdapter adapter;
	/**
	 * Built once in onCreate and handed to each new adapter.
	 */
	private Function menuItemHandler;
	/**
	 * Throttled wrapper that onOptionsItemSelected uses for the edit and add-battery items; its
	 * result is cast to Boolean.
	 */
	private Function menuSelectHandler;
	private Toolbar toolbar;
	/**
	 * Current selection action mode or null; finishActionMode clears it, so calling that twice is
	 * harmless.
	 */
	private ActionMode actionMode;
	/**
	 * Non-null only between inflateToolbarView and clearToolbarView; updateAnimation does nothing
	 * while it is null.
	 */
	private LottieAnimationView toolbarAnimation;
	/**
	 * LifecycleRegistry replays ON_CREATE to an observer added to an already created activity, so
	 * onCreate runs right after onViewCreated registers it. It unregisters itself, which means it
	 * runs once per registration. It then adds the Lottie view to the toolbar and applies any
	 * state already held.
	 */
	private final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
		@Override
		public void onCreate(LifecycleOwner owner) {
			addLifecycleObserver();
			inflateToolbarView();
			updateAnimation();
		}
	};

	@Override
	public void showBattery(BatteryEntity battery) {
		// Close any open selection mode first.
		finishActionMode();
		// The battery's label is what goes into the battery_id argument of the update-battery
		// action.
		GroupDetailsDirections.ActionUpdateBattery action = GroupDetailsDirections.updateBattery(battery.getLabel());
		getNavController().navigate(action);
	}

	@Override
	public void showBatteryChanged(BatteryEntity battery) {
		// Close any open selection mode first.
		finishActionMode();
		// Removal happens only through the positive button; the negative button has a null
		// listener and just dismisses the dialog.
		new AlertDialog.Builder(requireContext())
				.setTitle(StringResourceIds.remove_battery_title)
				.setMessage(StringResourceIds.remove_battery_message)
				.setPositiveButton(StringResourceIds.remove, (dialog, which) -> removeBatteryFromGroup(battery, dialog, which))
				.setNegativeButton(StringResourceIds.cancel, null).show();
	}

	@Override
	public void showGroupState(GroupViewState state) {
		// Needs a live view: adapter and binding come from onViewCreated and onCreateView, and the
		// presenter is detached before onDestroyView clears binding.
		this.state = state;
		requireActivity().setTitle(this.state.getGroup().getName());
		// Updating the menu helps update the add battery to group item.
		requireActivity().invalidateOptionsMenu();
		adapter.setWorkspace(this.state.getConfiguration());
		adapter.submitWorkspace(this.state.getBatteries(), this.state.getGroup());
		updateAnimation();
		// A Serial circuit gets the serial group icon; every other CircuitType value gets the
		// plain group icon.
		binding.iconImage.setImageResource(this.state.getGroup().getCircuitType() == CircuitType.Serial ?
				ResourceIdsB.ic_group_serial : ResourceIdsB.ic_group);
	}

	@Override
	public void showGroupName(String groupName) {
		GroupViewState state = this.state;
		// This throws NullPointerException if no state has arrived yet or onDestroyView has already cleared
		// it.
		Objects.requireNonNull(state);
		GroupDetailsDirections.ActionUpdateGroup action = GroupDetailsDirections.updateGroup(state.getGroup().getId());
		getNavController().navigate(action);
	}

	@Override
	public void deleteGroup(String groupId) {
		GroupDetailsDirections.ActionChooseBatteryForGroup action = GroupDetailsDirections.chooseBatteryForGroup(groupId);
		getNavController().navigate(action);
	}

	/**
	 * Builds a GroupDataLoader for the given group ID from the application's sync manager and
	 * state machine; other classes reach it through createLoaderFor.
	 */
	private ProfilePresenter createBatteryLoader(MainApplication application, String groupId) {
		return new GroupDataLoader(getResources(),
				application.getSyncManager(), application.getStateMachine(), groupId);
	}

	/**
	 * Both the lifecycle observer and showGroupState call this, and it does nothing until both the
	 * toolbar view and a state exist, so whichever comes second applies the icon. An Unknown
	 * connection state hides the view; any other state shows it and lets ConnectivityAnimations
	 * set it.
	 */
	private void updateAnimation() {
		if ((toolbarAnimation != null) && (state != null)) {
			if (state.getGroup().getConnectionState() == ConnectionState.Unknown) {
				toolbarAnimation.setVisibility(View.GONE);
			} else {
				toolbarAnimation.setVisibility(View.VISIBLE);
				ConnectivityAnimations.applyGroupIcon(state.getGroup().getConnectionState(),
						toolbarAnimation);
			}
		}
	}

	private void addLifecycleObserver() {
		// Unregisters lifecycleObserver from the activity lifecycle; called from the observer's
		// own onCreate.
		requireActivity().getLifecycle().removeObserver(lifecycleObserver);
	}

	private void removeLifecycleObserver() {
		// Registers lifecycleObserver on the activity lifecycle; called from onViewCreated.
		requireActivity().getLifecycle().addObserver(lifecycleObserver);
	}

	private void inflateToolbarView() {
		// Requires the activity layout to contain the toolbar id, or the next line throws
		// NullPointerException. The view is inflated unattached and added explicitly so
		// clearToolbarView can remove it again.
		toolbar = requireActivity().findViewById(ResourceIdsC.toolbar);
		LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
		toolbarAnimation = LottieAnimationBinding.inflate(inflater, toolbar, false).getRoot();
		toolbar.addView(toolbarAnimation);
	}

	private void clearToolbarView() {
		// The toolbar is null when the observer never ran, so removal is skipped; clearing both
		// fields stops updateAnimation from touching a removed view.
		if (toolbar != null) {
			toolbar.removeView(toolbarAnimation);
		}
		toolbarAnimation = null;
		toolbar = null;
	}

	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	private void removeBatteryFromGroup(BatteryEntity battery, DialogInterface dialog, int which) {
		presenter.onBatteryRemoved(battery);
	}

	/**
	 * The mapper, presenter and menu handlers are built once per fragment instance. The view is
	 * attached to the presenter separately in onViewCreated.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
		// requireArguments throws IllegalStateException when the fragment was created without
		// arguments.
		GroupDetailsFragmentArgs notifier = GroupDetailsFragmentArgs.fromBundle(requireArguments());
		MainApplication application = MainApplication.from(requireContext());
		// Two separate BatteryFormatter instances are created from the same context, one for
		// BatteryMapper and one for GroupedDeviceMapper.
		GroupedDeviceMapper mapper = new GroupedDeviceMapper(
				application.getRetryPolicy(),
			application.getStateMachine(),
			application.getCacheManager(),
			new BatteryMapper(
					application.getBatteryMonitor(),
					application.getSensorRegistry(),
					application.getStateMachine(),
					application.getRetryPolicy(),
					application.getWorkScheduler(),
					application.getConnectionManager(),
					application.getEventBus(),
					application.getRealtimeSource(),
				new BatteryFormatter(requireContext()),
				application.getCrashReporter()
			),
			application.getConnectionManager(),
			new BatteryFormatter(requireContext())
		);
		presenter = new GroupDetailsPresenter(application.getStateMachine(),
			application.getCacheManager(), application.getCredentialStore(),
			application.getSensorRegistry(), application.getRetryPolicy(),
			application.getCrashReporter(),
			mapper, application.getConnectionManager(),
			notifier.getGroupId());
		// This must exist before onViewCreated builds the adapter, because the adapter keeps this reference.
		menuItemHandler = new GroupFragmentLookupFunction(this, application);
		// The selection-mode callback wraps its own handler with false here instead of true.
		menuSelectHandler = ThrottleUtils.throttleFunction(new GroupMenuItemFunction(this), true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(ResourceIdsF.group_details, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// Inflate the layout for this fragment
		binding = BottomNavBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	/**
	 * The presenter is detached first so that no callback arrives after the state, toolbar view or
	 * binding have been cleared. The binding is released last, after super.onDestroyView.
	 */
	@Override
	public void onDestroyView() {
		presenter.removeRouter(this);
		presenter.detachView(this);
		// The toolbar belongs to the activity and outlives this view, so the added Lottie view
		// must be removed explicitly.
		clearToolbarView();
		state = null;
		super.onDestroyView();
		binding = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only edit and add-battery pass through the throttled handler; every other item goes to
		// the superclass.
		switch (item.getItemId()) {
			case ResourceIdsC.action_edit:
			case ResourceIdsC.action_add_battery:
				return (Boolean) menuSelectHandler.apply(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The add-battery item stays hidden until a state arrives and then follows canAddBattery;
		// showGroupState invalidates the menu so this runs again for each new state.
		MenuItem item = menu.findItem(ResourceIdsC.action_add_battery);
		GroupViewState state = this.state;
		item.setVisible(state != null && state.canAddBattery());
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);
		// A new adapter is built for each new binding and uses the menuItemHandler created in onCreate.
		adapter = new BatteryDetailsAdapter(requireContext(),
			BatteryDetailsConfiguration.builder().build(), false, menuItemHandler);
		// A cell click starts selection mode for that battery and adapter position.
		adapter.setCellClickListener((battery, position) -> startSelectionMode(battery, position));
		binding.recyclerView.setAdapter(adapter);
		int spacing = getResources().getDimensionPixelSize(ResourceIdsA.spacing);
		binding.recyclerView.addItemDecoration(new TopSpacingDecoration(spacing));
		binding.recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, spacing));
		// This applies only when the item animator is a SimpleItemAnimator. A null or different animator is left
		// unchanged.
		SimpleItemAnimator animator = (SimpleItemAnimator) MathUtils.castIfInstance(
				binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
		if (animator != null) {
			// Turning off change animations makes rows updated by submitWorkspace redraw in place
			// without the cross-fade change animation.
			animator.setSupportsChangeAnimations(false);
		}
		removeLifecycleObserver();
		// Attaching last means the presenter's first callbacks find the adapter and binding ready.
		presenter.attachView(this);
		presenter.setRouter(this);
	}

	private void startSelectionMode(BatteryEntity battery, int position) {
		// Only one selection can be open at a time, so any earlier action mode is finished first.
		finishActionMode();
		actionMode = binding.recyclerView.startActionMode(
				new GroupDetailsActionCallback(battery, position));
	}

	/**
	 * Runs the selection mode for one battery. While the mode is open, the row at position is
	 * selected and the bottom bar is shown and routed through the throttled handler; closing the
	 * mode reverses both. No menu is added to the action mode, and onActionItemClicked returns
	 * false.
	 */
	class GroupDetailsActionCallback implements ActionMode.Callback {

		private final BatteryEntity battery;
		private final int position;
		private final Function selectHandler;

		private GroupDetailsActionCallback(BatteryEntity battery, int position) {
			super();
			this.battery = battery;
			this.position = position;
			// Each callback builds its own throttled wrapper around MenuItemHandlerFunction.
			selectHandler = ThrottleUtils.throttleFunction(new MenuItemHandlerFunction(this), false);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			adapter.selectItem(position);
			binding.bottomNav.setVisibility(View.VISIBLE);
			binding.bottomNav.setOnItemSelectedListener(item -> (Boolean)selectHandler.apply(item));
			// Returning true lets the action mode start; false would cancel it.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Removing the listener means bottom-bar taps after the mode closes no longer reach
			// the presenter for this battery.
			adapter.deselectItem(position);
			binding.bottomNav.setVisibility(View.GONE);
			binding.bottomNav.setOnItemSelectedListener(null);
		}

		private Boolean handleItem(MenuItem item) {
			// In this bar action_edit acts on one battery, unlike the options-menu edit, which
			// edits the group. Returning true marks the tapped item selected in the bottom bar.
			switch (item.getItemId()) {
				case ResourceIdsC.action_edit:
					presenter.onBatteryClicked(battery);
					return true;
				case ResourceIdsC.action_remove:
					presenter.onBatteryChanged(battery);
					return true;
				default:
					return false;
			}
		}

		/**
		 * A static entry point into the private handleItem; dispatchMenuItem is the options-menu
		 * counterpart.
		 */
		public static Boolean dispatchItem(GroupDetailsActionCallback owner, MenuItem item) {
			return owner.handleItem(item);
		}
	}

	private Boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
			case ResourceIdsC.action_edit:
				presenter.onEditGroupClicked();
				return true;
			case ResourceIdsC.action_add_battery:
				presenter.onAddBatteryClicked();
				return true;
			default:
				return false;
		}
	}

	/**
	 * These static bridges give other classes access to private methods and fields; getBinding
	 * returns null after onDestroyView.
	 */
	public static Boolean dispatchMenuItem(GroupDetailsFragment owner, MenuItem item) {
		return owner.handleMenuItem(item);
	}

	public static ProfilePresenter createLoaderFor(GroupDetailsFragment owner, MainApplication application, String requestedBatteryId) {
		return owner.createBatteryLoader(application, requestedBatteryId);
	}

	static BatteryDetailsAdapter getAdapter(GroupDetailsFragment owner) {
		return owner.adapter;
	}

	static GroupListener getPresenter(GroupDetailsFragment owner) {
		return owner.presenter;
	}

	static BottomNavBinding getBinding(GroupDetailsFragment owner) {
		return owner.binding;
	}
}
