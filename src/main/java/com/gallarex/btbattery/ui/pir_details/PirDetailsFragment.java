/*
 * Shows one PIR's details and passes user actions back to its presenters. onCreate builds both
 * presenters from the same id and shared application services. onViewCreated attaches the fragment
 * as view and router of the PIR presenter and, only when the profile presenter has profiles,
 * attaches an inner callbacks object over the content section; onDestroyView undoes those
 * attachments in the same shape. The PIR presenter pushes data through showDetails, the
 * options-menu item goes through a throttled handler built from PirDetailsMenuItemHandler, and
 * openPir turns an id into a navigation action.
 */
package com.gallarex.btbattery.ui.pir_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import com.gallarex.btbattery.MainApplication;

import app.databinding.AutoCompleteInputBinding;
import databinding.PirDetailsBinding;

import details.DetailsBasePresenter;

import generated.MenuResourceIds;
import generated.ResourceIds;
import app.ids.StringResourceIds;

import app.image.ConnectivityAnimations;

import java.util.function.Function;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.StatusMapper;

import app.pir.ui.PirCardController;
import app.pir.ui.PirDetails;
import app.pir.ui.PirDetailsPresenter;
import app.pir.ui.PirDetailsView;
import app.pir.ui.PirNavigator;
import app.pir.ui.PirView;

import pirdetails.PirDetailsFragmentArgs;
import pirdetails.PirDetailsMenuItemHandler;

import app.profile.ProfileSummary;

import app.ui.ThrottleUtils;

import app.workspace.profile.ProfilePresenter;

/**
 * Detail screen for one PIR card, picked by the zalrevel PIR id nav argument. It is view and router
 * for the PIR presenter, and router for a second presenter that drives the profile section.
 */
public class PirDetailsFragment extends BaseFragment implements PirDetailsView, PirNavigator {
    private PirDetailsBinding binding;
    private PirView presenter;
    private ProfilePresenter detailsPresenter;
    /**
     * Non-null only between onViewCreated and onDestroyView, and only when profiles existed at
     * view creation.
     */
    private PirDetailsCallbacks detailsCallbacks;
    /**
     * Built in onCreate by ThrottleUtils.throttleFunction; onOptionsItemSelected reads its apply
     * result as a Boolean.
     */
    private Function menuItemHandler;

    @Override
    public void onDestroyView() {
        // Mirrors the branch in onViewCreated: the callbacks were attached only when hasProfiles
        // was true, so they are detached only in that case.
        if (detailsPresenter.hasProfiles()) {
            detailsPresenter.removeRouter(this);
            detailsPresenter.detachView(detailsCallbacks);
        }

        presenter.detachView(this);
        presenter.removeRouter(this);

        super.onDestroyView();

        // Cleared after super so the callbacks object, which wraps the old content binding, is not
        // held until the next onViewCreated.
        detailsCallbacks = null;
    }

