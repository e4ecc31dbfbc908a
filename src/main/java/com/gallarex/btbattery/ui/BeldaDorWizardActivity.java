/*
 * Runs a step-by-step battery procedure screen for one battery device. onCreate reads the battery
 * id from the intent extras, looks the device up in the profile, builds a BeldaDorPresenter and
 * attaches this activity to it in both the BeldaDorView and BeldaDorNavigator roles. The presenter
 * pushes BeldaDorViewState objects into render(). render() rebuilds the layout only when the step
 * changes, except for the waiting step, which is redrawn on every state. The step buttons hand
 * control back to the presenter. Back and the toolbar home button first ask for confirmation, and
 * confirming calls the presenter's terminate().
 */
package com.gallarex.btbattery.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import app.battery2.BatteryDevice;
import app.databinding.DetailScreenBinding;
import app.ui.base.MainThreadExecutor;
import app.device.mapping.BatteryFormatter;
import app.battery.wizard.BeldaDorWizardActivityArgs;
import app.beldador.BeldaDorController;
import app.beldador.BeldaDorNavigator;
import app.beldador.BeldaDorPresenter;
import app.beldador.BeldaDorStep;
import app.beldador.BeldaDorView;
import app.beldador.BeldaDorViewState;
import res.DrawableIds;
import app.ids.StringIds;
import app.ids.StringResourceIds;

import com.gallarex.btbattery.MainApplication;

import java.util.Objects;
import java.util.Optional;

import wizard.BaseWizardActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * An activity that guides the user through the recharge reboot of their Battery. It uses a presenter to go through
 * the various steps.
 */
public class BeldaDorWizardActivity extends BaseWizardActivity implements BeldaDorView, BeldaDorNavigator {

    /**
     * Resolved once in onCreate and reused by every show...State method to colour the footer step
     * labels and separators.
     */
    private int accentColor;
    private int textColor;
    private int backgroundColor;
    /**
     * A single drawable shared across renders; setIconLevel changes its level in place before it
     * is set on the icon.
     */
    private Drawable levelDrawable;
    /**
     * Set in onCreate and cleared in onDestroy, so the show methods must only run between those
     * two calls.
     */
    private DetailScreenBinding binding;
    @Nullable
    private BeldaDorViewState lastState;
    @Nullable
    private DialogInterface exitDialog;
    /**
     * Declared as the controller type and built in onCreate as a BeldaDorPresenter once the
     * battery has been found.
     */
    private BeldaDorController presenter;

    /**
     * Does nothing when no dialog is open; clearing the field afterwards makes repeated calls
     * no-ops.
     */
    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Listener of the explanation step's Continue button; like the Start and Proceed buttons, it
     * calls the presenter's onBackPressed, and the screen itself only changes when render()
     * receives a new state.
     */
    private void onRetryClicked(View view) {
        presenter.onBackPressed();
    }

    private void onStartClicked(View view) {
        presenter.onBackPressed();
    }

    /**
     * Positive button of the exit dialog; the presenter is asked to terminate rather than the
     * activity finishing directly.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        presenter.terminate();
    }

    private void onProceedClicked(View view) {
        presenter.onBackPressed();
    }

    /**
     * Maps a 0 to 100 percentage onto the 0 to 10000 range of Drawable levels; for example, 45
     * percent gives level 4500.
     */
    private static void setIconLevel(Drawable levelDrawable, int percentage) {
        levelDrawable.setLevel(percentage * 100);
    }

    /**
     * Show the state detection step.
     */
    private void showDetectingState() {

        // While detecting, only the status text and the spinner are shown; the confirm button is
        // made INVISIBLE rather than GONE, so it keeps its place in the layout.
        binding.statusText.setVisibility(View.VISIBLE);
        binding.statusText.setText(getString(StringResourceIds.beldaDorDetecting));
        binding.progressBar.setVisibility(View.VISIBLE);

        binding.subtitleText.setVisibility(View.GONE);
        binding.iconImage.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.VISIBLE);

        // Update labels in the footer, too.
        binding.labelOne.setTextColor(textColor);
        binding.separatorTop.setBackgroundColor(backgroundColor);
        // Labels one and two get the completed background and label three the current one; only
        // the lower separator uses the accent colour.
        binding.labelOne.setBackgroundResource(DrawableIds.stepCompleted);

