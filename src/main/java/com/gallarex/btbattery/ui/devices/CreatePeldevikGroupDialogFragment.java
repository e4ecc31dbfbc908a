/*
 * Names a Peldevik group in a single text field and hands the entered text to a
 * PeldevikEditPresenter built from the notification registry, connection manager and Peldevik ids
 * in the arguments. showBatteryItem must deliver the group before onCreateDialog, which prefills
 * the field with the group's name; showBatteryItem throws once a dialog exists. A text watcher
 * keeps the positive button enabled only while the trimmed text is non-empty, and onDestroyView
 * clears the dialog and binding fields. showBatteryItems reports an assignment in a separate OK
 * alert.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextBinding;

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

import arguments.CreateMoonrayGroupDialogFragmentArgs;
import app.ids.StringResourceIds;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.device3.PermissionsView;
import app.device3.BatteryScanView;
import app.device3.PeldevikEditPresenter;
import app.device3.UnlicensedDeviceView;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;

import base.BaseDialogFragment;

/**
 * Dialog for naming a Peldevik group. Confirming passes the entered text to onDeviceSelected.
 */
public final class CreatePeldevikGroupDialogFragment extends BaseDialogFragment implements BatteryScanView, PermissionsView {

    /**
     * Held in a field so the same listener is attached in onCreateDialog; it acts only while
     * dialog is set.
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
            // Trimmed so whitespace alone counts as empty: a single space disables the positive
            // button, while " ab " enables it.
            final String text = aEdit.toString().trim();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!text.isEmpty());
        }

    };

    /**
     * Set by showBatteryItem and read when onCreateDialog prefills the name.
     */
    private PeldevikGroup group;
    /**
     * Typed by the interface that carries onDeviceSelected; created in onCreate.
     */
    private UnlicensedDeviceView presenter;
    /**
     * Assigned in onCreateDialog and cleared in onDestroyView; the watcher reaches the positive
     * button through it.
     */
    private AlertDialog dialog;
    /**
     * Binding for the name field; cleared in onDestroyView.
     */
    private EditTextBinding binding;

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
            // The text is passed as typed, without trimming.
            final String value = binding.editText.getText().toString();
            final UnlicensedDeviceView mutablePresenter = presenter;
            mutablePresenter.onDeviceSelected(value);
        }
    }

    @Override
    public void showBatteryItems(final PeldevikGroup aItem, final Collection<PeldevikController> aId) {
        final String message;
        // One controller gives a message naming it and the group; zero or several use the count
        // message naming only the group.
        if (aId.size() == 1) {
            final PeldevikController controller = Iterables.getOnlyElement(aId);
            message = getString(StringResourceIds.peldevik_assigned_to_group_, controller.getDisplayName(), aItem.getName());
        } else {
            message = getString(StringResourceIds.peldevik_count_assigned_to_group_, aItem.getName());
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
        final CreateMoonrayGroupDialogFragmentArgs args = CreateMoonrayGroupDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The Peldevik ids from the arguments are wrapped as a list for the presenter.
        presenter = new PeldevikEditPresenter(application.getNotificationRegistry(), application.getConnectionManager(),
                Arrays.asList(args.getPeldevikIds()));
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
        // Dropping both references once the view is gone makes the watcher skip edits and lets the
        // views be freed.
        super.onDestroyView();
        dialog = null;
        binding = null;
    }

    @Override
    public void showBatteryItem(final PeldevikGroup aItem) {
        // The field is prefilled once in onCreateDialog, so a group arriving after that is
        // rejected.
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
        binding = EditTextBinding.inflate(LayoutInflater.from(requireContext()));
        binding.editText.setHint(StringResourceIds.new_group_name);
        binding.editText.setText(group.getName());
        // Added after setText, so the prefilled name does not fire the watcher; it reacts only to
        // later edits.
        binding.editText.addTextChangedListener(textWatcher);

        // show() runs while building, so the buttons exist by the time the dialog is stored and
        // returned.
        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.add_operational_group)
                .setView(binding.getRoot())
                .setPositiveButton(StringResourceIds.add_group, this::onConfirm)
                .setNegativeButton(StringResourceIds.cancel, null)
                .show();
        return dialog;
    }

}
