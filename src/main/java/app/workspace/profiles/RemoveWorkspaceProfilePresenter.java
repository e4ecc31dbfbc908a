/*
 * Drives a removal confirmation dialog for one workspace profile. On attach it loads the profile's
 * name from the repository and renders it; confirmRemoval deletes the profile and dismisses the
 * dialog.
 */
package app.workspace.profiles;

import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;
import presenter.ViewContract;

public class RemoveWorkspaceProfilePresenter extends BasePresenter implements RemoveWorkspaceProfileActions {
    private final ProfileRepository profileRepository;
    private final WorkspaceProfileId profile;
    private RemoveWorkspaceProfileViewState viewState;

    public RemoveWorkspaceProfilePresenter(WorkspaceProfileId profileId, ProfileRepository profileRepository) {
        this.profile = profileId;
        this.profileRepository = profileRepository;
        viewState = RemoveWorkspaceProfileViewState.builder().build();
    }

    @Override
    public void attachView(PresenterView view) {
        // attachView routes through loadProfile, so the view must be a RemoveWorkspaceProfileView
        // or the cast throws.
        loadProfile((RemoveWorkspaceProfileView) view);
    }

    public void loadProfile(RemoveWorkspaceProfileView view) {
        // Attaching first sets the inherited view field that the render call below reads.
        super.attachView(view);
        var profile = profileRepository.findProfile(this.profile);
        // An id missing from the repository aborts the attach with an IllegalArgumentException
        // before anything is rendered.
        if (!profile.isPresent()) {
            throw new IllegalArgumentException("Unknown profile " + this.profile.getIId());
        }
        var entity = (ProfileSummary) profile.get();
        viewState = viewState.toBuilder().setName(entity.getName()).build();
        ((RemoveWorkspaceProfileView) this.view).render(viewState);
    }

    /**
     * Removes by id, then dismisses the dialog; router must be a ViewContract or the cast fails.
     */
    @Override
    public void confirmRemoval() {
        profileRepository.removeProfile(profile);
        ((ViewContract) router).dismissDialog();
    }
}