        binding.labelTwo.setTextColor(textColor);
        binding.labelTwo.setBackgroundResource(DrawableIds.stepCompleted);

        binding.separatorBottom.setBackgroundColor(accentColor);
        binding.labelThree.setBackgroundResource(DrawableIds.stepCurrent);

        binding.confirmButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the disconnect loads step.
     */
    private void showDisconnectLoadsState() {
        binding.statusText.setVisibility(View.VISIBLE);
        binding.statusText.setText(getString(StringResourceIds.beldaDorDisconnectLoads));
        binding.progressBar.setVisibility(View.GONE);

        binding.subtitleText.setVisibility(View.GONE);
        binding.iconImage.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.VISIBLE);

        // Update labels in the footer, too.
        binding.labelOne.setTextColor(textColor);
        binding.separatorTop.setBackgroundColor(accentColor);
        // In this step label two is the current one and is drawn in the accent colour, and the
        // confirm button becomes Start.
        binding.labelTwo.setBackgroundResource(DrawableIds.stepCurrent);
        binding.labelTwo.setTextColor(accentColor);

        binding.separatorBottom.setBackgroundColor(accentColor);

        binding.confirmButton.setVisibility(View.VISIBLE);
        binding.confirmButton.setText(getString(StringResourceIds.beldaDorStart));
        binding.confirmButton.setOnClickListener(this::onStartClicked);
    }

    /**
     * Show the explanation step.
     */
    private void showExplanationState(String displayName) {

        binding.statusText.setVisibility(View.VISIBLE);
        // The explanation text is formatted with the device's display name, and the footer is
        // hidden entirely in this step.
        binding.statusText.setText(getString(StringResourceIds.beldaDorExplanation, displayName));
        binding.progressBar.setVisibility(View.GONE);

        binding.subtitleText.setVisibility(View.GONE);
        binding.iconImage.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.GONE);
        binding.confirmButton.setVisibility(View.VISIBLE);
        binding.confirmButton.setText(getString(StringResourceIds.beldaDorContinue));
        binding.confirmButton.setOnClickListener(this::onRetryClicked);
    }

    /**
     * Show a Yes/No confirmation dialog for canceling.
     */
    private void showExitConfirmation() {
        // Any dialog still open is dismissed first, so repeated back presses show a single
        // confirmation.
        dismissExitDialog();
        // The negative button has no listener and only closes the dialog; the field keeps the
        // reference until the next dismissExitDialog call.
        exitDialog = new AlertDialog.Builder(this)
                .setTitle(StringResourceIds.beldaDorExitTitle)
                .setMessage(getString(StringResourceIds.beldaDorExitMessage))
                .setPositiveButton(StringResourceIds.beldaDorExitConfirm, this::onExitConfirmed)
                .setNegativeButton(StringResourceIds.beldaDorExitCancel, null)
                .show();
    }

    /**
     * Show the step that waits for a sufficient state of charge.
     */
    private void showWaitingState(int stateOfCharge, String remainingTime) {

        // Called both on entering the step and for every later state within it, so it rewrites all
        // texts and the icon level each time.
        binding.statusText.setVisibility(View.VISIBLE);
        binding.statusText.setText(getString(StringResourceIds.beldaDorWaiting));
        binding.subtitleText.setVisibility(View.VISIBLE);
        binding.subtitleText.setText(getString(StringResourceIds.beldaDorTimeRemaining, remainingTime));
        binding.progressBar.setVisibility(View.GONE);

        binding.iconImage.setVisibility(View.VISIBLE);
        binding.titleText.setVisibility(View.VISIBLE);
        // For example, a stateOfCharge of 72 goes into the title text and sets the battery icon to
        // level 7200.
        binding.titleText.setText(getString(StringResourceIds.beldaDorStateOfCharge, stateOfCharge));
        setIconLevel(levelDrawable, stateOfCharge);
        binding.iconImage.setImageDrawable(levelDrawable);
        binding.footerLayout.setVisibility(View.VISIBLE);

        // Update labels in the footer, too.
        binding.labelOne.setTextColor(textColor);
        // All three footer labels are shown as completed in this step.
        binding.labelOne.setBackgroundResource(DrawableIds.stepCompleted);
        binding.separatorTop.setBackgroundColor(backgroundColor);
        binding.labelTwo.setBackgroundResource(DrawableIds.stepCompleted);
        binding.labelTwo.setTextColor(textColor);

        binding.separatorBottom.setBackgroundColor(backgroundColor);
        binding.labelThree.setBackgroundResource(DrawableIds.stepCompleted);
        binding.labelThree.setTextColor(textColor);

        binding.confirmButton.setVisibility(View.VISIBLE);
        binding.confirmButton.setText(getString(StringResourceIds.beldaDorProceed));
        binding.confirmButton.setOnClickListener(this::onProceedClicked);
    }

    @Override
    public void render(BeldaDorViewState state) {
        // Full redraw on the first state or when the step differs from the last one. Within the
        // same step only the waiting screen is redrawn, because it is the only one showing values
        // that vary from state to state.
        if (lastState == null || !Objects.equals(lastState.getStep(), state.getStep())) {
            switch (state.getStep()) {
                case Explanation0:
                    showExplanationState(state.getDisplayName());
                    break;
                case DetectingState2:
                    showDetectingState();
                    break;
                case DisconnectLoads1:
                    showDisconnectLoadsState();
                    break;
                case WaitSufficientSocLevel3:
                    showWaitingState(state.getStateOfCharge(), state.getTimeRemaining());
                    break;
                default:
                    // Any step outside these four cases throws, so a new step needs its own case
                    // here.
                    throw new IllegalStateException("Unexpected value: " + state.getStep());
            }
        } else {
            if (Objects.equals(BeldaDorStep.WaitSufficientSocLevel3, state.getStep())) {
                showWaitingState(state.getStateOfCharge(), state.getTimeRemaining());
            }
        }
        // Stored after drawing, so the next call compares against the step now on screen.
        lastState = state;
    }

    @Override
    public void close() {
        // Finishes the activity without setting a result.
        finish();
    }

    /**
     * The default back handling is replaced by the exit confirmation, which is why super isn't
     * called and the lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        showExitConfirmation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DetailScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        setupEdgeToEdge(binding.getRoot(), StringIds.statusBarBackground);

        // Color information
        levelDrawable = ContextCompat.getDrawable(this, DrawableIds.batteryLevel);
        accentColor = ContextCompat.getColor(this, StringIds.wizardAccent);
        textColor = ContextCompat.getColor(this, StringIds.wizardText);
        backgroundColor = ContextCompat.getColor(this, StringIds.wizardBackground);


        Bundle args = getIntent().getExtras();
        // Without extras the activity cancels and finishes at once, leaving presenter null.
        if (args == null || args.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            BeldaDorWizardActivityArgs wa = BeldaDorWizardActivityArgs.fromBundle(args);
            // The battery id from the arguments must match a device in the profile; otherwise
            // startup fails with an exception.
            String address = wa.getBatteryId();
            MainApplication app = MainApplication.from(this);
            Optional<BatteryDevice> batteryOptional = app.getBatteryRepository()
                    .findDeviceInProfile(address);
            if (!batteryOptional.isPresent()) {
                throw new IllegalArgumentException("No battery found: " + address);
            }
            presenter = new BeldaDorPresenter(
                    app.getRetryPolicy(),
                    app.getCommandDispatcher(),
                    app.getStatusMonitor(),
                    app.getNotificationHelper(),
                    new BatteryFormatter(this), batteryOptional.get(),
                    MainThreadExecutor.mainThread());
            // Attaching links the presenter to this activity as both its view and its navigator;
            // both are detached in onDestroy.
            presenter.attachView(this);
            presenter.attachNavigator(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is missing when the activity was finished right away for lack of arguments.
        if (presenter != null) {
            presenter.detachView(this);
            presenter.detachNavigator(this);
        }
        // Closes any open exit dialog before the activity goes away.
        dismissExitDialog();
        super.onDestroy();
        // Cleared after super.onDestroy, so the destroyed layout isn't held any longer.
        binding = null;
    }

    @SuppressLint("MissingSuperCall,NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button asks for the same exit confirmation as back.
        if (item.getItemId() == android.R.id.home) {
            showExitConfirmation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
