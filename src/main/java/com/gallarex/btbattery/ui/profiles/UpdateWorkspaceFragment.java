/*
 * Edits or creates a workspace profile: its name and one of four card sizes, with a save menu item
 * and a guarded back press. Presenter state drives the screen through render, which sets the
 * title, the back guard, the name field, save enablement and card selection. User input goes back
 * as setName or setCardSize, or through a throttled action handler as saveProfile or the discard
 * flow. A back press while confirmation is required opens the discard dialog, whose fragment
 * result under "discard_profile_update" disables the guard and navigates up. Presenter state is
 * saved in onSaveInstanceState and handed back through restoreState when the view is recreated.
 */
package com.gallarex.btbattery.ui.profiles;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import app.ui.args.UpdateWorkspaceFragmentArgs;

import base.BaseFragment;

import app.battery.ConnectionState;
import app.battery.TemperatureLevel;

import collections.ListUtils;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import app.reflect.ChargeState;
import app.reflect.SignalStrength;

import app.databinding.DeviceCardsScrollBinding;

import app.fenvivio.BatteryEntity;
import app.fenvivio.DeviceEntity;

import generated.MenuResourceIds;
import generated.ResourceIds;
import app.ids.StringResourceIds;

import java.util.Objects;

import java.util.function.Consumer;

import app.device.mapping.BatteryFormatter;

import presenter.ExtendedContract;

import app.profile.WorkspaceProfileId;

import app.battery.wizard.ResourceFormatter;

import app.ui.ThrottleUtils;

import app.workspace.profiles.UpdateWorkspaceProfileActions;
import app.workspace.profiles.UpdateWorkspacePresenter;
import app.workspace.profiles.UpdateWorkspaceProfileView;
import app.workspace.profiles.UpdateWorkspaceProfileViewState;

public class UpdateWorkspaceFragment extends BaseFragment implements ExtendedContract, UpdateWorkspaceProfileView {
    /**
     * Bundle key under which onSaveInstanceState stores the presenter's state and where
     * onViewCreated looks for it.
     */
    private final String presenterStateKey = "presenter_state";
    private DeviceCardsScrollBinding binding;

    /**
     * The two actions that go through actionHandler: Back starts the discard flow and Submit saves
     * the profile.
     */
    enum UpdateWorkspaceAction {
        Back,
        Submit
    }

    /**
     * Last state passed to render; it stays null until the first render, which onOptionClick and
     * updateSaveEnabled check for.
     */
    private UpdateWorkspaceProfileViewState viewModel;

