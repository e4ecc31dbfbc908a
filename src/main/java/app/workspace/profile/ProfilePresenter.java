/*
 * Presenter contract for choosing a profile and asking whether any exist.
 */
package app.workspace.profile;

import mvp.presenter.Presenter;
import app.profile.ProfileSummary;

public interface ProfilePresenter extends Presenter {
    void selectProfile(ProfileSummary profile);

    boolean hasProfiles();
}
