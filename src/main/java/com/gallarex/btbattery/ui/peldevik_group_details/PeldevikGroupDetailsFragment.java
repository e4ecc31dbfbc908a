package com.gallarex.btbattery.ui.peldevik_group_details;

import app.databinding.LottieAnimationBinding;
import app.databinding.NavigationListBinding;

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

import app.reflect.MathUtils;

import app.battery.ConnectionState;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;

import java.util.function.Function;

import javax.inject.Inject;

import app.workspace.profile.ProfilePresenter;

import app.image.ConnectivityAnimations;

import app.ids.ResourceIdsA;
import app.ids.ResourceIdsC;
import app.ids.ResourceIdsF;
import app.ids.StringResourceIds;

import app.peldevik.group.GroupDetails;
import app.peldevik.group.GroupDetailsView;
import app.peldevik.group.GroupStorageAdapter;
import app.peldevik.group.PeldevikGroupCommands;
import app.peldevik.group.PeldevikGroupPresenter;
import app.peldevik.group.PeldevikGroupView;

import app.ui.SpacingItemDecoration;
import app.ui.ThrottleUtils;
import app.ui.TopSpacingDecoration;

import ub.PeldeVikAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Peldevik group fragment.
 * Fragment that handles the display of group of Moonrays and Boosts.
 */
