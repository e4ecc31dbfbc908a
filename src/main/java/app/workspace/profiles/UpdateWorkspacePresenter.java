/*
 * Runs the create-or-edit dialog for a workspace profile, keeping an immutable view state that
 * each user action replaces and re-renders. On attach it picks a mode from profileId, lays any
 * saved state over it, then renders. saveProfile writes either the home card size to preferences
 * or a ProfileSummary to the repository, then closes through the router. saveState and
 * restoreState carry the name, submit flag, card size and confirmation flag across recreation.
 */
package app.workspace.profiles;

import android.os.Parcelable;

import app.devicesync.LabelFormatter;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.reflect.MutableDeviceState;

import presenter.ExtendedContract;
import presenter.ExtendedView;
import presenter.SavedStateBasePresenter;

public class UpdateWorkspacePresenter extends SavedStateBasePresenter implements UpdateWorkspaceProfileActions {
    private final ProfileRepository profileRepository;
    /**
     * Not final because loadViewState replaces null with UNSET and an existing id with the loaded
     * summary's id.
     */
    private WorkspaceProfileId profileId;
    private final LabelFormatter nameFormatter;
    private final MutableDeviceState preferences;
    private UpdateWorkspaceProfileViewState viewState;

    public UpdateWorkspacePresenter(ProfileRepository profileRepository, WorkspaceProfileId profileId, LabelFormatter formatter, MutableDeviceState preferences) {
        this.profileRepository = profileRepository;
        this.profileId = profileId;
        this.nameFormatter = formatter;
        this.preferences = preferences;
        viewState = UpdateWorkspaceProfileViewState.builder().build();
    }

    private void loadViewState() {
        UpdateWorkspaceProfileViewState.Builder builder;
        // Null means a new profile: it gets a generated name from the current profile count, has
        // both submit and renaming enabled, and keeps the builder's default card size of 3 carried
        // over from the initial state.
        if (profileId == null) {
            // INIT state
            profileId = WorkspaceProfileId.UNSET;
            builder = viewState.toBuilder()
                    .setName(nameFormatter.getLabel(profileRepository.getCount()))
                    .setNewProfile(true)
                    .setSubmitAllowed(true)
                    .setRenamingAllowed(true)
            ;
        } else {
            ProfileSummary selectedProfile;
            // INVALID is compared by identity and stands for the home entry, which has no
            // repository record; its card size comes from preferences.getIndex().
            if (profileId == WorkspaceProfileId.INVALID) {
                // EDIT HOME STATE
                selectedProfile = new ProfileSummary(
                        WorkspaceProfileId.INVALID,
                        "dummy",
                        preferences.getIndex()
                );
            } else {
                var profile = profileRepository.findProfile(profileId);
                if (profile.isPresent()) {
                    // EDIT STATE
                    selectedProfile = (ProfileSummary) profile.get();
                } else {
                    throw new IllegalArgumentException("Unknown profile id " + profileId.getIId());
                }
            }
            profileId = selectedProfile.getProfileId();
            // Edit modes start with submit disabled until the user changes something, and renaming
            // is turned off only for the home entry.
            builder = viewState.toBuilder()
                    .setName(selectedProfile.getName())
                    .setNewProfile(false)
                    .setCardSize(selectedProfile.getRank())
                    .setSubmitAllowed(false)
                    .setRenamingAllowed(selectedProfile.getProfileId() != WorkspaceProfileId.INVALID)
            ;
        }
        viewState = builder.build();
    }

    private void renderViewState() {
        ((UpdateWorkspaceProfileView) view).render(viewState);
    }

    private void applySavedState(UpdateWorkspaceProfileSavedState savedState) {
        viewState = viewState.toBuilder()
                .setName(savedState.getName())
                .setSubmitAllowed(savedState.isSubmitAllowed())
                .setCardSize(savedState.getCurrentCardSize())
                .setConfirmationRequired(savedState.isConfirmationRequired())
                .build();
    }

    @Override
    public void saveProfile() {
        // The home entry's card size goes to preferences.setCount; every other id, including UNSET
        // for a new profile, goes to the repository as a ProfileSummary.
        if (profileId == WorkspaceProfileId.INVALID) {
            preferences.setCount(viewState.getCardSize());
        } else {
            profileRepository.updateProfile(new ProfileSummary(
                    profileId,
                    viewState.getName(),
                    viewState.getCardSize()
            ));
        }
        ((ExtendedContract) router).close();
    }

    public void attachView(UpdateWorkspaceProfileView view, Parcelable savedState) {
        // Order matters: the base restore attaches the view, loadViewState builds the mode
        // defaults, and the saved values then override them so that edits in progress survive
        // recreation.
        super.restoreState(view, savedState);
        loadViewState();
        if (savedState != null) {
            applySavedState((UpdateWorkspaceProfileSavedState) savedState);
        }
        renderViewState();
    }

    @Override
    public Parcelable saveState() {
        return new UpdateWorkspaceProfileSavedState.Builder()
                .setName(viewState.getName())
                .setSubmitAllowed(viewState.isSubmitAllowed())
                .setCurrentCardSize(viewState.getCardSize())
                .setConfirmationRequired(viewState.isConfirmationRequired())
                .build();
    }

    @Override
    public void restoreState(ExtendedView view, Parcelable savedState) {
        attachView((UpdateWorkspaceProfileView) view, savedState);
    }

    @Override
    public void setCardSize(int cardSize) {
        // Any card size change requires confirmation, and submit follows whether the current name
        // has non-blank text; for example, the name "  " keeps submit disabled.
        viewState = viewState.toBuilder()
                .setCardSize(cardSize)
                .setSubmitAllowed(!viewState.getName().trim().isEmpty())
                .setConfirmationRequired(true)
                .build();
        renderViewState();
    }

    @Override
    public void setName(String name) {
        // An unchanged name is ignored, so sending the same text again neither sets the
        // confirmation flag nor re-renders. The name "Home " trims to "Home", so submit is
        // allowed.
        if (!viewState.getName().equals(name)) {
            viewState = viewState.toBuilder()
                    .setName(name)
                    .setSubmitAllowed(!name.trim().isEmpty())
                    .setConfirmationRequired(true)
                    .build();
            renderViewState();
        }
    }
}
