package details;

import app.databinding.AutoCompleteInputBinding;
import app.profile.ProfileSummary;
import widget.ProfileSelectionView;

/**
 * The workspace-profile picker of a details screen: the profile the user picks is reported as a
 * change of the device's state.
 */
public abstract class DetailsBasePresenter extends ProfileSelectionView {

    protected DetailsBasePresenter(AutoCompleteInputBinding binding) {
        super(binding);
    }

    protected abstract void onDeviceStateChanged(ProfileSummary summary);

    @Override
    protected final void selectProfile(ProfileSummary profile) {
        onDeviceStateChanged(profile);
    }
}
