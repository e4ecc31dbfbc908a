/*
 * Edits a battery group's name, circuit type and status-notification flag in a dialog and passes
 * the result to a BatteryScanPresenter built from the battery ids in the arguments.
 * showGroupDetail must deliver the group before onCreateDialog, which copies the group's name,
 * flag and circuit type into the inflated binding; showGroupDetail throws once a dialog exists. A
 * text watcher keeps the positive button enabled only while the trimmed name is non-empty.
 * onConfirm sends the name, the circuit type of the checked radio button and the toggle state to
 * updatePeldevikGroup, and showBatteriesInGroup reports the outcome in a separate OK alert.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.RadioGroupBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.navigation.args.CreateGroupDialogFragmentArgs;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.CircuitType;
import app.ids.StringResourceIds;
import ids.ViewIds;
import app.device3.FenviVioUpdateView;
import app.device3.BatteryScanPresenter;
import app.device3.PeldevikGroupSaveView;
import app.device3.ReadyView;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;

import base.BaseDialogFragment;

/** Fragment for editing a group */
public final class CreateGroupDialogFragment extends BaseDialogFragment implements FenviVioUpdateView, ReadyView {

    /**
     * Held in a field so one listener instance serves the name field; it acts only while dialog is
     * set.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence aSequence, final int aStart, final int aCount, final int aAfter) {}

        @Override
        public void onTextChanged(final CharSequence aSequence, final int aStart, final int aBefore, final int aCount) {}

        @Override
        public void afterTextChanged(final Editable aEdit) {
            // dialog is null before onCreateDialog assigns it and after onDestroyView clears it. Edits made
            // then are skipped.
            if (dialog == null) {
                return;
            }
            // Trimmed so spaces alone count as empty: two spaces disable the positive button,
            // while " A " enables it.
            final String text = aEdit.toString().trim();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!text.isEmpty());
        }

    };

    /**
     * Set by showGroupDetail and read when onCreateDialog fills the form.
     */
    private FenviVio group;
    private PeldevikGroupSaveView presenter;
    /**
     * Assigned in onCreateDialog and cleared in onDestroyView; the watcher reaches the positive
     * button through it.
     */
    private AlertDialog dialog;
    /**
     * Binding for the name field, radio group and toggle; cleared in onDestroyView.
     */
    private RadioGroupBinding binding;

    private TextView createMessageView(final CharSequence aMessage) {
        // Bold text view used as the dialog title
        final TextView messageView = new TextView(requireContext());
        messageView.setText(aMessage);
        messageView.setTextAppearance(requireContext(), android.R.style.TextAppearance_Medium);
        // The appearance is applied first because it sets size and style itself; the bold typeface
        // and size 18 set afterwards take precedence.
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setTextSize(18);
        messageView.setPadding(50, 30, 50, 10);
        messageView.setMaxLines(7);
        return messageView;
    }

    private void onConfirm(final DialogInterface aDialog, final int aWhichButton) {
        // Only the positive button is handled here; cancel has no listener.
        if (aWhichButton == DialogInterface.BUTTON_POSITIVE) {
            // The name is sent as typed, without trimming.
            final String value = binding.editText.getText().toString();
            // Any checked id other than parallel, including -1 when nothing is checked, maps to
            // Serial.
            final CircuitType type = binding.radioGroup.getCheckedRadioButtonId() == ViewIds.parallel
                    ? CircuitType.Parallel : CircuitType.Serial;
            final PeldevikGroupSaveView mutablePresenter = presenter;
            mutablePresenter.updatePeldevikGroup(value, type, binding.toggle.isChecked());
        }
    }

    @Override
    public void showBatteriesInGroup(final FenviVio aItem, final Collection<BatteryDevice> aId) {
        final String message;
        // One battery gives a message naming it and the group; zero or several use the count
        // message naming only the group.
        if (aId.size() == 1) {
            final BatteryDevice device = Iterables.getOnlyElement(aId);
            message = getString(StringResourceIds.group_battery_assigned_, device.getDisplayName(), aItem.getName());
        } else {
            message = getString(StringResourceIds.battery_count_assigned_to_group_, aItem.getName());
        }
        final TextView messageView = createMessageView(message);
        new AlertDialog.Builder(requireContext(), getTheme())
                .setCustomTitle(messageView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(final Bundle aSavedInstance) {
        super.onCreate(aSavedInstance);
        final Bundle arguments = requireArguments();
        final CreateGroupDialogFragmentArgs args = CreateGroupDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The presenter also reads the application's state machine and alarm scheduler.
        presenter = new BatteryScanPresenter(application.getStateMachine(),
                Arrays.asList(args.getBatteryIds()), application.getAlarmScheduler());
        presenter.setRouter(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        presenter.detachView(this);
        presenter.removeRouter(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping both references once the view is gone stops the watcher from reaching that
        // dialog and lets the views be freed.
        super.onDestroyView();
        dialog = null;
        binding = null;
    }

    @Override
    public void showGroupDetail(final FenviVio aItem) {
        // The form is filled once in onCreateDialog, so a group arriving after that is rejected.
        if (getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        }
        group = aItem;
    }

    /*
     * Dialog
     */

    @Override
    public Dialog onCreateDialog(final Bundle aSavedInstance) {
        // Inflated with no parent, since the dialog hosts the root view.
        binding = RadioGroupBinding.inflate(LayoutInflater.from(requireContext()), null, false);
        binding.editText.setHint(StringResourceIds.new_group_name);
        binding.editText.setText(group.getName());
        // Added after setText, so the prefilled name does not fire the watcher; it reacts only to
        // later edits.
        binding.editText.addTextChangedListener(textWatcher);
        binding.toggle.setChecked(group.isStatusNotificationEnabled());
        // Serial checks the serial button; every other circuit type checks parallel.
        binding.radioGroup.check(group.getCircuitType() == CircuitType.Serial ? ViewIds.serial : ViewIds.parallel);

        // show() is called while building, so the dialog is already displayed and its buttons
        // exist when it is stored in dialog and returned.
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.add_operational_group)
                .setView(binding.getRoot())
                .setPositiveButton(StringResourceIds.add_group, this::onConfirm)
                .setNegativeButton(StringResourceIds.cancel, null)
                .show();
        return dialog;
    }

}