public class PeldevikGroupDetailsFragment extends BaseHiltFragment implements
    GroupDetailsView, PeldevikGroupCommands {
  /**
   * Peldevik adapter. Adapter for handling the display of Peldevik and Boost view objects.
   */
  private PeldeVikAdapter adapter;
  /**
   * Peldevik Group view binder. Reference to the fragment's view binder.
   */
  private NavigationListBinding binding;
  /**
   * Peldevik Controller object reference.
   */
  private PeldevikGroupView presenter;
  /**
   * Injected factory for the presenter used by the view.
   */
  @Inject
  protected PeldevikGroupPresenter.PeldevikPresenterFactory controller;
  /**
   * Group Details view data object.
   */
  private GroupDetails viewState;
  /**
   * Creates the group storage repository.
   */
  private Function serviceFactory;
  /**
   * Action bar.
   */
  private Toolbar toolbar;
  /**
   * Current animation view.
   */
  private LottieAnimationView loadingView;
  /**
   * Statistics item.
   */
  private MenuItem filterItem;
  /**
   * Menu item handler.
   */
  private Function menuHandler;
  /**
   * Current action mode.
   */
  private ActionMode actionMode;

  /**
   * Observer added to the host's lifecycle in onViewCreated. Only onCreate does work of its own;
   * the loading view is added there instead of in onViewCreated.
   */
  private final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
    @Override
    public void onResume(LifecycleOwner owner) {
      DefaultLifecycleObserver.super.onResume(owner);
    }

    // Runs once: detaches itself, then shows the loading animation in the toolbar.
    @Override
    public void onCreate(LifecycleOwner owner) {
      // Removed before adding the view, so the toolbar gets exactly one loading view even if this
      // lifecycle state is reached again.
      unregisterLifecycleObserver();
      addLoadingView();
      // showGroupDetails may already have set viewState before the loading view existed. This
      // applies that state now.
      updateLoadingVisibility();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
      DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
      DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
      DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
      DefaultLifecycleObserver.super.onStart(owner);
    }
  };

  /**
   * Does nothing when no mode is active. Clearing the field lets a later call start a new mode.
   */
  private void finishActionMode() {
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  /**
   * Only one selection mode at a time: any current mode is finished before a new one starts at the
   * given position.
   */
  private void startSelectionMode(VisitableDevice group, int position) {
    finishActionMode();
    actionMode = binding.recyclerView.startActionMode(new ActionModeCallback(group, position));
  }

  private void registerLifecycleObserver() {
    requireActivity().getLifecycle().addObserver(lifecycleObserver);
  }

  private void unregisterLifecycleObserver() {
    requireActivity().getLifecycle().removeObserver(lifecycleObserver);
  }

  /**
   * Adds the loading animation to the toolbar.
   */
  private void addLoadingView() {
    // The toolbar belongs to the host activity, not to this fragment's view, so removeLoadingView
    // must take the animation out again.
    toolbar = (Toolbar) requireActivity().findViewById(ResourceIdsC.TOOLBAR);
    LayoutInflater inflater = LayoutInflater.from(toolbar.getContext());
    loadingView = LottieAnimationBinding.inflate(inflater, toolbar, false).getRoot();
    toolbar.addView(loadingView);
  }

  /**
   * Removes the loading view.
   */
  private void removeLoadingView() {
    // toolbar is still null when addLoadingView has not run; then there is nothing to remove.
    if (toolbar != null) {
      toolbar.removeView(loadingView);
    }
    loadingView = null;
    toolbar = null;
  }

  /**
   * Needs both the loading view and a state, and whichever arrives second triggers it. Hidden
   * while the state is Unknown; otherwise shows the icon for that state.
   */
  private void updateLoadingVisibility() {
    if (loadingView != null && viewState != null) {
      if (viewState.getGroup().getConnectionState() ==
          ConnectionState.Unknown) {
        loadingView.setVisibility(View.GONE);
      } else {
        loadingView.setVisibility(View.VISIBLE);
        ConnectivityAnimations.applyGroupIcon(viewState.getGroup().getConnectionState(),
            loadingView);
      }
    }
  }

  /**
   * Called from both e3 and showGroupDetails, because either the menu item or the state may be
   * ready first.
   */
  private void updateFilterItemVisibility() {
    if (viewState == null || filterItem == null) {
      return;
    }
    filterItem.setVisible(viewState.isStatisticAllowed());
  }

  /**
   * Setup the fragment
   *
   * @param savedInstanceState Fragment state data.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    PeldevikGroupDetailsArgs args = PeldevikGroupDetailsArgs.fromBundle(requireArguments());
    MainApplication application = MainApplication.from(requireContext());
    // fromBundle throws if group_id is missing, so a presenter is always created for a real id.
    presenter = controller.create(args.getGroupId());
    // The adapter calls this with a group id to get a repository for that id.
    serviceFactory = id -> createRepository(application, (String) id);
    menuHandler = ThrottleUtils.throttleFunction(item -> handleMenuSelection((MenuItem) item),
        Boolean.TRUE);
  }

  /**
   * Creates the view for this fragment.
   *
   * @param inflater           Object for generating the view.
   * @param container          Parent view.
   * @param savedInstanceState Transitional state data. Not used.
   * @return Peldevik group view.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = NavigationListBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  /**
   * Perform any cleanup before closing this fragment.
   */
  @Override
  public void onDestroyView() {
    presenter.removeRouter(this);
    presenter.detachView(this);
    removeLoadingView();
    viewState = null;
    super.onDestroyView();
  }

  /**
   * Create the option menu for the view.
   *
   * @param menu     Options menu for the view.
   * @param inflater Object for generating the view.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(ResourceIdsF.MENU_GROUP_DETAILS, menu);
  }

  /**
   * Configures the action bar.
   *
   * @param menu Options menu.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    filterItem = menu.findItem(ResourceIdsC.MENU_STATISTICS);
    // viewState is null until showGroupDetails sets it, which it does before it invalidates
    // the options menu.
    if (viewState == null) {
      return;
    }
    menu.findItem(ResourceIdsC.MENU_DELETE)
        .setVisible(viewState.isAllowAddPeldevikToGroup());
    updateFilterItemVisibility();
  }

  /**
   * Selects a menu item.
   *
   * @param item Selected item.
   * @return true if the item is handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only these three ids go through the throttled handler; any other id goes to super.
    if (itemId == ResourceIdsC.MENU_STATISTICS ||
        itemId == ResourceIdsC.MENU_ADD ||
        itemId == ResourceIdsC.MENU_DELETE) {
      return (Boolean) menuHandler.apply(item);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Each handled id maps to one presenter call and returns true; any other id returns false.
   */
  private Boolean handleMenuSelection(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == ResourceIdsC.MENU_STATISTICS) {
      presenter.showGroupCreated();
      return true;
    } else if (itemId == ResourceIdsC.MENU_ADD) {
      presenter.showGroupChanged();
      return true;
    } else if (itemId == ResourceIdsC.MENU_DELETE) {
      presenter.showGroupRemoved();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Creates the repository to use with this view.
   *
   * @param application Main application class.
   * @param id          Group id.
   * @return Group repository.
   */
  private ProfilePresenter createRepository(MainApplication application, String id) {
    return new GroupStorageAdapter(getResources(),
        application.getSyncManager(), application.getNotificationRegistry(), id);
  }

  /**
   * Configures the view.
   *
   * @param view               Group view.
   * @param savedInstanceState Previous state data.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The same spacing is used above the first item and on the left, bottom and right of every
    // item.
    int spacing = getResources().getDimensionPixelSize(ResourceIdsA.ITEM_SPACING);
    adapter = new PeldeVikAdapter(false, serviceFactory);
    adapter.setOnSelectionStart((group, position) ->
        startSelectionMode(group, position));
    adapter.setOnItemChosen(group ->
        onItemChosen(group));
    adapter.setOnGroupListenerBind(group ->
        bindGroupListener(group));
    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.addItemDecoration(new TopSpacingDecoration(spacing));
    binding.recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, spacing));
    // castIfInstance yields null when the animator is not a SimpleItemAnimator, so in that case the call below is
    // skipped.
    SimpleItemAnimator changed =
        (SimpleItemAnimator) MathUtils.castIfInstance(
            binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
    if (changed != null) {
      changed.setSupportsChangeAnimations(false);
    }
    // The presenter is attached after the adapter exists, so showGroupDetails can pass data to it
    // straight away.
    registerLifecycleObserver();
    presenter.attachView(this);
    presenter.setRouter(this);
  }

  private void onItemChosen(PeldevikEntity peldevik) {
    presenter.createPeldevik(peldevik);
  }

  /**
   * Any open selection mode is finished first. The visitor then picks the presenter call by device
   * type.
   */
  private void bindGroupListener(VisitableDevice group) {
    finishActionMode();
    DeviceVisitor visitor = new DeviceVisitor() {
      @Override
      public void visitPeldevikBoostEntity(PeldevikBoostEntity boost) {
        presenter.showGroupAttached(boost);
      }

      @Override
      public void visitMultiplexerEntity(PeldevikEntity controller) {
        presenter.showControllerAttached(controller);
      }
    };
    group.accept(visitor);
  }

  @Override
  public void displayPeldevik(VisitableDevice group) {
    finishActionMode();
    DialogInterface.OnClickListener listener = (dialog, which) ->
        this.confirmDelete(group, dialog, which);
    new AlertDialog.Builder(requireContext())
        .setTitle(StringResourceIds.DELETE_TITLE)
        .setMessage(StringResourceIds.DELETE_MESSAGE)
        .setPositiveButton(StringResourceIds.DELETE_CONFIRM,
            listener)
        .setNegativeButton(StringResourceIds.DELETE_CANCEL, null)
        .show();
  }

  /**
   * Removes the device captured when the dialog was built.
   */
  private void confirmDelete(VisitableDevice group, DialogInterface dialog,
      int which) {
    presenter.removePeldevikFromGroup(group);
  }

  @Override
  public void onGroupDeleted(String groupId) {
    PeldevikGroupDetailsDirections.ChoosePeldevikForGroupAction action =
        PeldevikGroupDetailsDirections.choosePeldevikForGroup(groupId);
    getNavController().navigate(action);
  }

  /**
   * The group has no member left: the screen closes.
   */
  @Override
  public void onGroupEmptied() {
    close();
  }

  @Override
  public void onGroupUpdated(String groupId) {
    PeldevikGroupDetailsDirections.RenameGroupAction action = PeldevikGroupDetailsDirections.renameGroup(groupId);
    getNavController().navigate(action);
  }

  @Override
  public void onGroupSelected(String groupId) {
    // The first argument is null and the group id goes second.
    PeldevikGroupDetailsDirections.OpenStatisticAction action =
        PeldevikGroupDetailsDirections.openStatistic(null, groupId);
    getNavController().navigate(action);
  }

  @Override
  public void onPeldevikAdded(String groupId) {
    PeldevikGroupDetailsDirections.UpdatePeldevikAction action = PeldevikGroupDetailsDirections.updatePeldevik(groupId);
    getNavController().navigate(action);
  }

  @Override
  public void onControllerAttached(String groupId) {
    PeldevikGroupDetailsDirections.OpenSettingsAction action = PeldevikGroupDetailsDirections.openSettings(groupId);
    getNavController().navigate(action);
  }

  @Override
  public void onPeldevikAttached(String groupId) {
    PeldevikGroupDetailsDirections.OpenBoostSettingsAction action =
        PeldevikGroupDetailsDirections.openBoostSettings(groupId);
    getNavController().navigate(action);
  }

  /**
   * Shows the details of the group.
   *
   * @param state Group view data.
   */
  @Override
  public void showGroupDetails(GroupDetails state) {
    // viewState is set before the menu is invalidated so that e3 reads the new state. The loading
    // and filter updates come last because they depend on it.
    viewState = state;
    requireActivity().setTitle(viewState.getGroup().getTitle());
    requireActivity().invalidateOptionsMenu();
    adapter.updateGroup(viewState.getMoonrays(), viewState.getGroup());
    updateLoadingVisibility();
    updateFilterItemVisibility();
  }

  /**
   * Callbacks for a selection mode on one device at a fixed list position.
   */
  class ActionModeCallback implements ActionMode.Callback {
    private final VisitableDevice group;
    private final int position;
    private final Function itemHandler;

    private ActionModeCallback(VisitableDevice group, int position) {
      this.group = group;
      this.position = position;
      itemHandler = ThrottleUtils.throttleFunction(item -> handleItem((MenuItem) item),
          Boolean.FALSE);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
      // The adapter selection and the bottom navigation stay active for the life of the mode.
      // onDestroyActionMode undoes both.
      adapter.startSelection(position);
      binding.bottomNavigation.setVisibility(View.VISIBLE);
      binding.bottomNavigation.setOnItemSelectedListener(item ->
          (Boolean) itemHandler.apply(item));
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
      // The menu never changes after creation, so this returns false.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
      adapter.endSelection(position);
      binding.bottomNavigation.setVisibility(View.GONE);
      // The listener is cleared so taps after the mode ends do not act on this device.
      binding.bottomNavigation.setOnItemSelectedListener(null);
    }

    private Boolean handleItem(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId == ResourceIdsC.MENU_ADD) {
        presenter.showPeldevikAdded(group);
        return true;
      } else if (itemId == ResourceIdsC.MENU_DETAILS) {
        presenter.showPeldevikDetails(group);
        return true;
      } else {
        return false;
      }
    }
  }
}
