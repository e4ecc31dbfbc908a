/*
 * Lists hubs and forwards user actions to a DevicesPresenter: the adapter's remove, connection and
 * link events become hideHub, updateDevice and onAddDeviceClicked. The presenter is obtained in
 * onCreate, attached in onViewCreated after the list is set up, and detached in onDestroyView. The
 * presenter calls back through HubsView and FirstRunView: showHubsState fills the list, showNoHubs
 * and setHubVisible navigate, and showFirstRun starts an introduction activity. Removal is a round
 * trip: setHubVisible opens the dialog with the "hub_removed" key, and the result posted under
 * that key triggers reloadHubs.
 */
package com.gallarex.btbattery.ui.hubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.SimpleItemAnimator;

import util.ListUtils;

import com.gallarex.btbattery.ui.rationale.RationaleActivity;

import app.databinding.ListContainerBinding;
import app.ui.SpacingItemDecoration;
import app.ui.TopSpacingDecoration;
import app.devices4.DeviceEntity;
import app.devices4.DevicesPresenter;
import app.devices4.FirstRunView;
import app.devices4.HubEntity;
import app.devices4.HubsView;
import app.devices4.HubsViewState;
import app.hub.HubDeviceId;
import resources.DimenResourceIds;
import app.ids.StringResourceIds;
import util.CastUtils;

import java.util.List;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import javax.inject.Provider;

public class HubsFragment extends HubsFragmentHiltBase implements HubsView, FirstRunView {
    private ListContainerBinding binding;
    private HubsAdapter adapter;
    protected Provider presenterProvider;
    private DevicesPresenter presenter;
    /**
     * Enabled from creation and registered in onViewCreated with the view's lifecycle owner, so
     * back presses call close() only while the view exists.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            HubsFragment.this.close();
        }
    };
    /**
     * Registered as a field initializer, during construction, because result launchers must be
     * registered before the fragment is created; showFirstRun uses it.
     */
    private final ActivityResultLauncher rationaleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleRationaleResult((ActivityResult) result));

    private void onAddDevice() {
        presenter.onAddDeviceClicked();
    }

    private void onHubRemovedResult(String str, Bundle bundle) {
        // Results under any other key return without reloading.
        if (!str.equals("hub_removed")) {
            return;
        }
        presenter.reloadHubs();
    }

    public static void handleRationaleResult(ActivityResult result) {
        onRationaleResult(result);
    }

    // The description item is listed before the hubs
    private List withAddDeviceItem(List list) {
        // The hubs are appended after the description with addAll, which leaves the passed list
        // unchanged; an empty hub list gives a one-item list.
        List items = ListUtils.newArrayList();
        HubsDescriptionEntity descriptionEntity = HubsDescriptionEntity.builder()
                .setLinkText(getString(StringResourceIds.hubsDescriptionTitle))
                .setDescription(getString(StringResourceIds.hubsDescriptionText))
                .build();
        items.add(descriptionEntity);
        items.addAll(list);
        return items;
    }

    // The result of the introduction screen is not used
    private static void onRationaleResult(ActivityResult result) {
    }

    private void onHubHide(HubEntity hubEntity) {
        presenter.hideHub(hubEntity);
    }

    private void onDeviceUpdate(HubDeviceId hubDeviceId, DeviceEntity deviceEntity) {
        presenter.updateDevice(hubDeviceId, deviceEntity);
    }

    @Override
    public void showHubsState(HubsViewState hubsViewState) {
        List hubs = hubsViewState.getHubs();
        // For example, two hubs become three items: the description card, then both hubs in their
        // original order.
        List items = withAddDeviceItem(hubs);
        adapter.submitList(items);
        // The title shows only when there are no hubs.
        // The description card is in the list either way.
        binding.title.setVisibility(hubs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoHubs() {
        HubActions.ActionOpenConnections connectionsAction = HubActions.connectionsAction();
        // Leaves this screen for the connections destination; the list is not updated here.
        getNavController().navigate(connectionsAction);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The presenter must exist before onViewCreated attaches it and onDestroyView detaches it.
        presenter = (DevicesPresenter) presenterProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The binding exists from here until onDestroyView sets it to null, and showHubsState
        // writes through it.
        this.binding = ListContainerBinding.inflate(layoutInflater, viewGroup, false);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Detaching happens before super.onDestroyView and before binding is cleared, so presenter callbacks
        // stop while binding is still set.
        presenter.detachView(this);
        presenter.removeRouter(this);
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void setHubVisible(HubDeviceId hubDeviceId, boolean allSilenced) {
        // The hub id and allSilenced travel in the action; the dialog picks its texts from
        // allSilenced.
        HubActions.ActionOpenRemoveHub removeHubAction = HubActions.removeHubAction(hubDeviceId.getId(), allSilenced);
        // The dialog sets a fragment result under this key when it closes, and the listener
        // registered in onViewCreated turns that into reloadHubs.
        removeHubAction.setResultKey("hub_removed");
        getNavController().navigate(removeHubAction);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        requireActivity().setTitle(getString(StringResourceIds.hubsTitle));
        (adapter = new HubsAdapter()).setRemoveListener(hubEntity -> onHubHide(hubEntity));
        adapter.setConnectionListener((hubDeviceId, deviceEntity) -> onDeviceUpdate(hubDeviceId, deviceEntity));
        adapter.setLinkListener(() -> onAddDevice());
        binding.list.setAdapter(adapter);
        int dimension = (int) getResources().getDimension(DimenResourceIds.listSpacing);
        binding.list.addItemDecoration(new TopSpacingDecoration(dimension));
        binding.list.addItemDecoration(new SpacingItemDecoration(dimension, 0, dimension, dimension));
        // The animator is changed only when it is a SimpleItemAnimator. Any other animator is left as is.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) CastUtils.castIfInstance(binding.list.getItemAnimator(), SimpleItemAnimator.class);
        if (itemAnimator != null) {
            // With change animations off, an item updated in place by submitList is redrawn
            // without a cross-fade.
            itemAnimator.setSupportsChangeAnimations(false);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        // The fragment, not its view, is the lifecycle owner, and a new registration after the
        // view is recreated replaces the earlier one for this key.
        getParentFragmentManager().setFragmentResultListener("hub_removed", this, (str, bundle1) -> onHubRemovedResult(str, bundle1));
        // Router and view are attached last, so any callback made during attachView finds the
        // adapter, list and result listener already set up.
        presenter.setRouter(this);
        presenter.attachView(this);
    }

    @Override
    public void showFirstRun() {
        rationaleLauncher.launch(RationaleActivity.createIntent(requireContext(), RationaleActivity.RationaleIntention.IntroduceHubs));
    }
}
