/*
 * Keeps the profiles of the last shown state beside the drop-down's names, so a picked name is
 * mapped back to its profile; subclasses decide what selecting does and supply the message and
 * progress calls.
 */
package widget;

import android.widget.ArrayAdapter;

import app.databinding.AutoCompleteInputBinding;
import app.profile.ProfileSummary;
import app.workspace.profile.WorkspaceProfileState;
import app.workspace.profile.WorkspaceProfileView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A workspace-profile picker on an auto-complete field: it lists the profiles of each state it is
 * shown, shows the selected one, and hands the profile the user picks to selectProfile.
 */
public abstract class ProfileSelectionView implements WorkspaceProfileView {

    private final AutoCompleteInputBinding binding;
    private final List<ProfileSummary> profiles = new ArrayList<>();

    protected ProfileSelectionView(AutoCompleteInputBinding binding) {
        this.binding = binding;
        // Looks the picked name up among the profiles; the first profile with an equal name wins,
        // and with no match nothing is selected.
        binding.autoCompleteText.setOnItemClickListener((parent, view, position, id) -> {
            Object name = binding.autoCompleteText.getAdapter().getItem(position);
            for (ProfileSummary profile : profiles) {
                if (Objects.equals(profile.getName(), name)) {
                    selectProfile(profile);
                    return;
                }
            }
        });
    }

    protected abstract void selectProfile(ProfileSummary profile);

    @Override
    public void showState(WorkspaceProfileState state) {
        // Replaced wholesale, so clicks always resolve against the latest state.
        profiles.clear();
        profiles.addAll(state.getProfiles());
        List<String> names = new ArrayList<>();
        for (ProfileSummary profile : profiles) {
            names.add(profile.getName());
        }
        binding.autoCompleteText.setAdapter(new ArrayAdapter<>(binding.autoCompleteText.getContext(),
                android.R.layout.simple_dropdown_item_1line, names));
        // Passing false sets the selected name without filtering the drop-down; getSelectedProfile
        // must not be null.
        binding.autoCompleteText.setText(state.getSelectedProfile().getName(), false);
    }

    @Override
    public void showError(Throwable throwable) {
        // A null message becomes the text null.
        showMessage(String.valueOf(throwable.getMessage()));
    }
}
