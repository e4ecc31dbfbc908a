/*
 * Shows the list of workspace profiles: a home entry built from preferences always comes first,
 * followed by the repository's profiles in ascending id order. While the view is attached it
 * listens to repository changes and reloads on each one. When the active profile is removed, it
 * clears the preference callback and records that in the view state, which saveState keeps across
 * recreation.
 */
package app.workspace.profiles;

import android.os.Parcelable;

import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.reflect.MutableDeviceState;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;

import mvp.presenter.PresenterView;

import presenter.ExtendedView;
import presenter.SavedStateBasePresenter;

public final class WorkspaceProfilesListPresenter extends SavedStateBasePresenter implements WorkspaceProfilesPresenter {
    private final ProfileRepository profileRepository;
    private WorkspaceProfilesViewState viewState = WorkspaceProfilesViewState.builder().build();
    private final MutableDeviceState preferences;
    /**
     * Registered in restoreView and unregistered on detach, so the same instance must be used for
     * both calls.
     */
    private final ProfileRepository.ProfileListener listener = new ProfileRepository.ProfileListener() {
        @Override
        public void onProfileRenamed(WorkspaceProfileId id, String oldName) {
            loadProfiles();
        }

        @Override
        public void onProfileRemoved(WorkspaceProfileId id) {
            // if the active profile was removed, clear it
            Optional<WorkspaceProfileId> key = preferences.findPrimary();
            // Ids are compared by their numeric getIId value, not by object identity, so a
            // different instance for the same profile still matches.
            if (key.isPresent() && key.get().getIId() == id.getIId()) {
                // The flag is set before loadProfiles so the re-render shows both the removal and
                // the new list.
                preferences.setCallback(null);
                viewState = viewState.toBuilder()
                        .setActiveProfileRemoved(true)
                .build();
            }
            loadProfiles();
        }

        @Override
        public void onProfileAdded(WorkspaceProfileId id) {
            loadProfiles();
        }
    };

    public WorkspaceProfilesListPresenter(ProfileRepository profileRepository, MutableDeviceState preferences) {
        this.profileRepository = profileRepository;
        this.preferences = preferences;
    }

    /**
     * Boxed to Long so Comparator.comparing can order summaries by numeric id.
     */
    private static Long readProfileId(ProfileSummary profile) {
        long value = profile.getProfileId().getIId();
        Long l = Long.valueOf(value);
        return l;
    }

    private void render() {
        ((WorkspaceProfilesView) view).render(viewState);
    }

    private void loadProfiles() {
        // The home entry uses the INVALID id and takes its size from preferences.getIndex(), the
        // same way UpdateWorkspacePresenter treats that id.
        var default1 = new ProfileSummary(
                WorkspaceProfileId.INVALID,
                "dummy",
                preferences.getIndex()
        );
        // For example, repository ids 5 and 2 give the list home, 2, 5.
        List profiles = (List) profileRepository.getAllProfiles().stream()
                .sorted(Comparator.comparing(WorkspaceProfilesListPresenter::readProfileId))
                .collect(Collectors.toList());
        List profiles2 = new ArrayList();
        profiles2.add(default1);
        profiles2.addAll(profiles);
        viewState = viewState.toBuilder()
                .setProfiles(profiles2)
                .build();
        render();
    }

    private void applySavedState(WorkspaceProfilesSavedState savedState) {
        viewState = viewState.toBuilder()
                .setActiveProfileRemoved(savedState.isActiveProfileRemoved())
                .build();
    }

    @Override
    public void detachView(PresenterView view) {
        // Detaching goes through attachView(WorkspaceProfilesView), which calls the base
        // detachView and then unregisters the repository listener.
        attachView((WorkspaceProfilesView) view);
    }

    public void attachView(WorkspaceProfilesView view) {
        super.detachView(view);
        profileRepository.removeListener(listener);
    }

    public void restoreView(WorkspaceProfilesView view, Parcelable savedState) {
        super.restoreState(view, savedState);
        // The saved flag is applied before the first load so the initial render already carries
        // it; the listener is added only after that load.
        if (savedState != null) {
            applySavedState((WorkspaceProfilesSavedState) savedState);
        }
        loadProfiles();
        profileRepository.addListener(listener);
    }

    @Override
    public Parcelable saveState() {
        return new WorkspaceProfilesSavedState.Builder()
                .setActiveProfileRemoved(viewState.isActiveProfileRemoved())
                .build();
    }

    @Override
    public void restoreState(ExtendedView view, Parcelable savedState) {
        restoreView((WorkspaceProfilesView) view, savedState);
    }
}