    private UpdateWorkspaceProfileActions presenter;
    /**
     * Set in onViewCreated and cleared in onDestroyView, so back presses and save taps without a
     * view are dropped.
     */
    private UpdateWorkspaceActionHandler actionHandler;
    private BatteryFormatter dimens;
    private MenuItem saveMenuItem;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit goes to the presenter; render removes this watcher while it writes the
            // text itself, so its own writes are not echoed back.
            presenter.setName(s.toString());
        }
    };

    /**
     * Created disabled; render enables it only while the state requires confirmation, so otherwise
     * a back press leaves normally.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (actionHandler == null) {
                return;
            }

            actionHandler.handle(UpdateWorkspaceAction.Back);
        }
    };

    private void handleAction(UpdateWorkspaceAction action) {
        switch (action) {
            case Back: buildDiscardAction(); break;
            case Submit: presenter.saveProfile(); break;
        }
    }

    private void onOptionClick(View view) {
        if (viewModel == null) {
            return;
        }

        // Focus and keyboard are dropped first, so a card tap also ends name editing.
        binding.input.clearFocus();

        hideKeyboard();

        // The value starts from the current size, so a view that matches no card keeps it. The
        // cards map to 0 mini, 1 midi, 2 maxi and 3 adaptive, the same indexes updateSelection
        // uses. Tapping maxi while the size is 2 returns without calling the presenter.
        int cardSize = viewModel.getCardSize();
        if (view == binding.miniCard) {
            cardSize = 0;
        } else if (view == binding.midiCard) {
            cardSize = 1;
        } else if (view == binding.maxiCard) {
            cardSize = 2;
        } else if (view == binding.adaptiveCard) {
            cardSize = 3;
        }

        if (cardSize == viewModel.getCardSize()) {
            return;
        }

        presenter.setCardSize(cardSize);
    }

    /**
     * Static entry that UpdateWorkspaceActionConsumer uses to reach the private handleAction.
     */
    public static void dispatchAction(UpdateWorkspaceFragment fragment, UpdateWorkspaceAction action) {
        fragment.handleAction(action);
    }
    /**
     * The discard was confirmed, so back no longer stops for unsaved changes before leaving.
     */
    private void confirmDiscard(Runnable leave) {
        // Disabled first, so a later back press on this fragment no longer opens the discard
        // dialog after the discard was confirmed.
        backPressedCallback.setEnabled(false);
        leave.run();
    }

    private void onDiscardResult (String requestKey, Bundle result) {
        if (!requestKey.equals("discard_profile_update")) {
            return;
        }

        confirmDiscard(this::navigateUp);
    }
    /**
     * Sample device shown in each card-size preview. All cards get the same fixed values and
     * differ only in the battery name taken from resourceId.
     */
    private DeviceEntity buildOption(int resourceId) {
        return DeviceEntity.builder()
                .setStateOfCharge(68)
                .setChargingState(ChargeState.Charging)
                .setUsedCapacity(dimens.formatSeconds(5000))
                .setTimeRemaining(dimens.formatDuration(1250))
                .setCurrentFormatted(dimens.formatCurrent(4200))
                .setTemperatureFormatted(dimens.formatTemperature(17.0f))
                .setVoltageFormatted(dimens.formatPower(12800))
                .setTemperatureLevel(TemperatureLevel.Medium4)
                .setFormattedShortLastTime(getString(StringResourceIds.sample_device_name))
                .setBatteries(ListUtils.asList(new BatteryEntity[]{BatteryEntity.builder()
                        .setUniqueId("dummy1")
                        .setName(getString(resourceId))
                        .setSignalStrength(SignalStrength.HighSignal)
                        .setConnectivityStatus(ConnectionState.ConnectedToBle)
                        .build()}))
                .build();
    }
    private interface UpdateWorkspaceActionHandler {
        void handle(UpdateWorkspaceAction action);
    }
    /**
     * Opens the discard dialog with "discard_profile_update" as its result key, the same key
     * onViewCreated listens on.
     */
    private void buildDiscardAction() {
        final DiscardUpdateDirections.DiscardUpdateAction action = DiscardUpdateDirections
                .discardUpdate()
                .setResultKey("discard_profile_update");
        getNavController().navigate(action);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final MainApplication application = MainApplication.from(requireContext());
        final UpdateWorkspaceFragmentArgs args = UpdateWorkspaceFragmentArgs.fromBundle(requireArguments());
        final ParcelableWorkspaceProfileId parcelableId = args.getWorkspaceProfileId();
        // A missing profile id in the arguments reaches the presenter as a null id.
        final WorkspaceProfileId id = parcelableId == null ? null : parcelableId.getId();
        presenter = new UpdateWorkspacePresenter(application.getSyncManager(),
                id,
                new ResourceFormatter(getResources()),
                application.getAlarmScheduler());
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuResourceIds.update_workspace, menu);

        saveMenuItem = menu.findItem(ResourceIds.save_profile);
        // The menu can be created before or after the first render, so both paths call
        // updateSaveEnabled, which does nothing until both the menu item and the state exist.
        updateSaveEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DeviceCardsScrollBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

        saveMenuItem = null;
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();

        presenter.detachView(this);
        presenter.removeRouter(this);

        actionHandler = null;

        super.onDestroyView();

        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.save_profile) {
            // Without a handler it returns false, so the tap is reported as unhandled.
            if (actionHandler == null) {
                return false;
            }

            actionHandler.handle(UpdateWorkspaceAction.Submit);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final Parcelable presenterState = presenter.saveState();
        // Only a non-null state is stored; when the key is missing, onViewCreated passes null to
        // restoreState.
        if (presenterState != null) {
            outState.putParcelable(presenterStateKey, presenterState);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle owner, so the callback is removed with the view and added
        // again on the next onViewCreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                backPressedCallback);
        // Back and Submit both pass through this one throttled consumer, which leads to
        // dispatchAction and then handleAction.
        Consumer actionConsumer = ThrottleUtils.throttleConsumer(new UpdateWorkspaceActionConsumer(this));
        Objects.requireNonNull(actionConsumer);
        actionHandler = action -> actionConsumer.accept(action);
        // Must exist before buildOption runs, because buildOption formats the sample values with
        // it.
        dimens = new BatteryFormatter(requireContext());

        final DeviceEntity optionOne = buildOption(StringResourceIds.card_size_mini);
        final DeviceEntity optionTwo = buildOption(StringResourceIds.card_size_midi);
        final DeviceEntity optionThree = buildOption(StringResourceIds.card_size_maxi);
        final DeviceEntity optionFour = buildOption(StringResourceIds.card_size_adaptive);

        binding.miniCard.bind(optionOne, false);
        binding.midiCard.bind(optionTwo, false);
        binding.maxiCard.bind(optionThree , false);
        binding.adaptiveCard.bind(optionFour, false);

        binding.miniCard.setOnClickListener(view1 -> onOptionClick(view1));
        binding.midiCard.setOnClickListener(view1 -> onOptionClick(view1));
        binding.maxiCard.setOnClickListener(view1 -> onOptionClick(view1));
        binding.adaptiveCard.setOnClickListener(view1 -> onOptionClick(view1));

        binding.input.addTextChangedListener(textWatcher);

        Parcelable presenterState = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(presenterStateKey)) {
            presenterState = savedInstanceState.getParcelable(presenterStateKey);
        }

        // Listens for the discard dialog's result; with this fragment as lifecycle owner, the
        // listener follows the fragment's lifecycle.
        getParentFragmentManager().setFragmentResultListener(
                "discard_profile_update",
                this,
                (requestKey, result) -> onDiscardResult(requestKey, result));
        // Hands the presenter this view together with the saved state, or null on first creation;
        // onDestroyView detaches the same view.
        presenter.restoreState(this, presenterState);
        presenter.setRouter(this);
    }
    @Override
    public void render(UpdateWorkspaceProfileViewState viewModel) {
        this.viewModel = viewModel;

        if (this.viewModel.isConfirmationRequired()) {
            this.requireActivity().setTitle(StringResourceIds.update_profile_confirm_title);
        } else {
            this.requireActivity().setTitle(StringResourceIds.update_profile_title);
        }

        // Back is intercepted exactly while confirmation is required; otherwise the dispatcher
        // moves on to the next enabled handler.
        backPressedCallback.setEnabled(this.viewModel.isConfirmationRequired());

        binding.input.setEnabled(viewModel.isRenamingAllowed());

        // Text is written only when it differs, so a render caused by typing does not reset the
        // field. The watcher is removed around setText so this write does not call setName.
        if (Objects.equals(viewModel.getName(), binding.input.getText().toString())) {
        } else {
            binding.input.removeTextChangedListener(textWatcher);

            // When renaming is not allowed, the field is disabled and shows the default profile
            // name instead of the model's name.
            final String name = viewModel.isRenamingAllowed()
                    ? viewModel.getName()
                    : getString(StringResourceIds.default_profile_name);
            binding.input.setText(name);

            binding.input.addTextChangedListener(textWatcher);
        }

        updateSaveEnabled();

        updateSelection(viewModel.getCardSize());
    }
    private void updateSaveEnabled() {
        if (viewModel == null) {
            return;
        }

        if (saveMenuItem == null) {
            return;
        }

        saveMenuItem.setEnabled(viewModel.isSubmitAllowed());
    }

    /**
     * An index in 0..3 selects exactly one card; any other index clears all four.
     */
    private void updateSelection(int index) {
        binding.miniCard.setSelected(index == 0);
        binding.midiCard.setSelected(index == 1);
        binding.maxiCard.setSelected(index == 2);
        binding.adaptiveCard.setSelected(index == 3);
    }

    /**
     * Static accessors for code outside the class that needs the presenter or the action handler.
     */
    static UpdateWorkspaceProfileActions getPresenter(UpdateWorkspaceFragment fragment) {
        return fragment.presenter;
    }

    static UpdateWorkspaceActionHandler getActionHandler(UpdateWorkspaceFragment fragment) {
        return fragment.actionHandler;
    }
}