    @Override
    public void showDetails(PirDetails details) {
        // The card name is used for both the activity title and the footer.
        requireActivity().setTitle(details.getCardName());
        binding.footerText.setText(details.getCardName());
        final String deviceName = details.getDeviceName();
        // The subtitle, the detail pair and the hint and time pair each go to GONE when their
        // value is null, so no empty rows take space.
        binding.subtitle.setVisibility(deviceName == null ? View.GONE : View.VISIBLE);
        if (deviceName != null) {
            binding.subtitle.setText(deviceName);
        }
        ConnectivityAnimations.applyConnectivityIcon(details.getConnectivityStatus(), details.getSignalStrength(), binding.animation);
        binding.icon.setVisibility(details.isAlarming() ? View.VISIBLE : View.GONE);
        binding.batteryText.setText(getString(details.isScreenFired() ?
                StringResourceIds.pir_fired : StringResourceIds.pir_not_fired));
        binding.noteText.setText(details.getBatteryVoltageFormatted());

        if (details.getLastActivityTime() == null) {
            binding.detailValue.setVisibility(View.GONE);
            binding.detailLabel.setVisibility(View.GONE);
        } else {
            binding.detailValue.setVisibility(View.VISIBLE);
            binding.detailLabel.setVisibility(View.VISIBLE);
            binding.detailLabel.setText(details.getLastActivityTime());
        }

        if (details.getUpdateTime() == null) {
            binding.hintText.setVisibility(View.GONE);
            binding.timeText.setVisibility(View.GONE);
        } else {
            binding.hintText.setVisibility(View.VISIBLE);
            binding.timeText.setVisibility(View.VISIBLE);
            binding.timeText.setText(details.getUpdateTime());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.attachView(this);
        presenter.setRouter(this);

        // Without profiles the whole content section is hidden, and no callbacks are created or
        // attached, which leaves detailsCallbacks null.
        if (!detailsPresenter.hasProfiles()) {
            binding.content.getRoot().setVisibility(View.GONE);
        } else {
            binding.content.getRoot().setVisibility(View.VISIBLE);

            detailsCallbacks = new PirDetailsCallbacks(binding.content);

            detailsPresenter.setRouter(this);
            detailsPresenter.attachView(detailsCallbacks);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuResourceIds.pir_details, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PirDetailsBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.pir_details_action) {
            // Only the pir_details_action item goes through the handler built in onCreate; any
            // other item falls through to the base class.
            return (Boolean) menuItemHandler.apply(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        // Both presenters are keyed by the same zalrevel PIR id. requireArguments throws if the
        // fragment was created without arguments.
        final PirDetailsFragmentArgs args = PirDetailsFragmentArgs.fromBundle(requireArguments());
        final MainApplication application = MainApplication.from(requireContext());
        presenter = new PirDetailsPresenter(args.getZalrevelPirId(),
                application.getSettingsStore(),
                application.getNetworkMonitor(),
                application.getCredentialStore(),
                application.getSensorRegistry(),
                application.getCrashReporter(),
                new StatusMapper(
                        application.getNetworkMonitor(),
                        application.getSensorRegistry(),
                        application.getCrashReporter(),
                        application.getEventBus(),
                        application.getRealtimeSource(),
                        new BatteryFormatter(requireContext())));
        detailsPresenter = new PirCardController(getResources(),
                application.getSyncManager(),
                application.getSettingsStore(),
                args.getZalrevelPirId());

        menuItemHandler = ThrottleUtils.throttleFunction(
                new PirDetailsMenuItemHandler(this), true);
    }

    @Override
    public void openPir(String zalrevelPirId) {
        // ActionUpdateZalrevelPir rejects a null id, so a null here throws
        // IllegalArgumentException before any navigation.
        PirDetailsDirections.ActionUpdateZalrevelPir action = PirDetailsDirections.updateZalrevelPir(zalrevelPirId);
        getNavController().navigate(action);
    }

    /**
     * Static entry that lets code outside the class run the private onMenuItemClick; it returns
     * FALSE for any item other than pir_details_action.
     */
    public static Boolean dispatchMenuItem(PirDetailsFragment fragment, MenuItem item) {
        return fragment.onMenuItemClick(item);
    }

    private Boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ResourceIds.pir_details_action) {
            presenter.onPirSelected();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Static accessor the inner callbacks use to reach the profile presenter of their enclosing
     * fragment.
     */
    static ProfilePresenter getDetailsPresenter(PirDetailsFragment fragment) {
        return fragment.detailsPresenter;
    }

    /**
     * Adapts the profile presenter's view contract onto the content binding. A choice made in the
     * section goes back as selectProfile, messages go through the fragment, and progress calls do
     * nothing.
     */
    private class PirDetailsCallbacks extends DetailsBasePresenter {
        protected PirDetailsCallbacks(AutoCompleteInputBinding view) {
            super(view);
        }

        @Override
        protected void onDeviceStateChanged(ProfileSummary summary) {
            getDetailsPresenter(PirDetailsFragment.this).selectProfile(summary);
        }

        @Override
        public void showMessage(String text) {
            PirDetailsFragment.this.showMessage(text);
        }

        @Override
        public void showProgress() {

        }

        @Override
        public void hideProgress() {

        }
    }
}
