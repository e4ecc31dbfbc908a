package results;

import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.databinding.AutoCompleteInputBinding;
import app.profile.ProfileSummary;
import app.workspace.profile.WorkspaceProfileState;
import app.workspace.profile.WorkspaceProfileView;

/**
 * A workspace-profile picker on an AutoCompleteInputBinding: its drop-down lists the profiles of
 * the shown state, in order, and its text is the selected profile's name. Picking an entry hands
 * that profile to onProfileSelected. Subclasses say how an error, loading and an empty list show.
 */
public abstract class ProfileResultsView implements WorkspaceProfileView {
    private final AutoCompleteInputBinding binding;
    private List<ProfileSummary> profiles = Collections.emptyList();

    protected ProfileResultsView(AutoCompleteInputBinding binding) {
        this.binding = binding;
        binding.autoCompleteText.setOnItemClickListener((parent, view, position, id) -> onProfileSelected(profiles.get(position)));
    }

    @Override
    public void showState(WorkspaceProfileState state) {
        profiles = state.getProfiles();
        if (profiles.isEmpty()) {
            showEmptyResult();
        }
        List<String> names = profiles.stream().map(ProfileSummary::getName).collect(Collectors.toList());
        binding.autoCompleteText.setAdapter(new ArrayAdapter<>(binding.getRoot().getContext(),
                android.R.layout.simple_list_item_1, names));
        binding.autoCompleteText.setText(state.getSelectedProfile().getName(), false);
    }

    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void showError(Throwable throwable) {
        showError(throwable.getMessage());
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
    }

    public abstract void showError(String errorMessage);

    public abstract void showLoading();

    protected abstract void onProfileSelected(ProfileSummary profile);

    public abstract void showEmptyResult();
}
