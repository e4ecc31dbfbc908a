/*
 * Lists workspace profiles and sends per-item and add actions to other screens. onViewCreated sets
 * up the list, registers two back callbacks and hands this view with any saved state to the
 * presenter through restoreState. The presenter then pushes states to render, which maps profiles
 * into list items and enables one back callback or the other depending on whether the active
 * profile was removed. Item taps reach handleItemAction through a throttled listener and navigate
 * to the remove screen or the create-or-update screen, and the add button opens create-or-update
 * with no id.
 */
package com.gallarex.btbattery.ui.profiles;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.SimpleItemAnimator;

import base.BaseFragment;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import app.reflect.MathUtils;

import app.databinding.FabListBinding;

import app.ids.ActionFactory;
import generated.ResourceIds;
import app.ids.StringResourceIds;
import app.ids.StyleIds;

import java.util.Objects;
import java.util.stream.Collectors;

import java.util.List;
import java.util.function.BiConsumer;

import logging.Logger;

import navigation.Action;

import app.switcher.commands.SwitcherCommands;

import app.ui.ColorItemDecoration;
import app.ui.ThemeUtils;
import app.ui.ThrottleUtils;

import app.workspace.profiles.WorkspaceProfilesListPresenter;
import app.workspace.profiles.WorkspaceProfilesPresenter;
import app.workspace.profiles.WorkspaceProfilesView;
import app.workspace.profiles.WorkspaceProfilesViewState;

public final class WorkspaceProfilesFragment extends BaseFragment implements WorkspaceProfilesView {
    private final String presenterStateKey = "presenter_state";
    private FabListBinding binding;
    private WorkspaceProfilesPresenter presenter;
    private ProfilesAdapter adapter;

    /**
     * Used only once the active profile was removed: back sends an indexed command to the
     * view-devices destination with no profile instead of going up.
     */
    private final OnBackPressedCallback emptyStateCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            final ActionFactory.ActionViewDevicesInProfile action;
            action = ActionFactory.createViewDevicesInProfile(null);
            SwitcherCommands.sendIndexedCommand(
                    getNavController(),
                    ResourceIds.view_devices_destination,
                    action);
        }
    };

    /**
     * Used while the active profile still exists: back just navigates up.
     */
    private final OnBackPressedCallback listStateCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            navigateUp();
        }
    };

    private void handleItemAction(ProfileListItem profile, ProfilesAdapter.ProfileActionListener.ProfileAction action) {
        final Action navAction;

        // Delete and Update both wrap the item's identifier in a parcelable id; any other action
        // returns without navigating.
        switch (action) {
            case Delete: {
                Logger.tag("test").debug("Delete button is tapped");
                final ParcelableWorkspaceProfileId id = ParcelableWorkspaceProfileId.from(profile.getIdentifier());
                navAction = ProfileDirections.removeProfile(id);
            } break;

            case Update: {
                final ParcelableWorkspaceProfileId id = ParcelableWorkspaceProfileId.
                        from(profile.getIdentifier());
                navAction = ProfileDirections.createOrUpdateWorkspace(id);
                Logger.tag("test").debug("Update button is tapped");
            } break;

            default:
                return;
        }

        getNavController().navigate(navAction);
    }

    private ProfilesAdapter.ProfileActionListener createActionListener() {
        // Item taps go through ThrottleUtils.throttleBiConsumer around a ProfileActionHandler for
        // this fragment; the listener only forwards to it.
        BiConsumer biConsumer = ThrottleUtils.throttleBiConsumer(new ProfileActionHandler(this));
        Objects.requireNonNull(biConsumer);
        return (profile, action) -> biConsumer.accept(profile,action);
    }

    private void onAddClicked(View v) {
        Logger.tag("test").debug("FAB is tapped");
        final ProfileDirections.CreateOrUpdateWorkspaceAction action
                = ProfileDirections.createOrUpdateWorkspace(null);
        getNavController().navigate(action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final MainApplication application = MainApplication.from(requireContext());
        presenter = new WorkspaceProfilesListPresenter(application.getSyncManager(),
                application.getAlarmScheduler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FabListBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Only the view is detached, because this fragment never gives the presenter a router.
        presenter.detachView(this);

        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final Parcelable presenterState = presenter.saveState();
        if (presenterState != null) {
            outState.putParcelable(presenterStateKey, presenterState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ProfilesAdapter(requireContext());
        binding.recyclerView.setAdapter(adapter);

        // Color.MAGENTA is passed as the fallback value for the theme color lookup.
        int themeColor = ThemeUtils.getThemeColor(requireContext(), StyleIds.item_decoration_color, Color.MAGENTA);
        binding.recyclerView.addItemDecoration(new ColorItemDecoration(themeColor));

        // Only a SimpleItemAnimator is adjusted; turning off change animations stops items from
        // animating when render replaces their data.
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }

        requireActivity().setTitle(StringResourceIds.workspace_profiles_title);

        // Both callbacks start disabled, so until the first render back falls through to other
        // handlers. emptyStateCallback is added last and would take precedence if both were
        // enabled, but render keeps only one of them on.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(), listStateCallback);
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(), emptyStateCallback);

        adapter.setActionListener(createActionListener());

        binding.fab.setOnClickListener(v -> onAddClicked(v));

        Parcelable presenterState = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(presenterStateKey)) {
            presenterState = savedInstanceState.getParcelable(presenterStateKey);
        }
        // Passes the saved state, or null on first creation, together with this view;
        // onDestroyView detaches the same view.
        presenter.restoreState(this, presenterState);
    }

    @Override
    public void render(WorkspaceProfilesViewState viewModel) {
        // Each render maps every profile through ProfileItemMapper and replaces the whole adapter
        // list.
        adapter.setProfiles((List) viewModel.getProfiles().stream()
                        .map(new ProfileItemMapper())
                        .collect(Collectors.toList()));

        if (viewModel.isActiveProfileRemoved()) {
            emptyStateCallback.setEnabled(true);
            listStateCallback.setEnabled(false);
        } else {
            emptyStateCallback.setEnabled(false);
            listStateCallback.setEnabled(true);
        }
    }

    /**
     * Static entry that code outside the class uses to reach the private handleItemAction.
     */
    public static void dispatchAction(WorkspaceProfilesFragment fragment,
                                      ProfileListItem profile,
                                      ProfilesAdapter.ProfileActionListener.ProfileAction action) {
        fragment.handleItemAction(profile, action);
    }
}
