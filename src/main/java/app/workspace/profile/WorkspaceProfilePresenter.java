/*
 * Presents a list of workspace profiles headed by a built-in default entry, and tracks which entry
 * is selected. bindView loads all profiles from the repository, sorts them and puts the default
 * first. It then resolves the subclass's currentSelection against that list and pushes a
 * WorkspaceProfileState to the view. selectProfile tells the subclass whether the default or
 * another profile was chosen, replaces the selected entry in the state and pushes again. The state
 * field is only set in bindView, so selectProfile needs a view bound first.
 */
package app.workspace.profile;

import android.content.res.Resources;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.List;

import app.ids.StringResourceIds;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

public abstract class WorkspaceProfilePresenter extends BasePresenter implements ProfilePresenter {
    private final ProfileRepository profileSource;
    private final ProfileSummary defaultProfile;
    private WorkspaceProfileState state;

    public WorkspaceProfilePresenter(Resources resources, ProfileRepository profileSource) {
        this.profileSource = profileSource;
        // The default entry carries WorkspaceProfileId.UNSET as its id. selectProfile compares
        // against that id to decide when to call onDefaultSelected.
        this.defaultProfile = new ProfileSummary(WorkspaceProfileId.UNSET, resources.getString(StringResourceIds.DEFAULT_PROFILE_NAME), 3);
    }

    /**
     * The cast holds because attachView routes every view through bindView, which takes a
     * WorkspaceProfileView.
     */
    private void pushState() {
        ((WorkspaceProfileView) view).showState(state);
    }

    private static Long readProfileId(ProfileSummary item) {
        return item.getProfileId().getIId();
    }

    public static Long profileIdOf(ProfileSummary profile) {
        return readProfileId(profile);
    }

    private static boolean matchesProfile(final WorkspaceProfileId profileId, final ProfileSummary item) {
        return Objects.equals(item.getProfileId(), profileId);
    }

    /**
     * Returns the first entry with an equal id, or an empty Optional when none matches or the list
     * is empty.
     */
    private static Optional<ProfileSummary> findMatchingProfile(final List<ProfileSummary> profiles, final WorkspaceProfileId profileId) {
        return profiles.stream()
                .filter(item -> matchesProfile(profileId, item))
                .findFirst();
    }

    public static Optional<ProfileSummary> findProfile(final List<ProfileSummary> profiles, final WorkspaceProfileId profileId) {
        return findMatchingProfile(profiles, profileId);
    }

    protected abstract void onProfileChanged(WorkspaceProfileId profileId);

    protected abstract Optional<WorkspaceProfileId> currentSelection();

    protected abstract void onDefaultSelected();

    @Override
    public void selectProfile(ProfileSummary selectedProfile) {
        if (Objects.equals(selectedProfile.getProfileId(), this.defaultProfile.getProfileId())) {
            this.onDefaultSelected();
        } else {
            this.onProfileChanged(selectedProfile.getProfileId());
        }

        this.state = this.state.toBuilder()
                .selectedProfile(selectedProfile)
                .build();

        this.pushState();
    }

    @Override
    public boolean hasProfiles() {
        return !this.profileSource.getAllProfiles().isEmpty();
    }

    @Override
    public void attachView(PresenterView view) {
        this.bindView((WorkspaceProfileView) view);
    }

    public void bindView(WorkspaceProfileView view) {
        super.attachView(view);

        final Stream<ProfileSummary> profileList = this.profileSource.getAllProfiles().stream()
                .sorted(Comparator.comparing(new ProfileRankKey()));

        // The default always comes first, ahead of the repository profiles in ProfileRankKey
        // order. For example, if the key ranks A before B, the list is [default, A, B].
        final List<ProfileSummary> defaultProfileList = (List<ProfileSummary>) Stream
                .concat(Stream.of(this.defaultProfile), profileList)
                .collect(Collectors.toList());

        // When there is no current id, or the id is not in the list, the selection falls back to
        // the default entry.
        final ProfileSummary initialSelection = this.currentSelection()
                .flatMap(new ProfileLookup(defaultProfileList))
                .orElse(this.defaultProfile);

        this.state = WorkspaceProfileState.builder()
                .profiles(defaultProfileList)
                .selectedProfile(initialSelection)
                .build();

        this.pushState();
    }
}
